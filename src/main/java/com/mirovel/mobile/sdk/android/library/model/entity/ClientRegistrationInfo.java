/*
 * Immutable record of six registration strings, created within this package as
 * ClientRegistrationMapper does, because the constructor is package-private. The JWK set is held
 * as text, not as a JWKSet object.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.nimbusds.jose.jwk.JWKSet;

public class ClientRegistrationInfo {

  private final String clientId;
  private final String tokenEndpoint;
  private final String clientSecret;
  private final String redirectUri;
  private final String deviceId;
  private final String jwkSet;

  /**
   * Package-private, so code outside this package must go through ClientRegistrationMapper to
   * obtain instances.
   */
  ClientRegistrationInfo(String clientId, String tokenEndpoint, String clientSecret, String redirectUri, String deviceId, JWKSet jwkSet) {
    this.clientId = clientId;
    this.tokenEndpoint = tokenEndpoint;
    this.clientSecret = clientSecret;
    this.redirectUri = redirectUri;
    this.deviceId = deviceId;
    // The key set is stored as its toString text, and a null set stays null, so getJwkSet returns
    // null for records built without keys.
    this.jwkSet = jwkSet != null ? jwkSet.toString() : null;
  }

  public final String getClientId() {
    return clientId;
  }

  public final String getTokenEndpoint() {
    return tokenEndpoint;
  }

  public final String getClientSecret() {
    return clientSecret;
  }

  public final String getRedirectUri() {
    return redirectUri;
  }

  public final String getDeviceId() {
    return deviceId;
  }

  public final String getJwkSet() {
    return jwkSet;
  }
}
