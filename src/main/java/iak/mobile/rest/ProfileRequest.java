package iak.mobile.rest;

import com.google.gson.annotations.SerializedName;

import iak.mobile.icmobile.CommonData;

/**
 * Request of the user's profile: carries the app's protocol version
 */
public class ProfileRequest {

    private static final ProfileRequest INSTANCE = new ProfileRequest();

    @SerializedName("ProtocolVersion")
    private final String protocolVersion = CommonData.protocolVer;

    private ProfileRequest() {
    }

    public static ProfileRequest getInstance() {
        return INSTANCE;
    }
}
