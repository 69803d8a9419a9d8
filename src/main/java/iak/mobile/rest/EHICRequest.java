/*
 * Immutable body of the GenerateEHIC call; Gson writes its three fields under the capitalised keys
 * Login, Password and InsuredNumber named in the annotations.
 */
package iak.mobile.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Request to generate an EHIC for an insured person
 */
public class EHICRequest {

    @SerializedName("Login")
    private final String login;

    @SerializedName("Password")
    private final String password;

    @SerializedName("InsuredNumber")
    private final String insuredNumber;

    public EHICRequest(final String login, final String password, final String insuredNumber) {
        this.login = login;
        this.password = password;
        this.insuredNumber = insuredNumber;
    }
}
