/*
 * Enrolls the device with a server through three chained asynchronous Retrofit calls. An init call
 * sends the access token and push token, and the callback then posts a freshly generated public
 * key ring. After that it acknowledges using the identifier from init. The server's public key and
 * the generated key bundle are written to a named PrefsStore, and loadKeyPair and loadPublicKey
 * read them back from it. If no PIN is registered, or init fails with one particular error code,
 * authorization runs first and enrollment restarts. Failures pass through parseErrorResponse and
 * then notifyEnrollmentError, which pick one handler callback.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.mirovel.mobile.sdk.android.library.handlers.AuthorizationInitHandler;
import com.mirovel.mobile.sdk.android.library.handlers.EnrollmentAuthorizationAdapter;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.ApiErrorResponse;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientCredentials;
import com.mirovel.mobile.sdk.android.library.model.entity.PinChallenge;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

import unnamed.AuthHeaderBuilder;
import unnamed.KeyBundle;
import unnamed.OkClientHolder;
import unnamed.MirovelComponents;
import unnamed.PgpSecretKeyGenerator;
import unnamed.PrefsStore;

public final class EnrollmentController {
    /**
     * Signed delta table read by decodeString; several call sites also pass single entries of it
     * as decode arguments, so editing any entry can change more than one rebuilt string.
     */
    static final byte[] encodedStrings = {34, 57, -14, -113, 7, -5, -6, 7, 4, -23, 10, -8, 18, -28, 15, -17, 6, 7, 11, -12, 12, -5, -8, -7, -16, 11, 2, -19, 11, -21, 15, 3, -21, 8, -5, -8, -6, 10, -8, 18, -4, -2, 2, -4, -2, 3, -3, -11, 0, 0, 3, -7, -27, -11, 7, -7, 24, 18, -8, -4, -2, 0, -4, -2, 1, -1, -20, 28, -22, -8, 18, 4, -24, -7, -1, 7, 4, -13, 9, 3, -4, -2, -1, -4, -2, -2} ;
    private final UserAuthManager tokenStorage;
    final ClientManager clientManager;
    final EnrollmentApi enrollmentApi;
    final AuthorizationFlow authorizationManager;
    final Context context;

    public EnrollmentController(MirovelClientConfigModel configModel, ClientManager clientManager, UserAuthManager tokenStorage,
                                AuthorizationFlow authorizationManager, Context context) {
        this.clientManager = clientManager;
        this.tokenStorage = tokenStorage;
        this.authorizationManager = authorizationManager;
        this.context = context;

        // One REST adapter and one API proxy are built per controller and reused by every call in
        // the enrollment chain.
        enrollmentApi = MirovelComponents.createRestAdapter(configModel, OkClientHolder.getClient())
                                         .create(EnrollmentApi.class);
    }

    public final void startEnrollment(final String pushToken, final String[] scopes, final MirovelMobileAuthEnrollmentHandler enrollmentHandler,
                                final AuthorizationInitHandler initAuthorizationHandler) {
        // When no PIN is registered, the else branch authorizes first and then calls this method
        // again, which repeats the check.
        if (authorizationManager.isPinRegistered()) {
            final String accessToken = tokenStorage.getAccessToken();
            final ClientCredentials credentials = clientManager.getCredentials();
            // The Basic authorization header is rebuilt from the current client credentials before
            // each of the three calls rather than shared between them.
            final String authorizationHeader = new AuthHeaderBuilder().setUsername(credentials.getClientId()).setPassword(credentials.getClientSecret()).buildBasicAuth();

            enrollmentApi.initEnrollment(authorizationHeader, accessToken, pushToken, decodeString(50, encodedStrings[31], (byte) (decodeSeed + 1)), new Callback<PinChallenge>() {
                @Override
                public final void success(final PinChallenge pinChallenge, Response response) {
                    final ClientCredentials credentials = clientManager.getCredentials();
                    final String authHeader = new AuthHeaderBuilder()
                            .setUsername(credentials.getClientId())
                            .setPassword(credentials.getClientSecret()).buildBasicAuth();

                    // Generates the key bundle, passing a rebuilt string and the client secret as
                    // a char array; only its public ring is sent, while the whole bundle is stored
                    // later.
                    final KeyBundle keyBundle = PgpSecretKeyGenerator.createSecretKey(decodeString((byte) (encodedStrings[0] - 1), encodedStrings[20], encodedStrings[12]), credentials.getClientSecret().toCharArray());
                    // URL-safe, no-wrap Base64, the same flag set that loadPublicKey uses to
                    // decode.
                    final String encoded = Base64.encodeToString(keyBundle.getPublicRing(), Base64.URL_SAFE | Base64.NO_WRAP);

                    enrollmentApi.requestPublicKey(authHeader, pinChallenge.getIdentifier(), encoded, new Callback<PinChallenge>() {
                        @Override
                        public final void success(PinChallenge publicKeyResponse, final Response response) {
                            // Writes happen only after the server answers the public key call, so
                            // a failed second step leaves nothing stored.
                            final PrefsStore store = new PrefsStore(context, decodeString(encodedStrings[8], encodedStrings[10], (byte) 37));

                            // The server-returned public key and the bundle as Gson JSON go under
                            // two keys rebuilt by decodeKeyString.
                            store.putString(decodeKeyString(keyBytes[6], (byte) -keyBytes[27], keyBytes[6]).intern(), publicKeyResponse.getPublicKey());
                            store.putString(decodeKeyString(keyBytes[5], (byte) -keyBytes[6], keyBytes[5]).intern(), new Gson().toJson(keyBundle));

                            final ClientCredentials credentials = clientManager.getCredentials();
                            final String authHeader = new AuthHeaderBuilder()
                                    .setUsername(credentials.getClientId())
                                    .setPassword(credentials.getClientSecret()).buildBasicAuth();

                            // The acknowledgement refers to the identifier handed out by the init call
                            enrollmentApi.acknowledgeEnrollment(authHeader, pinChallenge.getIdentifier(), new Callback<Response>() {
                                // This is the only path that reports success, and it is reached
                                // only after all three calls succeed in order.
                                @Override public void success(Response o, Response response) {
                                    enrollmentHandler.enrollmentSuccess();
                                }

                                @Override public void failure(RetrofitError retrofitError) {
                                    // A null result means parseErrorResponse has already called
                                    // enrollmentError, so nothing more is reported.
                                    final ApiErrorResponse errorResponse = parseErrorResponse(retrofitError, enrollmentHandler);
                                    if (errorResponse != null) {
                                        notifyEnrollmentError(enrollmentHandler, errorResponse);
                                    }
                                }
                            });
                        }

                        @Override public void failure(RetrofitError retrofitError) {
                            final ApiErrorResponse errorResponse = parseErrorResponse(retrofitError, enrollmentHandler);
                            if (errorResponse != null) {
                                notifyEnrollmentError(enrollmentHandler, errorResponse);
                            }
                        }
                    });
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    final ApiErrorResponse errorResponse = parseErrorResponse(retrofitError, enrollmentHandler);
                    if (errorResponse != null) {
                        // One specific error code from init starts authorization and then a full
                        // restart of enrollment; every other parsed code is mapped by
                        // notifyEnrollmentError.
                        if (decodeString((byte) (decodeSeed + 1), encodedStrings[48], encodedStrings[56]).equals(errorResponse.getErrorCode())) {
                            authorizationManager.authorize(scopes, new EnrollmentAuthorizationAdapter(enrollmentHandler) {
                                @Override
                                public void authorizationSuccess() {
                                    startEnrollment(pushToken, scopes, enrollmentHandler, initAuthorizationHandler);
                                }
                            }, initAuthorizationHandler);
                        } else {
                            notifyEnrollmentError(enrollmentHandler, errorResponse);
                        }
                    }
                }
            });
        } else {
            authorizationManager.authorize(scopes, new EnrollmentAuthorizationAdapter(enrollmentHandler) {
                @Override
                public void authorizationSuccess() {
                    startEnrollment(pushToken, scopes, enrollmentHandler, initAuthorizationHandler);
                }
            }, initAuthorizationHandler);
        }
    }

    /**
     * Returns the parsed error body, or null after already reporting a generic error. A missing
     * response (no HTTP status) or any status above 409 counts as generic, so a 401 is parsed
     * while a 500 gives null. A body that cannot be read as ApiErrorResponse also gives null.
     */
    static ApiErrorResponse parseErrorResponse(RetrofitError retrofitError, MirovelMobileAuthEnrollmentHandler enrollmentHandler) {
        ApiErrorResponse toReturn;
        if (retrofitError.getResponse() == null || retrofitError.getResponse().getStatus() > 409) {
            enrollmentHandler.enrollmentError();
            toReturn = null;
        } else {
            try {
                toReturn = (ApiErrorResponse) retrofitError.getBodyAs(ApiErrorResponse.class);
            } catch (RuntimeException exception) {
                enrollmentHandler.enrollmentError();
                toReturn = null;
            }
        }
        return toReturn;
    }

    static void notifyEnrollmentError(MirovelMobileAuthEnrollmentHandler enrollmentHandler, ApiErrorResponse errorResponse) {
        // The checks run in order and the first matching code wins; a code that matches none of
        // them falls through to the generic enrollmentError.
        if (decodeString((byte) (decodeSeed + 1), encodedStrings[48], encodedStrings[48]).equals(errorResponse.getErrorCode())) {
            enrollmentHandler.enrollmentError();

        } else if (decodeString((byte) (decodeSeed + 1), encodedStrings[48], encodedStrings[31]).equals(errorResponse.getErrorCode())) {
            enrollmentHandler.enrollmentInvalidRequest();

        } else if (decodeString((byte) (decodeSeed + 1), encodedStrings[48], (byte) -encodedStrings[29]).equals(errorResponse.getErrorCode())) {
            enrollmentHandler.enrollmentInvalidClientCredentials();

        } else if (decodeString((byte) (decodeSeed + 1), encodedStrings[48], (byte) (encodedStrings[48] | 0x28)).equals(errorResponse.getErrorCode())) {
            enrollmentHandler.enrollmentDeviceAlreadyEnrolled();

        } else if (decodeString((byte) (decodeSeed + 1), encodedStrings[48], (byte) (encodedStrings[48] | 0x2b)).equals(errorResponse.getErrorCode())) {
            enrollmentHandler.enrollmentUserAlreadyEnrolled();
        } else {
            enrollmentHandler.enrollmentError();
        }
    }

    public final KeyBundle loadKeyPair() {
        // The store name and key are rebuilt with decodeString instead of decodeKeyString, so they
        // are produced by different arithmetic from the keys used when writing.
        PrefsStore store = new PrefsStore(context, decodeString(encodedStrings[8], encodedStrings[10], (byte) 37));
        return store.getObject(decodeString(-encodedStrings[24], encodedStrings[18], (byte) (encodedStrings[18] | 0x44)), KeyBundle.class);
    }

    /**
     * Reads the stored string and decodes it as URL-safe, no-wrap Base64.
     */
    public final byte[] loadPublicKey() {
        PrefsStore store = new PrefsStore(context, decodeString(encodedStrings[8], encodedStrings[10], (byte) 37));
        String encoded = store.getString(decodeString(encodedStrings[48], (byte) -encodedStrings[77], (byte) (decodeSeed - 5)));
        return Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Retrofit 1 interface with form-encoded POSTs; each method takes a Callback and returns void,
     * so every call completes asynchronously.
     */
    interface EnrollmentApi {
        @FormUrlEncoded
        @POST("/oauth/enrollment/init")
        void initEnrollment(@Header("Authorization") String authorizationHeader, @Field("access_token") String accessToken,
                            @Field("push_token") String pushToken, @Field("platform") String platform, Callback<PinChallenge> callback);

        @FormUrlEncoded
        @POST("/oauth/enrollment/publickey")
        void requestPublicKey(@Header("Authorization") String authorizationHeader, @Field("identifier") String identifier,
                              @Field("app_public_key") String publicKey, Callback<PinChallenge> callback);

        @FormUrlEncoded
        @POST("/oauth/enrollment/acknowledge")
        void acknowledgeEnrollment(@Header("Authorization") String authorizationHeader, @Field("identifier") String identifier,
                                   Callback<Response> callback);
    }

    /**
     * Non-final seed added to or subtracted from arguments at many decode call sites; changing it
     * alters every string derived from it.
     */
    static int decodeSeed = 64;

    // Rebuilds a string from the delta-encoded table encodedStrings
    static String decodeString(int firstValue, byte lengthOffset, byte startOffset)
    {
        int index = 82 - startOffset;
        int position = 0;
        byte[] table = encodedStrings;
        int length = lengthOffset + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int value = 115 - firstValue;
        while (true)
        {
            index += 1;
            result[position] = (byte)value;
            if (position == last)
            {
                break;
            }
            value = value + table[index] + 2;
            position += 1;
        }
        // The String(byte[], int) constructor with high byte 0 maps each byte's unsigned value
        // straight to a char, and interning lets equal codes share one instance.
        return new String(result, 0).intern();
    }

    private static int keySeed = 208;

    // Rebuilds a preference key from the delta-encoded table keyBytes
    private static String decodeKeyString(short lengthSeed, short startOffset, int valueSeed)
    {
        int index = startOffset + 4;
        int position = 0;
        byte[] table = keyBytes;
        int length = lengthSeed * 2 + 15;
        byte[] result = new byte[length];
        int last = length - 1;
        int value = (valueSeed << 4) + 99;
        if (table == null)
        {
            value = value - last - 3;
        }
        while (true)
        {
            index += 1;
            result[position] = (byte)value;
            if (position == last)
            {
                break;
            }
            value = value - table[index] - 3;
            position += 1;
        }
        // Unlike decodeString, this result is not interned here; callers intern it before using it
        // as a key.
        return new String(result, 0);
    }
    /**
     * Delta table read only by decodeKeyString; several call sites also pass its entries, or their
     * negations, as arguments.
     */
    private static final byte[] keyBytes = {38, 60, 112, -105, -12, 0, 1, -12, -9, 18, -15, 3, -23, 23, -20, 12, -11, -12, 11, -16, -7, 14, -16, 16, -20, -8, 16, -13, 0, 3, 1, -15, 3, -23};
}
