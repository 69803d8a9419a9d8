/*
 * Receives a freshly fetched JSON Web Key Set after a signed object failed to verify with the
 * stored keys. On success it parses the set and, when a stored registration entity exists, merges
 * the set into it and persists it. It then retries verification of the pending JWSObject with the
 * key matching its header key ID and reports the outcome to SuccessFailureHandler. A parse error
 * or a network failure is logged and reported as failure, so each callback ends in exactly one
 * handler call.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.util.Log;

import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.jwk.JWKSet;
import com.mirovel.mobile.sdk.android.library.handlers.SuccessFailureHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientRegistrationInfo;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientRegistrationMapper;

import java.text.ParseException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class JwksFetchCallback implements Callback<String> {
  private static final byte[] ENCODED_STRINGS = {45, -76, -72, -79, 27, 8, 3, -7, -1, -68, 84, -5, -79, 80, -15, 17, 1,
      -14, -69, 74, 13, -12, 8, -83, 79, -13, 8, -5, -2, 17, -72, -12, 33, -11, 9, -37, 27, -33, 44, -1, 0, -9, -2, 17,
      -39, 34, -11, 1, 7, 27, 8, 3, -7, -1, -68, 84, -5, -79, 82, -13, 15, -2, -9, -4, 17, -17, -69, 74, 13, -12, 8,
      -71, -12};
  private static int decodeSeed = 31;
  final JwtSignatureVerifier jwtSignatureVerifier;
  final JWSObject jwsObject;
  final SuccessFailureHandler handler;

  JwksFetchCallback(final JwtSignatureVerifier jwtSignatureVerifier, final JWSObject jwsObject, final SuccessFailureHandler handler) {
    this.jwtSignatureVerifier = jwtSignatureVerifier;
    this.jwsObject = jwsObject;
    this.handler = handler;
  }

  @Override
  public void success(final String jwkSetJson, final Response response) {
    try {
      final JWKSet fetchedJwkSet = JWKSet.parse(jwkSetJson);
      final ClientRegistrationInfo jwksEntity = jwtSignatureVerifier.getJwksEntity();
      // With no stored entity the fetched set is dropped: findSigningKey below then gets null from
      // getJwksEntity, returns null, and verifySignature fails, so the handler gets onFailure.
      if (jwksEntity != null) {
        final ClientRegistrationInfo updatedJwksEntity = ClientRegistrationMapper.withJwkSet(jwksEntity, fetchedJwkSet);
        jwtSignatureVerifier.persistJwks(updatedJwksEntity);
      }

      // The parsed set is not searched directly; findSigningKey reads the entity persisted just
      // above, so a key ID absent from the new set still ends in onFailure.
      if (jwtSignatureVerifier.verifySignature(jwsObject, jwtSignatureVerifier.findSigningKey(jwsObject.getHeader().getKeyID()))) {
        handler.onSuccess();
      } else {
        handler.onFailure();
      }
    } catch (final ParseException e) {
      // This path and failure share one log tag built from entry 40 and differ only in the
      // message.
      final byte seed = (byte) ENCODED_STRINGS[40];
      Log.d(decode(seed, seed, (byte) (seed | 0x1c)).intern(),
          decode((byte) ENCODED_STRINGS[16], (byte) -ENCODED_STRINGS[33], (byte) ENCODED_STRINGS[40]).intern(), e);
      handler.onFailure();
    }
  }

  @Override
  public void failure(final RetrofitError error) {
    final byte seed = (byte) ENCODED_STRINGS[40];
    Log.d(decode(seed, seed, (byte) (seed | 0x1c)).intern(),
        decode((byte) ENCODED_STRINGS[16], (byte) ENCODED_STRINGS[48], (byte) ENCODED_STRINGS[0]).intern(), error);
    handler.onFailure();
  }

  /**
   * Builds length + 18 bytes, reading the table from index offset + 4. Unlike the other decoders,
   * each later byte adds the next entry. The first byte is 79 - firstChar * 9, so firstChar 2
   * starts at 61. Arguments that run past the 73-entry table throw ArrayIndexOutOfBoundsException.
   */
  private static String decode(final byte firstChar, final int length, final short offset) {
    int index = offset + 4;
    int size = length + 18;
    int current = 79 - firstChar * 9;
    byte[] table = ENCODED_STRINGS;
    byte[] chars = new byte[size];
    int position;
    if (table == null) {
      current += size;
      index++;
      position = 0;
    } else {
      position = 0;
    }
    while (true) {
      int next = position + 1;
      chars[position] = (byte) current;
      if (next == size) {
        return new String(chars, 0);
      }
      current += table[index];
      index++;
      position = next;
    }
  }
}
