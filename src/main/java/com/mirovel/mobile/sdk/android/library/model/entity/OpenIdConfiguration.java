/*
 * Gson-mapped OpenID configuration document. Because it extends ClientCredentials, Gson also fills
 * the inherited client_id and client_secret fields from the same JSON. ClientRegistrationMapper
 * reads its getters to build registration records.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public final class OpenIdConfiguration extends ClientCredentials {

  @SerializedName("issuer")
  private String issuer;

  @SerializedName("authorization_endpoint")
  private String authorizationEndpoint;

  @SerializedName("token_endpoint")
  private String tokenEndpoint;

  /**
   * A primitive long, so when the key is missing this reads 0, not null.
   */
  @SerializedName("client_secret_expires_at")
  private long clientSecretExpiresAt;

  @SerializedName("id_token_signed_response_alg")
  private String idTokenSignedResponseAlg;

  @SerializedName("id_token_encrypted_response_alg")
  private String idTokenEncryptedResponseAlg;

  @SerializedName("id_token_encrypted_response_enc")
  private String idTokenEncryptedResponseEnc;

  @SerializedName("jwks_uri")
  private String jwksUri;

  /**
   * Parsed into a Set, so repeated values in the JSON array collapse into one entry.
   */
  @SerializedName("response_types_supported")
  private Set<String> responseTypesSupported;

  /**
   * Passes nulls to ClientCredentials; Gson creates the object through this no-argument
   * constructor and then fills all fields reflectively.
   */
  protected OpenIdConfiguration() {
    super(null, null);
  }

  public final String getIssuer() {
    return issuer;
  }

  public final String getIdTokenSignedResponseAlg() {
    return idTokenSignedResponseAlg;
  }

  public final String getIdTokenEncryptedResponseAlg() {
    return idTokenEncryptedResponseAlg;
  }

  public final String getIdTokenEncryptedResponseEnc() {
    return idTokenEncryptedResponseEnc;
  }

  public final String getJwksUri() {
    return jwksUri;
  }
}
