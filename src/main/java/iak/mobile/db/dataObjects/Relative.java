/*
 * Plain holder of one relative: row id plus insured number, name and date kept as strings,
 * matching the columns of TableRelatives.
 */
package iak.mobile.db.dataObjects;

public class Relative {
	private int id;
	private String insuredNumber;
	private String name;
	private String date;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getInsuredNumber() { return insuredNumber; }

	public void setInsuredNumber(String insuredNumber) { this.insuredNumber = insuredNumber; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getDate() { return date; }

	public void setDate(String date) { this.date = date; }
}
