/*
 * Immutable value carrying a grant type, redirect URI and code; all three are set once in the
 * constructor and returned unchanged by the getters.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

public final class ClientIdentity {

  private final String grantType;
  private final String redirectUri;
  private final String code;

  public ClientIdentity(String grantType, String redirectUri, String code) {
    this.grantType = grantType;
    this.redirectUri = redirectUri;
    this.code = code;
  }

  public final String getGrantType() {
    return grantType;
  }

  public final String getRedirectUri() {
    return redirectUri;
  }

  public final String getCode() {
    return code;
  }
}
