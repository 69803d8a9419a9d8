/*
 * A process-wide singleton that puts a fixed front over a replaceable GlobalData holder. Most
 * accessors forward to whichever Data object is current, so any replacement made through
 * setGlobalData is seen at once by every caller. Name, Total, Accident and Collective are set once
 * in the constructor and have no setters, so they never change.
 */
package iak.mobile.icmobile;

public class DeclarationGlobal {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final DeclarationGlobal INSTANCE = new DeclarationGlobal();

	/**
	 * The four fixed values are "0", "0", "True" and "0". Their getters always return these,
	 * because nothing reassigns the final fields.
	 */
	private DeclarationGlobal() {
		Name = "0";
		Total = "0";
		Accident = "True";
		Collective = "0";
		Data = new GlobalData();

	}

	public static DeclarationGlobal getInstance() {
		return INSTANCE;
	}

	private final String Name;
	private final String Total;
	private final String Accident;
	private final String Collective;

	/**
	 * GlobalDataClass declaration hold data for global access from all Activities
	 */
	private GlobalData Data;

	public GlobalData getGlobalData() { return this.Data; }

	/**
	 * Every forwarding accessor dereferences Data, so the holder passed here must be non-null.
	 */
	public void setGlobalData(final GlobalData Data) { this.Data = Data; }

	public boolean ContinueWithSelectedFoto() { return Data.ContinueWithSelectedFoto(); }

	public void setContinueWithSelectedFoto(final boolean ContinueWithSelectedFoto) { this.Data.setContinueWithSelectedFoto(ContinueWithSelectedFoto); }

	public boolean canceledFlag() { return Data.canceledFlag(); }

	public void setCanceledFlag(final boolean canceledFlag) { this.Data.setCanceledFlag(canceledFlag); }

	public boolean isLoggedOut() { return Data.isLoggedOut(); }

	public void setLoggedOut(final boolean loggedOut) { this.Data.setLoggedOut(loggedOut); }

	public String getName() { return Name; }

	public String getTotal() { return Total; }

	public String getLogin() { return Data.getLogin(); }

	public void setLogin(final String Login) { this.Data.setLogin(Login ); }

	public String getPassword() { return this.Data.getPassword(); }

	public void setPassword(final String Password) { this.Data.setPassword(Password); }

	public String getAccident() { return Accident; }

	public String getMember() { return this.Data.getMember(); }

	public void setMember(final String Member) { this.Data.setMember(Member);	}

	public String getCollective() { return Collective; }

	/**
	 * The primitive field in GlobalData is auto-boxed, so this never returns null.
	 */
	public Boolean getPhotoFromAlbum() { return Data.getPhotoFromAlbum(); }

		/**
     * Processing flag - specify if photo taken from photo album
     * @param PhotoFromAlbum will set for true if we select default file manager
     */
	public void setPhotoFromAlbum(final Boolean PhotoFromAlbum) { this.Data.setPhotoFromAlbum(PhotoFromAlbum); }

	public String getInsuredNumber() { return Data.getInsuredNumber(); }

	public void setInsuredNumber(final String InsuredNumber) { this.Data.setInsuredNumber(InsuredNumber); }

	public String getImage() { return this.Data.getImage(); }

	public void setImage(final String Image) { this.Data.setImage(Image); } // set IMAGE (file on a disc)

	public boolean getType() { return this.Data.getType(); }

	public void setType(final boolean Type) { this.Data.setType(Type);}

	public String getImage_thumbinal() { return this.Data.getImage_thumbinal(); }

	public void setImage_thumbinal(String image_thumbinal) { this.Data.setImage_thumbinal(image_thumbinal);}

	public boolean isOffline() { return Data.isOffline(); }

	public void setOffline(final boolean Offline) { this.Data.setOffline(Offline); }

}
