package iak.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the anonymous resource (client token): the application the token was given to
 */
public class AnonymousResponse {

    @SerializedName("application_identifier")
    private String applicationIdentifier;

    @SerializedName("application_platform")
    private String applicationPlatform;

    @SerializedName("application_version")
    private String applicationVersion;

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public String getApplicationPlatform() {
        return applicationPlatform;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }
}
