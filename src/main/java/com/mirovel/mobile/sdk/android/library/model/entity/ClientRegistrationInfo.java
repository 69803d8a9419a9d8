package com.mirovel.mobile.sdk.android.library.model.entity;

import com.nimbusds.jose.jwk.JWKSet;

public class ClientRegistrationInfo {

  private final String issuer;
  private final String idTokenEncryptedResponseAlg;
  private final String idTokenEncryptedResponseEnc;
  private final String idTokenSignedResponseAlg;
  private final String jwksUri;
  private final String jwkSet;

  ClientRegistrationInfo(String issuer, String idTokenEncryptedResponseAlg, String idTokenEncryptedResponseEnc, String idTokenSignedResponseAlg, String jwksUri, JWKSet jwkSet) {
    this.issuer = issuer;
    this.idTokenEncryptedResponseAlg = idTokenEncryptedResponseAlg;
    this.idTokenEncryptedResponseEnc = idTokenEncryptedResponseEnc;
    this.idTokenSignedResponseAlg = idTokenSignedResponseAlg;
    this.jwksUri = jwksUri;
    this.jwkSet = jwkSet != null ? jwkSet.toString() : null;
  }

  public final String getIssuer() {
    return issuer;
  }

  public final String getIdTokenEncryptedResponseAlg() {
    return idTokenEncryptedResponseAlg;
  }

  public final String getIdTokenEncryptedResponseEnc() {
    return idTokenEncryptedResponseEnc;
  }

  public final String getIdTokenSignedResponseAlg() {
    return idTokenSignedResponseAlg;
  }

  public final String getJwksUri() {
    return jwksUri;
  }

  public final String getJwkSet() {
    return jwkSet;
  }
}
