/*
 * Gson-mapped token endpoint response with access, refresh and ID tokens, the token type and a
 * lifetime.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

public final class TokenResponse {

  @SerializedName("access_token")
  private final String accessToken;

  @SerializedName("refresh_token")
  private final String refreshToken;

  /**
   * A primitive int, so a missing expires_in reads 0.
   */
  @SerializedName("expires_in")
  private final int expiresIn;

  @SerializedName("token_type")
  private final String tokenType;

  @SerializedName("id_token")
  private final String idToken;

  /**
   * Sets only four fields; the ID token is always null for objects built here, and only Gson
   * parsing can fill it.
   */
  public TokenResponse(String tokenType, String accessToken, String refreshToken, int expiresIn) {
    this.tokenType = tokenType;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.expiresIn = expiresIn;

    this.idToken = null;
  }

  public final String getTokenType() {
    return tokenType;
  }

  public final String getAccessToken() {
    return accessToken;
  }

  public final String getRefreshToken() {
    return refreshToken;
  }

  public final int getExpiresIn() {
    return expiresIn;
  }

  public final String getIdToken() {
    return idToken;
  }
}
