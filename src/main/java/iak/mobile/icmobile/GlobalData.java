/*
 * A mutable holder for login credentials, member and insured numbers, image file paths and
 * processing flags. It is Parcelable so it can be passed through an Intent or saved state.
 * writeToParcel packs the six strings into one array and the six booleans into another, and the
 * Parcel constructor reads them back by index. Both methods must therefore keep the same order and
 * counts, and must be edited together. The accessors read and write fields directly, with no
 * validation.
 */
package iak.mobile.icmobile;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalData implements Parcelable {

    /**
     * This is the only field with an explicit initializer. On a new object every other string
     * starts as null and every other flag as false.
     */
    private boolean isOffline = false;

    public GlobalData() {    }

    private String Login;

    private String Password;

    /**
     * Processing flag - if TRUE then new photo should be continued from "check photo" step
     */
    private boolean ContinueWithSelectedFoto;

    private boolean canceledFlag;

    /**
     * Processing flag - if TRUE then user has been logged out
     */
    private boolean LoggedOut;

    private String Member;

    private String InsuredNumber;


    private String Image;
    private String Image_thumbinal;

    private boolean Type;

    private boolean PhotoFromAlbum;

    public GlobalData(Parcel in) {
        // The length 6 must match the six strings written in writeToParcel, or reading the array
        // fails.
        String[] data = new String[6];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        this.Login = data[0];
        this.Password = data[1];
        this.Member = data[2];
        this.InsuredNumber = data[3];
        this.Image = data[4];
        this.Image_thumbinal = data[5];

        // The indices follow the write order: 0 Type, 1 PhotoFromAlbum, 2 LoggedOut, 3
        // canceledFlag, 4 ContinueWithSelectedFoto, 5 isOffline. Adding a flag means changing both
        // arrays.
        boolean dataB[] = new boolean[6];
        in.readBooleanArray(dataB);
        // the order needs to be the same as in writeToParcel() method
        this.Type = dataB[0];
        this.PhotoFromAlbum = dataB[1];
        this.LoggedOut = dataB[2];
        this.canceledFlag = dataB[3];
        this.ContinueWithSelectedFoto = dataB[4];
        this.isOffline = dataB[5];
    }

    /**
     * Android requires a static CREATOR to rebuild Parcelable objects. It delegates to the Parcel
     * constructor above.
     */
    public static final Parcelable.Creator<GlobalData> CREATOR
            = new Parcelable.Creator<GlobalData>() {
        public GlobalData createFromParcel(Parcel in) {
            return new GlobalData(in);
        }

        public GlobalData[] newArray(int size) {
            return new GlobalData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings and booleans are written, never file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flagsCurrent) {
        // The strings are written before the booleans. The constructor reads them in that same
        // sequence.
        parcel.writeStringArray(new String[] {
                this.Login, this.Password, this.Member, this.InsuredNumber, this.Image, this.Image_thumbinal
        });

        parcel.writeBooleanArray(new boolean[] {
                this.Type, this.PhotoFromAlbum, this.LoggedOut, this.canceledFlag, this.ContinueWithSelectedFoto, this.isOffline
        });
    }

    public boolean ContinueWithSelectedFoto() {
        return this.ContinueWithSelectedFoto;
    }

    public void setContinueWithSelectedFoto(final boolean ContinueWithSelectedFoto) {
        this.ContinueWithSelectedFoto = ContinueWithSelectedFoto;
    }

    public boolean canceledFlag() {
        return this.canceledFlag;
    }

    public void setCanceledFlag(final boolean canceledFlag) {
        this.canceledFlag = canceledFlag;
    }

    public boolean isLoggedOut() {
        return this.LoggedOut;
    }

    public void setLoggedOut(final boolean loggedOut) {
        this.LoggedOut = loggedOut;
    }

    public String getLogin() { return this.Login; }

    public void setLogin (final String Login) {
        this.Login = Login;
    }

    public String getPassword() {
        return this.Password;
    }

    public void setPassword(final String Password) {
        this.Password = Password;
    }

    public String getMember() {
        return this.Member;
    }

    public void setMember(final String Member) {
        this.Member = Member;
    }

    public Boolean getPhotoFromAlbum() {
        return this.PhotoFromAlbum;
    }

    /**
     * Processing flag - specify if photo taken from photo album
     * @param PhotoFromAlbum will set for true if we select default file manager
     */
    public void setPhotoFromAlbum(final Boolean PhotoFromAlbum) {
        // The field is a primitive, so passing null here throws NullPointerException when it is
        // unboxed.
        this.PhotoFromAlbum = PhotoFromAlbum;
    }

    public String getInsuredNumber() {
        return this.InsuredNumber;
    }

    public void setInsuredNumber(final String InsuredNumber) {
        this.InsuredNumber = InsuredNumber;
    }

    public String getImage() {
        return this.Image;
    }

    public void setImage(final String Image) {
        this.Image = Image;
    }

    public boolean getType() {
        return this.Type;
    }

    public void setType(final boolean Type) {
        this.Type = Type;
    }

    public String getImage_thumbinal() {
        return this.Image_thumbinal;
    }

    public void setImage_thumbinal(final String Image_thumbinal) {
        this.Image_thumbinal = Image_thumbinal;
    }

    public boolean isOffline() {
        return this.isOffline;
    }

    public void setOffline(final boolean Offline) {
        this.isOffline = Offline;
    }

}
