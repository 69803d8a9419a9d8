/*
 * Registers the app as a client at the server, persists the issued id and secret, and validates
 * them later. The constructor restores stored credentials, and null credentials mean unregistered.
 * registerClient first clears old credentials, then fetches a challenge, answers it with an OTP
 * computed from the app secret, and passes the server's reply to ClientRegistrationCallback, which
 * writes the new credentials back into storage and this manager's fields. validateClient sends the
 * stored credentials and counts attempts so repeated failures end in a loop report instead of
 * endless retries.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.content.Context;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.handlers.RegistrationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.ValidationHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientCredentials;
import com.mirovel.mobile.sdk.android.library.model.entity.DeviceAuthenticationResponse;
import com.mirovel.mobile.sdk.android.library.model.entity.OpenIdConfiguration;
import com.mirovel.mobile.sdk.android.library.model.entity.PinChallenge;
import com.mirovel.mobile.sdk.android.library.model.entity.PinPolicy;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

import unnamed.AuthHeaderBuilder;
import unnamed.DeviceIdProvider;
import unnamed.OkClientHolder;
import unnamed.MirovelComponents;
import unnamed.OtpGenerator;
import unnamed.PrefsStore;

/**
 * Registers this client at the server, stores its credentials and validates them.
 */
public final class ClientManager {

  /**
   * Byte table read by decodeString, and some entries are also used directly as decodeString
   * arguments, so changing any entry changes every derived storage name, key and log text.
   */
  final static byte[] keyBytes =
      {0x2A, 0x31, (byte) 0xBE, 0x70, 0x02, 0x0A, (byte) 0xFF, (byte) 0xFF, (byte) 0xFC, 0x06, 0x27, (byte) 0xD8, 0x04, 0x05, (byte) 0xF8, (byte) 0xFB, 0x32, (byte) 0xD2, 0x0E, 0x02, 0x00, (byte) 0xF8, (byte) 0xFB, 0x0C, 0x09, (byte) 0xF6, (byte) 0xFA, (byte) 0xDE, 0x01, 0x00, 0x51, (byte) 0xBD, 0x00, (byte) 0xF2, 0x10, 0x03, (byte) 0xF0, 0x10, 0x02, 0x45, (byte) 0xB8, (byte) 0xFC, 0x4F, (byte) 0xAB, 0x16, (byte) 0xF6, 0x04, 0x06, 0x04, (byte) 0xEE, 0x0C, (byte) 0xFB, 0x02, 0x4F, (byte) 0xB2, 0x0A, 0x47, (byte) 0xBE, (byte) 0xF8, 0x04, 0x05, (byte) 0xF8, (byte) 0xFB, 0x55, (byte) 0xBE, (byte) 0xF2, 0x0E, 0x02, 0x00, (byte) 0xF8, (byte) 0xFB, 0x0C, 0x09, (byte) 0xF6, (byte) 0xFA, 0x54, (byte) 0xBD, (byte) 0xF0, 0x11, 0x46, (byte) 0xAD, 0x06, 0x50, (byte) 0xBE, (byte) 0xF5, 0x02, (byte) 0xFB, 0x0C, (byte) 0xFC, (byte) 0xFA, 0x11, (byte) 0xF3, 0x54, (byte) 0xBB, 0x06, (byte) 0xF9, (byte) 0xFE, (byte) 0xF8, 0x04, 0x0E, 0x02, 0x0A, (byte) 0xFF, (byte) 0xFF, (byte) 0xFC, 0x06, 0x27, (byte) 0xD8, 0x04, 0x05, (byte) 0xF8, (byte) 0xFB, 0x32, (byte) 0xD2, 0x0E, 0x02, 0x00, (byte) 0xF8, (byte) 0xFB, 0x0C, 0x09, (byte) 0xF6, (byte) 0xFA, 0x31, (byte) 0xD8, 0x04, 0x05, (byte) 0xF8, (byte) 0xFB, 0x22, (byte) 0xEF, 0x03, (byte) 0xF2, 0x0E, (byte) 0xF2, 0x02, (byte) 0xF2, 0x06, (byte) 0xDF, 0x0C, 0x00, (byte) 0xFA, 0x02, 0x0A, (byte) 0xFF, (byte) 0xFF, (byte) 0xFC, 0x06, 0x27, (byte) 0xD8, 0x04, 0x05, (byte) 0xF8, (byte) 0xFB, 0x32, (byte) 0xD2, 0x0E, 0x02, 0x00, (byte) 0xF8, (byte) 0xFB, 0x0C, 0x09, (byte) 0xF6, (byte) 0xFA, 0x31, (byte) 0xD8, 0x04, 0x05, (byte) 0xF8, (byte) 0xFB, 0x2C, (byte) 0xE6};

