/*
 * Plain holder of one row of the Policies table: insured, born date, insured number, BSN, UZOVI
 * and insurer, all as strings, plus the row id.
 */
package iak.mobile.db.dataObjects;

public class Policy {
	private int id;
	private String insured;
	private String bornDate;
	private String insuredNr;
	/**
	 * BSN and UZOVI keep the upper-case names of the TablePolicies columns they mirror.
	 */
	private String BSN;
	private String UZOVI;
	private String insurer;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getInsured() { return insured; }

	public void setInsured(String insured) { this.insured = insured; }

	public String getBornDate() { return bornDate; }

	public void setBornDate(String bornDate) { this.bornDate = bornDate; }

	public String getInsuredNr() { return insuredNr; }

	public void setInsuredNr(String insuredNr) { this.insuredNr = insuredNr; }

	public String getBSN() { return BSN; }

	public void setBSN(String BSN) { this.BSN = BSN; }

	public String getUZOVI() { return UZOVI; }

	public void setUZOVI(String UZOVI) { this.UZOVI = UZOVI; }

	public String getInsurer() { return insurer; }

	public void setInsurer(String insurer) { this.insurer = insurer; }
}
