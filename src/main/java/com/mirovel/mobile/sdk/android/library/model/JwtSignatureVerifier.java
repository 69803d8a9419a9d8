/*
 * Verifies signed JOSE objects against a JSON Web Key Set that is kept in preferences and cached
 * in memory. The set arrives from an OpenID configuration via updateJwks, or from the JWKS
 * endpoint when a signature fails; JwksFetchCallback then writes it back with persistJwks and
 * retries. parseJws drives the flow: findSigningKey picks a signature key by key ID,
 * verifySignature builds an EC or RSA verifier for it, and the result reaches an
 * AuthorizationCallback. A serialized JOSE object can also be saved and reloaded under its own
 * preference key.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JOSEObjectHandler;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.PlainObject;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientRegistrationInfo;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientRegistrationMapper;
import com.mirovel.mobile.sdk.android.library.model.entity.OpenIdConfiguration;

import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;

import unnamed.OkClientHolder;
import unnamed.MirovelComponents;
import unnamed.PrefsStore;
import unnamed.StringConverter;

public final class JwtSignatureVerifier {

  /**
   * Delta table for the static decode; the preference file name, preference keys, key-type names
   * and log texts are all rebuilt from it.
   */
  private static final byte[] ENCODED_STRINGS = {121, -77, 21, -110, -28, -9, -4, 6, 0, 67, -85, 4, 78, -81, 14, -18,
      -2, 13, 68, -74, 4, 4, -22, 4, 3, 5, -10, 77, -80, 12, -9, 4, 1, -18, 83, -71, -13, 2, 1, 76, -77, -4, 11, 1,
      -12, 75, -84, -2, 4, -4, 16, -7, 1, 56, 11, -28, -9, -4, 6, 0, 67, -85, 4, 78, -81, 14, -18, -2, 13, 68, -75,
      -14, 11, -9, 82, -13, 11, 0, 8, -3, -3, -6, 4, 37, -42, 2, 3, -10, -7, 48, -48, 12, 0, -2, -10, -7, 10, 7, -12,
      -8, 1, -28, -9, -4, 6, 0, 67, -85, 4, 78, -87, 16, -14, 8, 2, -20, 88, -74, 4, 4, -22, 4, 3, 5, -10, 77, -84, 9,
      1, -8, 12, -20, -2, 2, 12, 56, 11, 0, 8, -3, -3, -6, 4, 25, -34, 10, -10, 36, -28, 32, -45, 0, -1, 8, 1, -18, 38,
      -25, -16, 18, -4, 2, -20, 18, 0, 8, -3, -3, -6, 4, 25, -34, 10, -10, 36, -28, 32, -45, 0, -1, 8, 1, -18, 42,
      -28, 15, -28, 3, 5, -10, -2, 17, -28, -9, -4, 6, 0, 67, -85, 4, 78, -72, 1, -10, 8, -14, 16, -20, 14, 68, -74,
      4, 4, -22, 4, 3, 5, -10, 77, -84, 9, 1, -8, 12, -20, -2, 2, 12, 68, -87, 16, -14, 8, 2, -4, 5, 1, -20, 10, -7,
      0, 77, -76, 5, -21, 76, 11, -34, 10, -10, 36, -28, 32, -45, 0, -1, 8, 1, -18, 38, -35, 10, -2, -8};
  /**
   * Feeds decode arguments in verifySignature, findSigningKey, saveJwsObject and loadJwsObject, so
   * changing it changes those strings.
   */
  private static int decodeSeed = 117;
  private final PrefsStore storage;
  private final MirovelClientConfigModel config;
  private final Context context;
  /**
   * Null until the first successful load or persist; getJwksEntity fills it lazily.
   */
  private ClientRegistrationInfo cachedJwks;
  // key passed to the most recent signature check
  private JWK currentKey;
  /**
   * Built once in the constructor; the key set comes back as a String and reaches
   * JwksFetchCallback.
   */
  private JwksApi jwksService;

  public JwtSignatureVerifier(final MirovelClientConfigModel config, final Context context) {
    final byte prefsSeed = (byte) ENCODED_STRINGS[149];
    // Every later read and write in this class goes through this single store.
    storage = new PrefsStore(context, decode(prefsSeed, (short) (prefsSeed | 0x8a), (byte) ENCODED_STRINGS[8]));
    this.config = config;
    this.context = context;

    final RestAdapter jwkServiceAdapter =
        MirovelComponents.createConvertingRestAdapter(config, OkClientHolder.getClient(), new StringConverter());
    jwksService = jwkServiceAdapter.create(JwksApi.class);
  }

  /**
   * Overwrites both the stored and the cached key set with the one mapped from the configuration.
   */
  public void updateJwks(final OpenIdConfiguration openIdConfiguration) {
    final ClientRegistrationInfo jwksEntity = ClientRegistrationMapper.fromOpenIdConfiguration(openIdConfiguration);
    persistJwks(jwksEntity);
  }

  /**
   * Writes the JSON first and then the cache, so getJwksEntity returns the new entity without
   * reading preferences again.
   */
  void persistJwks(final ClientRegistrationInfo jwksEntity) {
    storage.putString(decode((byte) -ENCODED_STRINGS[4], (short) -ENCODED_STRINGS[3], (byte) ENCODED_STRINGS[8]),
        new Gson().toJson(jwksEntity));
    cachedJwks = jwksEntity;
  }

  /**
   * A null read is not cached, so each call goes back to storage until something has been
   * persisted.
   */
  ClientRegistrationInfo getJwksEntity() {
    if (cachedJwks == null) {
      cachedJwks = storage.getObject(
          decode((byte) -ENCODED_STRINGS[4], (short) -ENCODED_STRINGS[3], (byte) ENCODED_STRINGS[8]),
          ClientRegistrationInfo.class);
    }
    return cachedJwks;
  }

  /**
   * Parses a JOSE object. Signed objects succeed only when their signature can be verified
   * (fetching the key set again if needed), plain and encrypted objects fail.
   */
  public JOSEObject parseJws(final String jws, final AuthorizationCallback handler) {
    // Stays null if parsing throws; otherwise it is what the handler returns, which is the
    // JWSObject for signed input and null for plain or encrypted input.
    JOSEObject jwt = null;

    try {
      jwt = JWSObject.parse(jws, new JOSEObjectHandler<JOSEObject>() {
        private final byte[] encodedStrings = {26, 78, -87, -16, -44, 8, -18, -10, 6, -7, 12, -2, 65, -76, 2, 2, -24,
            2, 1, 3, -12, -8, 80, -70, -21, 0, -3, 10, -12, -9, 5, -16, 86, -81, -4, -8, 81, -86, -5, 2, -3, -2, -6, -5,
            12, -2, 51, -36, 8, -12, 34, -30, 30, -47, -2, -3, 6, -1, -20, 36, -37, 8, -4, -10};
        private int decodeSeed = 22;

        @Override
        public JOSEObject onPlainObject(final PlainObject plainObject) {
          handler.onFailure();
          return null;
        }

        @Override
        public JOSEObject onJWSObject(final JWSObject jwsObject) {
          // On a failed check the key set is fetched for the current client ID, and
          // JwksFetchCallback reports the result later. Either branch gives the handler exactly
          // one onSuccess or onFailure per signed object.
          if (verifySignature(jwsObject, findSigningKey(jwsObject.getHeader().getKeyID()))) {
            handler.onSuccess();
          } else {
            jwksService.requestJwks(MirovelComponents.getClientManager().getCredentials().getClientId(),
                new JwksFetchCallback(JwtSignatureVerifier.this, jwsObject, handler));
          }
          // Returned even while a fetch is pending, so a non-null result says nothing about
          // whether the signature verified.
          return jwsObject;

        }

        @Override
        public JOSEObject onJWEObject(final JWEObject jweObject) {
          final byte tagSeed = encodedStrings[25];
          final String tag = decode(tagSeed, tagSeed, tagSeed).intern();
          final byte messageSeed = encodedStrings[18];
          Log.d(tag, decode(messageSeed, messageSeed, messageSeed).intern());
          handler.onFailure();
          return null;
        }

        // Builds sizeKey * 26 + 18 bytes, starting at encodedStrings[47 - offsetKey * 43] with
        // first byte 79 - charKey * 10. Each later byte subtracts the next entry plus 3. With all
        // three arguments equal to 1, it yields 44 bytes from index 4, starting at 69.
        private String decode(final short sizeKey, final byte offsetKey, final int charKey) {
          int size = sizeKey * 26 + 18;
          byte[] table = encodedStrings;
          int start = 47 - offsetKey * 43;
          int current = 79 - charKey * 10;
          byte[] chars = new byte[size];
          int last = size - 1;
          int position;
          int index;
          if (table == null) {
            position = 0;
            index = start;
            index++;
            current = start - current - 3;
          } else {
            position = 0;
            index = start;
          }
          while (true) {
            chars[position] = (byte) current;
            if (position == last) {
              return new String(chars, 0);
            }
            position++;
            byte delta = table[index];
            index++;
            current = current - delta - 3;
          }
        }
      });
    } catch (final ParseException e) {
      handler.onFailure();
    }

    return jwt;
  }

  /**
   * Returns true only when the key is non-null, its type matches one of the two decoded names, a
   * verifier can be built, and verification leaves the object VERIFIED. An unmatched type, a
   * failed conversion or a JOSEException gives false.
   */
  boolean verifySignature(final JWSObject jwsObject, final JWK signingKey) {
    // Set before the null check, so a failed key lookup also overwrites the previous key with
    // null.
    currentKey = signingKey;
    if (signingKey != null) {
      JWSVerifier verifier = null;
      final String keyType = signingKey.getKeyType().getValue();
      final byte keyTypeSeed = (byte) (decodeSeed & 0xbf);
      // The EC branch comes first and the RSA branch second; each cast holds only because the type
      // string matched that JWK subclass.
      if (keyType.equals(decode((byte) 54, (short) 147, (byte) ENCODED_STRINGS[183]))) {
        verifier = createEcVerifier((ECKey) signingKey);
      } else if (keyType.equals(decode(keyTypeSeed, (short) (keyTypeSeed + 4), (byte) (decodeSeed >>> 2)))) {
        verifier = createRsaVerifier((RSAKey) signingKey);
      }
      if (verifier != null) {
        try {
          jwsObject.verify(verifier);
          // verify returns false on a mismatched signature without throwing, and only a match
          // moves the state to VERIFIED, so checking the state covers both outcomes.
          return JWSObject.State.VERIFIED.equals(jwsObject.getState());
        } catch (final JOSEException e) {
          Log.d(decode((byte) ENCODED_STRINGS[156], (short) ENCODED_STRINGS[8], (byte) ENCODED_STRINGS[149]),
              decode((byte) (ENCODED_STRINGS[159] + 1), (short) 146, (byte) (ENCODED_STRINGS[183] - 1)), e);
        }
      }
    }
    return false;
  }

  /**
   * Returns null when the RSA public key cannot be rebuilt, and verifySignature then returns
   * false.
   */
  private static RSASSAVerifier createRsaVerifier(final RSAKey signingKey) {
    RSASSAVerifier verifier = null;
      try {
        verifier = new RSASSAVerifier(signingKey.toRSAPublicKey());
      } catch (final NoSuchAlgorithmException | InvalidKeySpecException e) {
        final byte seed = (byte) ENCODED_STRINGS[8];
        Log.d(decode((byte) ENCODED_STRINGS[156], (short) ENCODED_STRINGS[8], (byte) ENCODED_STRINGS[149]),
            decode(seed, (short) (seed | 0x37), (byte) (ENCODED_STRINGS[183] - 1)), e);
      }
    return verifier;
  }

  /**
   * Builds the verifier from the affine X and Y coordinates of the public point. On conversion
   * failure it returns null and logs the same tag and message as createRsaVerifier.
   */
  private static ECDSAVerifier createEcVerifier(final ECKey signingKey) {
    ECDSAVerifier verifier = null;
      try {
        final ECPublicKey ecPublicKey = signingKey.toECPublicKey();
        verifier = new ECDSAVerifier(ecPublicKey.getW().getAffineX(), ecPublicKey.getW().getAffineY());
      } catch (final NoSuchAlgorithmException | InvalidKeySpecException e) {
        final byte seed = (byte) ENCODED_STRINGS[8];
        Log.d(decode((byte) ENCODED_STRINGS[156], (short) ENCODED_STRINGS[8], (byte) ENCODED_STRINGS[149]),
            decode(seed, (short) (seed | 0x37), (byte) (ENCODED_STRINGS[183] - 1)), e);
      }
    return verifier;
  }

  /**
   * Returns the first key, in set order, whose use is signature and whose key ID equals keyId; a
   * null keyId takes the first signature key. Keys without an explicit use never match. It returns
   * null on a missing entity, a missing set or an unparsable set.
   */
  JWK findSigningKey(final String keyId) {
    final ClientRegistrationInfo jwksEntity = getJwksEntity();
    if (jwksEntity == null) {
      return null;
    }

    final String jwkSet = jwksEntity.getJwkSet();
    if (jwkSet != null) {
      final JWKSet parsedJwkSet;
      try {
        parsedJwkSet = JWKSet.parse(jwkSet);
      } catch (final ParseException e) {
        Log.d(decode((byte) ENCODED_STRINGS[156], (short) ENCODED_STRINGS[8], (byte) ENCODED_STRINGS[149]),
            decode((byte) (decodeSeed & 0xab), (short) 192, (byte) (ENCODED_STRINGS[183] - 1)), e);
        return null;
      }

      for (final JWK jwk : parsedJwkSet.getKeys()) {
        if (KeyUse.SIGNATURE.equals(jwk.getKeyUse()) && (keyId == null || keyId.equals(jwk.getKeyID()))) {
          return jwk;
        }
      }
    }
    return null;
  }

  /**
   * Writes under the same decoded key that loadJwsObject reads; serialize yields the compact form
   * that JOSEObject.parse accepts.
   */
  public void saveJwsObject(final JOSEObject joseObject) {
    if (joseObject == null) {
      storage.putString(decode((byte) (decodeSeed >>> 2), (short) ENCODED_STRINGS[34], (byte) ENCODED_STRINGS[8]), null);
    } else {
      storage.putString(decode((byte) (decodeSeed >>> 2), (short) ENCODED_STRINGS[34], (byte) ENCODED_STRINGS[8]),
          joseObject.serialize());
    }
  }

  /**
   * Returns null when nothing is stored or the stored text fails to parse; the parse error is only
   * logged.
   */
  public JOSEObject loadJwsObject() {
    final String serialized =
        storage.getString(decode((byte) (decodeSeed >>> 2), (short) ENCODED_STRINGS[34], (byte) ENCODED_STRINGS[8]));
    JOSEObject joseObject = null;
    if (serialized != null) {
      try {
        joseObject = JOSEObject.parse(serialized);
      } catch (final ParseException e) {
        Log.d(decode((byte) ENCODED_STRINGS[156], (short) ENCODED_STRINGS[8], (byte) ENCODED_STRINGS[149]),
            decode((byte) ENCODED_STRINGS[11], (short) 243, (byte) (ENCODED_STRINGS[183] - 1)), e);
      }
    }
    return joseObject;
  }

  /**
   * Builds 56 - sizeKey bytes from table[247 - offsetKey], with first byte 111 - charKey. Each
   * later byte subtracts the next entry plus 1. For example, sizeKey 50 and offsetKey 240 give 6
   * bytes using entries 7 to 11. Results are interned, so repeated calls with equal arguments
   * share one instance.
   */
  private static String decode(final byte sizeKey, final short offsetKey, final byte charKey) {
    byte[] table = ENCODED_STRINGS;
    int size = 56 - sizeKey;
    byte[] chars = new byte[size];
    int last = size - 1;
    int current = 111 - charKey;
    int index = 247 - offsetKey;
    int position = 0;
    while (true) {
      chars[position] = (byte) current;
      int next = position + 1;
      if (position == last) {
        return new String(chars, 0).intern();
      }
      current = current - table[index] - 1;
      index++;
      position = next;
    }
  }

  interface JwksApi {
    /**
     * The client ID fills the path segment, and the body is handed to the callback as a String.
     */
    @GET("/oauth/jwk/{client_id}.jwks")
    void requestJwks(@Path("client_id") String clientId, Callback<String> callback);
  }
}