  /**
   * In the shown code it is used only when deriving the storage name.
   */
  private static int keyMask = 61;

  private final MirovelClientConfigModel configModel;
  /**
   * Package-private so ClientRegistrationCallback can pass the registration response to
   * updateJwks.
   */
  final JwtSignatureVerifier jwtSignatureVerifier;
  final PrefsStore storage;
  /**
   * Non-final and package-private because ClientRegistrationCallback assigns it after a successful
   * registration.
   */
  ClientCredentials credentials;
  private final RegistrationApi api;
  private final DeviceIdProvider deviceIdProvider;
  // counts validation attempts to detect a validation loop
  private int validationAttempts = 0;

  public ClientManager(JwtSignatureVerifier jwtSignatureVerifier, MirovelClientConfigModel configModel, Context context) {
    this.jwtSignatureVerifier = jwtSignatureVerifier;
    this.configModel = configModel;

    this.api = MirovelComponents.createAuthRestAdapter(configModel, OkClientHolder.getClient()).create(RegistrationApi.class);

    // initialise storage
    storage = new PrefsStore(context, decodeString(keyBytes[6], (byte) (keyBytes[6] & 0x2B), (byte) (keyMask & 0x5B)));

    // The same two key derivations are repeated in clearStoredCredentials and
    // ClientRegistrationCallback, and all three must stay identical or stored credentials will not
    // be found or removed.
    String clientId = storage.getString(decodeString((short) 137, (byte) (keyBytes[171] - 1), (byte) ((keyBytes[171] - 1) >>> 1)));
    String clientSecret = storage.getString(decodeString((short) 95, (byte) (keyBytes[171] - 1), (short) 19));

    // initialise client credentials
    this.credentials =
        ((clientId == null || "".equals(clientId)) || (clientSecret == null || "".equals(clientSecret))) ? null : new ClientCredentials(clientId, clientSecret);

    // initialise the immutable device parameters
    deviceIdProvider = new DeviceIdProvider(context);
  }

  /**
   * True from construction with nothing stored, and again after resetCredentials, until a
   * registration succeeds.
   */
  public final boolean isUnregistered() {
    return credentials == null;
  }

  public final ClientCredentials getCredentials() {
    return credentials;
  }

  public final void registerClient(final RegistrationHandler clientRegistrationHandler) {
    // Clearing first means a failure at either step leaves the client unregistered rather than
    // holding stale credentials.
    resetCredentials();
    api.registerClient(new Callback<PinPolicy>() {
      @Override public final void success(PinPolicy ocraChallenge, Response response) {

        // The challenge answer is an OTP derived from the app secret, and it is sent back with the
        // challenge's identifier so the server can match it.
        String otp = OtpGenerator.generateOtp(configModel.getAppSecret(), ocraChallenge);
        DeviceAuthenticationResponse deviceAuthenticationResponse =
            new DeviceAuthenticationResponse(ocraChallenge.getIdentifier(), otp, configModel.getDeviceName(), deviceIdProvider.getDeviceId());
        // The outcome of this second step is handled by ClientRegistrationCallback, not by this
        // anonymous callback.
        api.sendResponse(deviceAuthenticationResponse.getIdentifier(),
            deviceAuthenticationResponse.getResponse(),
            deviceAuthenticationResponse.getDeviceName(),
            deviceAuthenticationResponse.getDeviceId(), new ClientRegistrationCallback(ClientManager.this, clientRegistrationHandler));
      }

      @Override
      public void failure(RetrofitError error) {
        // Credentials were already cleared by resetCredentials, so the client stays unregistered.
        clientRegistrationHandler.registrationError();
      }
    });
  }

