package iak.mobile.rest;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The user's profile as the gateway answers it
 */
public class ProfileResponse {

    @SerializedName("LoginResult")
    private JsonObject loginResult;

    /**
     * @return the LoginResult object as json text, null when the answer has none
     */
    public String getLoginResult() {
        return loginResult != null ? loginResult.toString() : null;
    }
}
