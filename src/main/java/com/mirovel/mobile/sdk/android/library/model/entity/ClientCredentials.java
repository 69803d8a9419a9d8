/*
 * Gson-mapped client id and secret, set once in the constructor and returned unchanged by the
 * getters; OpenIdConfiguration extends it.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

public class ClientCredentials {

  @SerializedName("client_id")
  private String clientId;

  /**
   * This annotation still applies to clientSecret below; the blank line does not detach it.
   */
  @SerializedName("client_secret")

  private String clientSecret;

  public ClientCredentials(String clientId, String clientSecret) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  public final String getClientId() {
    return clientId;
  }

  public final String getClientSecret() {
    return clientSecret;
  }
}