  private void resetCredentials() {
    // A failure while removing stored keys is only logged, and the finally block still drops the
    // in-memory credentials.
    try {
      clearStoredCredentials();
    } catch (final Exception e) {
      Log.e(decodeString((short) 130, (byte) keyBytes[20], (byte) -keyBytes[138]), e.getMessage(), e);
    } finally {
      credentials = null;
    }
  }

  public final void validateClient(final ValidationHandler validationHandler) {
    // Built before the loop check, so it throws a NullPointerException when the client is
    // unregistered.
    String authHeader = new AuthHeaderBuilder().setUsername(credentials.getClientId()).setPassword(credentials.getClientSecret()).buildBasicAuth();

    // The counter starts at 0 and only a success resets it, so four calls in a row without a
    // success send requests, counting 1 to 4, and the fifth sees 4 > 3 and reports a loop without
    // contacting the server.
    if (validationAttempts > 3) {
      Log.e(decodeString((short) 130, (byte) keyBytes[20], (byte) -keyBytes[138]), decodeString((short) keyBytes[44], (byte) -keyBytes[14], (byte) keyBytes[20]));
      validationHandler.validationLoopDetected();
    } else {
      validationAttempts++;

      api.validateCredentials(authHeader, new Callback<PinChallenge>() {
        @Override
        public final void success(PinChallenge clientValidationResponse, Response response) {
          validationAttempts = 0;
          validationHandler.validationSuccess();
        }

        @Override
        public void failure(RetrofitError error) {
          // A NETWORK error means no server answer, so credentials are kept for a retry; any other
          // error wipes them and makes the client unregistered.
          if (error.getKind() != RetrofitError.Kind.NETWORK) {
            resetCredentials();
          }
          validationHandler.validationError();
        }
      });
    }
  }

  private void clearStoredCredentials() {
    // The same key derivations as the constructor, so exactly the two stored credential values are
    // removed.
    storage.remove(decodeString((short) 137, (byte) (keyBytes[171] - 1), (byte) ((keyBytes[171] - 1) >>> 1)));
    storage.remove(decodeString((short) 95, (byte) (keyBytes[171] - 1), (short) 19));
  }

  // decodes an obfuscated string from the keyBytes table
  static String decodeString(short seed, byte seed2, short len) {
    final byte[] _keyBytes = keyBytes;
    // The output length is 74 - 2 * len, so len 19 gives 36 bytes; len 37 or more fails with an
    // array exception.
    final byte[] decoded = new byte[74 - 2 * len];
    int counter = 0;
    // seed2 sets only the first output byte, while seed chooses where in keyBytes the following
    // steps start reading.
    byte seedb = (byte) (seed2 + 68);
    int seedi = seed + 4;
    for (; ; ) {
      decoded[counter] = seedb;
      if (counter == decoded.length - 1) {
        break;
      }
      counter++;
      seedi++;
      // Each next byte is the previous byte minus keyBytes[seed + 4 + counter] plus 1, wrapping in
      // byte arithmetic, so one wrong table entry corrupts every later character.
      seedb = (byte) (seedb - _keyBytes[seedi] + 1);
    }
    // The hibyte constructor with 0 maps each byte to a char from its unsigned low 8 bits, and
    // intern returns the canonical instance for equal strings.
    return new String(decoded, 0).intern();
  }

  interface RegistrationApi {
    /**
     * First step of registration: an unauthenticated request for a challenge.
     */
    @GET("/oauth/client/challenge") void registerClient(Callback<PinPolicy> cb);

    /**
     * Second step: the challenge answer and device details are sent as form fields, and the reply
     * carries the issued credentials.
     */
    @FormUrlEncoded
    @POST("/oauth/client/response")
    void sendResponse(@Field("identifier") String identifier, @Field("response") String response, @Field("device_name") String mirovelDeviceName,
        @Field("device_id") String deviceIdentifier, Callback<OpenIdConfiguration> cb);

    /**
     * The credentials travel only in the Authorization header; the request sends no form fields.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("/oauth/validation/client")
    void validateCredentials(@Header("Authorization") String authHeader, Callback<PinChallenge> cb);
  }
}
