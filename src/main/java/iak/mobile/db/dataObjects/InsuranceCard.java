/*
 * Data holder filled either from the InsuranceCards table or by Gson from json. The SerializedName
 * keys equal the TableInsuranceCards column names, so both sources use the same key names.
 */
package iak.mobile.db.dataObjects;

import com.google.gson.annotations.SerializedName;

/**
 * European health insurance card; read from the database and from the gateway's json (GenerateEHICResult)
 */
public class InsuranceCard {
	/**
	 * id has no SerializedName, so Gson maps it under "id". When the json lacks that key, the
	 * field keeps 0.
	 */
	private int id;
	@SerializedName("Name")
	private String name;
	@SerializedName("GivenName")
	private String givenName;
	@SerializedName("BirthDate")
	private String birthDate;
	/**
	 * The key "Id" maps to cardId, not to id, which keeps the row key separate from the card's own
	 * identifier.
	 */
	@SerializedName("Id")
	private String cardId;
	@SerializedName("Institution")
	private String institution;
	@SerializedName("Expire")
	private String expire;
	@SerializedName("CardNr")
	private String cardNr;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getGivenName() { return givenName; }

	public void setGivenName(String givenName) { this.givenName = givenName; }

	public String getBirthDate() { return birthDate; }

	public void setBirthDate(String birthDate) { this.birthDate = birthDate; }

	public String getCardId() { return cardId; }

	public void setCardId(String cardId) { this.cardId = cardId; }

	public String getInstitution() { return institution; }

	public void setInstitution(String institution) { this.institution = institution; }

	public String getExpire() { return expire; }

	public void setExpire(String expire) { this.expire = expire; }

	public String getCardNr() { return cardNr; }

	public void setCardNr(String cardNr) { this.cardNr = cardNr; }
}
