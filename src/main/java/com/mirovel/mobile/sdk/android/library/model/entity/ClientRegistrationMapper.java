/*
 * Builds ClientRegistrationInfo records in two steps: first from a parsed OpenID configuration
 * with no key set, then as a copy that adds a JWK set.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.nimbusds.jose.jwk.JWKSet;

public final class ClientRegistrationMapper {

  /**
   * Passes the configuration's getters in constructor argument order and passes null for the JWK
   * set, so getJwkSet returns null until withJwkSet is applied.
   */
  public static ClientRegistrationInfo fromOpenIdConfiguration(final OpenIdConfiguration openIdConfiguration) {
    return new ClientRegistrationInfo(
        openIdConfiguration.getIssuer(),
        openIdConfiguration.getIdTokenEncryptedResponseAlg(),
        openIdConfiguration.getIdTokenEncryptedResponseEnc(),
        openIdConfiguration.getIdTokenSignedResponseAlg(),
        openIdConfiguration.getJwksUri(),
        null
        );
  }

  /**
   * Returns a new record copying the five other fields and attaching jwkSet; the old record keeps
   * its values, since its fields are final.
   */
  public static ClientRegistrationInfo withJwkSet(final ClientRegistrationInfo oldClientRegistrationInfo,
                                                  final JWKSet jwkSet) {
    return new ClientRegistrationInfo(
        oldClientRegistrationInfo.getClientId(),
        oldClientRegistrationInfo.getTokenEndpoint(),
        oldClientRegistrationInfo.getClientSecret(),
        oldClientRegistrationInfo.getRedirectUri(),
        oldClientRegistrationInfo.getDeviceId(),
        jwkSet
    );
  }
}
