package com.mirovel.mobile.sdk.android.library.model;

import android.content.Context;
import android.util.Log;

import com.nimbusds.jose.JOSEObject;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelTokenRequestHandler;
import com.mirovel.mobile.sdk.android.library.handlers.PinValidator;
import com.mirovel.mobile.sdk.android.library.handlers.ReadResultHandler;
import com.mirovel.mobile.sdk.android.library.handlers.RegistrationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.RequestHandler;
import com.mirovel.mobile.sdk.android.library.handlers.SimpleReadHandler;
import com.mirovel.mobile.sdk.android.library.handlers.StorageHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientCredentials;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientIdentity;
import com.mirovel.mobile.sdk.android.library.model.entity.OAuthErrorResponse;
import com.mirovel.mobile.sdk.android.library.model.entity.TokenResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

import unnamed.AuthHeaderBuilder;
import unnamed.CryptoHelper;
import unnamed.MirovelComponents;
import unnamed.OkClientHolder;
import unnamed.PrefsStore;
import unnamed.SecureSecretStore;

/**
 * Provides methods to request user tokens.
 */
public final class UserAuthManager {

    /**
     * Contains responses from OAuth requests.
     */
    TokenResponse accessToken;
    /**
     * Contains object parsed from JWT token integration
     */
    private JOSEObject jwtObject;
    /**
     * Client token for client-level calls, kept separate from the user token in accessToken and
     * held only in memory.
     */
    private TokenResponse clientToken;
    private final Context context;
    private final JwtSignatureVerifier jwtSignatureVerifier;
    private final PrefsStore preferences;
    private final OAuthApi oauthApi;
    private final MirovelClientConfigModel config;

    public UserAuthManager(MirovelClientConfigModel config, JwtSignatureVerifier
            jwtVerifier, Context ctx) {
        this.config = config;
        this.jwtSignatureVerifier = jwtVerifier;
        this.context = ctx;
        final RestAdapter restAdapter = MirovelComponents.createRestAdapter(config, OkClientHolder.getClient());
        oauthApi = restAdapter.create(OAuthApi.class);
        // Backs the persisted PIN failure counter. The file name comes from the encoded table, so
        // ENCODED_BYTES and DECODE_OFFSET must stay unchanged.
        preferences = new PrefsStore(ctx, decodeString((byte) ENCODED_BYTES[4], (byte) (DECODE_OFFSET | 0x61), (byte) ENCODED_BYTES[25]));
    }

    /**
     * @return true if user has access token saved locally
     */
    public boolean hasAccessToken() {
        return accessToken != null && accessToken.getAccessToken() != null;
    }

    /**
     * @return true if client has obtained a client access token
     */
    public boolean hasClientToken() {
        return clientToken != null && clientToken.getAccessToken() != null;
    }

    /**
     * @return true if a refresh token is saved locally
     */
    public boolean hasRefreshToken() {
        // The in-memory token is checked first. Only without it is secure storage consulted, and
        // storage errors there count as false.
        return (accessToken != null && accessToken.getRefreshToken() != null) || hasStoredRefreshToken();
    }

    /**
     * @return a locally stored access token, null if access token is not present
     */
    public String getAccessToken() {
        return accessToken != null ? accessToken.getAccessToken() : null;
    }

    /**
     * @return a locally stored client access token, null if access token is not present
     */
    public String getClientAccessToken() {
        return clientToken != null ? clientToken.getAccessToken() : null;
    }

    /**
     * Sends an authorization code token request to auth backend in order to obtain
     * a user access token.
     *
     * @param grant             Grant data sent in the token request
     * @param clientCredentials Client credentials used for basic authentication
     * @param tokenHandler      Callback for handling responses from auth backend
     */
    public void requestAccessToken(final ClientIdentity grant, final ClientCredentials clientCredentials,
                  final MirovelTokenRequestHandler tokenHandler) {
        String basicAuth = new AuthHeaderBuilder()
                .setUsername(clientCredentials.getClientId())
                .setPassword(clientCredentials.getClientSecret())
                .buildBasicAuth();
        oauthApi.requestToken(basicAuth, grant.getGrantType(),
                grant.getCode(), grant.getRedirectUri(), new Callback<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tokenResponse, Response response) {
                        // The token is stored before verification because authorizeClient() reads
                        // its ID token from this field.
                        accessToken = tokenResponse;
                        authorizeClient(tokenHandler);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleTokenError(error, tokenHandler);
                    }
                });
    }

    /**
     * Sends a refresh token request to auth backend in order to obtain
     * a new access token.
     *
     * @param clientCredentials Client credentials used for basic authentication
     * @param grantType         Grant type sent with the request
     * @param tokenHandler      Callback for handling responses from auth backend
     */
    public void refreshAccessToken(final ClientCredentials clientCredentials, final String grantType,
                  final MirovelTokenRequestHandler tokenHandler) {
        String basicAuth = new AuthHeaderBuilder()
                .setUsername(clientCredentials.getClientId())
                .setPassword(clientCredentials.getClientSecret())
                .buildBasicAuth();
        // accessToken must already hold a refresh token, for example one set by SimpleHandler. A
        // null accessToken throws here before any request is sent.
        oauthApi.requestToken(basicAuth, grantType, accessToken.getRefreshToken(), new Callback<TokenResponse>() {
            @Override
            public void success(TokenResponse tokenResponse, Response response) {
                // The PIN failure count is cleared before the new token replaces the old one, so a
                // successful refresh restores the full attempt allowance.
                MirovelComponents.getUserAuthManager().resetPinFailures();
                accessToken = tokenResponse;
                tokenHandler.requestSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                handleTokenError(error, tokenHandler);
            }
        });
    }

    /**
     * Clears locally stored tokens and requests revocation of the client tokens.
     * The handler is notified of success also when the request fails.
     *
     * @param clientCredentials Client credentials used for basic authentication
     * @param tokenHandler      Contains callback methods for handling the result
     */
    public void deregisterClient(final ClientCredentials clientCredentials, final RequestHandler tokenHandler) {
        // Local data and the client token are cleared before the network call, so they are gone
        // whatever the revoke outcome.
        clearUserData();
        clientToken = null;
        String basicAuth = new AuthHeaderBuilder()
                .setUsername(clientCredentials.getClientId())
                .setPassword(clientCredentials.getClientSecret())
                .buildBasicAuth();
        // Failure is also reported as success, so callers cannot tell whether the server revoked
        // the tokens.
        oauthApi.requestRevokeClientTokens(basicAuth, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                tokenHandler.requestSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                tokenHandler.requestSuccess();
            }
        });
    }

    /**
     * Removes the access token (and, depending on the token hint, the refresh token) held in memory,
     * drops the client token and requests revocation of the previous access token.
     *
     * @param clientCredentials Client credentials used for basic authentication
     * @param tokenHint         Token type hint sent with the revoke request
     * @param tokenHandler      Contains callback methods for handling success and failure scenarios
     */
    public void revokeUserToken(final ClientCredentials clientCredentials, final String tokenHint, final RequestHandler tokenHandler) {
        // The access token string is captured before the field is replaced below, so the revoke
        // request still carries it.
        String accessToken = null;

        if (this.accessToken != null) {
            accessToken = this.accessToken.getAccessToken();
        }

        if (this.accessToken != null) {
            String tokenType = this.accessToken.getTokenType();
            int expiration = this.accessToken.getExpiresIn();
            String refreshToken = this.accessToken.getRefreshToken();
            // When the hint equals this fixed value, the refresh token is discarded as well.
            // Otherwise it survives for later refreshes.
            if (tokenHint.equals(decodeString((byte) ENCODED_BYTES[117], (byte) ENCODED_BYTES[5], (byte) ENCODED_BYTES[15]))) {
                refreshToken = null;
            }
            // Token type, expiry and possibly the refresh token are kept, but the access token is
            // null, so hasAccessToken() turns false at once.
            this.accessToken = new TokenResponse(tokenType, null, refreshToken, expiration);
        }
        clientToken = null;

        String basicAuth = new AuthHeaderBuilder()
                .setUsername(clientCredentials.getClientId())
                .setPassword(clientCredentials.getClientSecret())
                .buildBasicAuth();

        oauthApi.requestRevoke(basicAuth, accessToken, tokenHint, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                tokenHandler.requestSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                tokenHandler.requestError();
            }
        });
    }

    /**
     * Memory is cleared first, so the token is gone even if deleting the stored secret throws. In
     * that case the PIN failure reset is skipped.
     */
    void clearUserData() {
        accessToken = null;
        SecureSecretStore secureStorage = new SecureSecretStore(context);
        try {
            secureStorage.deleteSecret();
            resetPinFailures();
        } catch (Exception ex) {
            Log.e(decodeString((byte) ENCODED_BYTES[5], (byte) (DECODE_OFFSET + 3), (byte) 38), ex.getMessage(), ex);
        }
    }

    /**
     * Stores a refresh token in secured storage and wipes a PIN from memory when the operation succeeds.
     *
     * @param pin     A PIN chosen by the user
     * @param handler Callback for handling response from storage
     */
    public void saveUserSecret(char[] pin, StorageHandler handler) {
        try {
            SecureSecretStore secureStorage = new SecureSecretStore(context);
            // A null accessToken throws here. The exception is caught below and reported as
            // storageError, and the PIN is not wiped.
            secureStorage.putSecret(pin, accessToken.getRefreshToken());
            CryptoHelper.wipe(pin);
            resetPinFailures();
            handler.storageSuccess();
        } catch (Exception ex) {
            Log.e(decodeString((byte) ENCODED_BYTES[5], (byte) (DECODE_OFFSET + 3), (byte) 38), ex.getMessage(), ex);
            handler.storageError();
        }
    }

    /**
     * Tries to read a refresh token from secured storage.
     *
     * @param pin     A PIN chosen by the user
     * @param handler Callback for handling incoming plain text refresh token or exceptions
     */
    public void readUserSecret(char[] pin, ReadResultHandler handler) {
        try {
            SecureSecretStore secureStorage = new SecureSecretStore(context);
            String refreshToken = secureStorage.getSecret(pin);
            // readSuccess runs inside the try, so an exception thrown by the handler itself also
            // reaches readException.
            handler.readSuccess(refreshToken);
        } catch (Exception ex) {
            handler.readException(ex);
        }
    }

    /**
     * @return true if a refresh token is present in secured storage
     */
    private boolean hasStoredRefreshToken() {
        boolean result = false;
        try {
            SecureSecretStore secureStorage = new SecureSecretStore(context);
            result = secureStorage.hasSecret();
        } catch (Exception ex) {
            Log.e(decodeString((byte) ENCODED_BYTES[5], (byte) (DECODE_OFFSET + 3), (byte) 38), ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Increases the counter of invalid PIN attempts by 1.
     *
     * @return true if the user has not yet reached the limit of invalid PIN attempts
     */
    private boolean registerPinFailure() {
        // The counter defaults to 0 when absent. The incremented value is persisted before the
        // limit check.
        Integer failures = preferences.getInt(decodeString((byte) -ENCODED_BYTES[33], (byte) ENCODED_BYTES[18], (byte) -ENCODED_BYTES[17]), Integer.valueOf(0));
        failures++;
        try {
            preferences.putInt(decodeString((byte) -ENCODED_BYTES[33], (byte) ENCODED_BYTES[18], (byte) -ENCODED_BYTES[17]), failures);
        } catch (Exception ex) {
            Log.e(decodeString((byte) ENCODED_BYTES[5], (byte) (DECODE_OFFSET + 3), (byte) 38), ex.getMessage(), ex);
            // A failed write returns false, which the caller treats as the limit reached, clearing
            // user data.
            return false;
        }
        // With a maximum of 3, the first two failures return true and the third returns false.
        return failures < config.getMaxPinFailures();
    }

    /**
     * Deletes the stored number of PIN failed attempts.
     */
    public void resetPinFailures() {
        try {
            preferences.putInt(decodeString((byte) -ENCODED_BYTES[33], (byte) ENCODED_BYTES[18], (byte) -ENCODED_BYTES[17]), Integer.valueOf(0));
        } catch (Exception ex) {
            Log.e(decodeString((byte) ENCODED_BYTES[5], (byte) (DECODE_OFFSET + 3), (byte) 38), ex.getMessage(), ex);
        }
    }

    /**
     * Requests a client access token, registering the client first when it is not registered yet.
     */
    public void requestClientToken(final String grantType, final String[] scopes, final MirovelTokenRequestHandler credentialsHandler) {
        // Registration must succeed first, because fetchClientToken reads the credentials produced
        // by it.
        if (MirovelComponents.getClientManager().isUnregistered()) {
            MirovelComponents.getClientManager().registerClient(new RegistrationHandler() {
                @Override
                public void registrationSuccess() {
                    fetchClientToken(grantType, scopes, credentialsHandler);
                }

                @Override
                public void registrationError() {
                    // Could not obtain client registration data
                    credentialsHandler.requestError();
                }
            });
        } else {
            fetchClientToken(grantType, scopes, credentialsHandler);
        }
    }

    private void fetchClientToken(String grantType, String[] scopes, final MirovelTokenRequestHandler credentialsHandler) {
        final String basicAuth = new AuthHeaderBuilder()
                .setUsername(MirovelComponents.getClientManager().getCredentials().getClientId())
                .setPassword(MirovelComponents.getClientManager().getCredentials().getClientSecret())
                .buildBasicAuth();

        // Scopes travel as one space-separated string in the form field "scope".
        String spaceSeparatedScopes = PinValidator.join(scopes);
        oauthApi.requestClientToken(basicAuth, grantType, spaceSeparatedScopes, new Callback<TokenResponse>() {
            @Override
            public void success(TokenResponse tokenResponse, Response response) {
                clientToken = tokenResponse;
                credentialsHandler.requestSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                handleTokenError(error, credentialsHandler);
            }
        });
    }

    /**
     * Recreates the access token from its token type, access token, refresh token and expiry.
     */
    static void rebuildAccessToken(UserAuthManager manager) {
        // accessToken must be non-null. Only type, access token, refresh token and expiry are
        // passed to the new TokenResponse, so the ID token is not among the values carried over.
        String tokenType = manager.accessToken.getTokenType();
        int expiration = manager.accessToken.getExpiresIn();
        String refreshToken = manager.accessToken.getRefreshToken();
        String accessToken = manager.accessToken.getAccessToken();
        manager.accessToken = new TokenResponse(tokenType, accessToken, refreshToken, expiration);
    }

    /**
     * Verifies the ID token of the received access token when present, otherwise reports success directly.
     */
    private void authorizeClient(MirovelTokenRequestHandler tokenHandler) {
        // With an ID token present, success or failure is reported by AuthorizationCallback after
        // signature verification, not here.
        if (accessToken.getIdToken() != null) {
            // The parsed object is cached in jwtObject and also handed to the verifier for
            // storage.
            JOSEObject parsed = jwtObject = jwtSignatureVerifier.parseJws(accessToken.getIdToken(), new AuthorizationCallback(this, tokenHandler));
            jwtSignatureVerifier.saveJwsObject(parsed);
        } else {
            tokenHandler.requestSuccess();
        }
    }

    /**
     * Only 401, and 400 with a recognised error code, get specific callbacks. A null error, a
     * missing response, another status or an unrecognised body all end in requestError().
     */
    private void handleTokenError(RetrofitError error, MirovelTokenRequestHandler tokenCallback) {
        Response errorResponse;
        if (error != null && (errorResponse = error.getResponse()) != null) {
            switch (errorResponse.getStatus()) {
                case 401:
                    tokenCallback.requestErrorNotAuthenticated();
                    return;
                case 400:
                    OAuthErrorResponse errorBody = (OAuthErrorResponse) error
                            .getBodyAs(OAuthErrorResponse.class);
                    if (errorBody != null) {
                        if (decodeString((byte) ENCODED_BYTES[83], (byte) 98, (byte) ENCODED_BYTES[5]).equals(errorBody.getError())) {
                            tokenCallback.requestErrorInvalidRequest();
                            return;
                        } else if (decodeString((byte) ENCODED_BYTES[117], (byte) 33, (byte) ENCODED_BYTES[5]).equals(errorBody.getError())) {
                            // Each such error counts as a PIN failure. For example, with a maximum
                            // of 5 and a stored count of 2, the handler is told 3 attempts remain.
                            if (registerPinFailure()) {
                                int pinAttemptsCount = preferences.getInt(decodeString((byte) -ENCODED_BYTES[33], (byte) ENCODED_BYTES[18], (byte) -ENCODED_BYTES[17]), Integer.valueOf(0));
                                tokenCallback.requestErrorInvalidGrant(config.getMaxPinFailures() - pinAttemptsCount);
                            } else {
                                // Once the limit is reached, the stored secret and in-memory token
                                // are wiped, so the user must enroll a PIN again.
                                clearUserData();
                                tokenCallback.requestErrorTooManyPinFailures();
                            }
                            return;
                        } else if (decodeString((byte) ENCODED_BYTES[15], (byte) (ENCODED_BYTES[15] | 0x30), (byte) ENCODED_BYTES[18]).equals(errorBody.getError())) {
                            tokenCallback.requestErrorUnauthorizedClient();
                            return;
                        } else if (decodeString((byte) ENCODED_BYTES[117], (byte) 84, (byte) ENCODED_BYTES[5]).equals(errorBody.getError())) {
                            tokenCallback.requestErrorInvalidScope();
                            return;
                        } else if (decodeString((byte) ENCODED_BYTES[18], (byte) (ENCODED_BYTES[18] | 0x48), (byte) ENCODED_BYTES[18]).equals(errorBody.getError())) {
                            tokenCallback.requestErrorInvalidGrantType();
                            return;
                        }
                    }
            }
        }
        tokenCallback.requestError();
    }
    /**
     * Encoded string data read by decodeString.
     */
    private static final byte[] ENCODED_BYTES = { 62, -54, -3, -39, 4, 12, 1, 1, -2, 8, 28, -22, -2, 48, -48, 3, 18, -5, 0, -1, 4, -2, -5, 24, -8, 6, 8, 8, -16, 16, -9, -1, 19, -11, 2, -2, -5, 24, -8, 6, 8, 8, -17, 19, -9, 2, 14, 10, -2, 1, 8, 3, 4, 0, 1, 18, 4, 8, -5, -8, 20, -10, -3, 24, -18, -2, 12, 14, 10, 16, -17, 4, 15, -4, 0, 12, -14, 24, 4, 8, -1, -6, 6, 7, -6, -3, -2, -5, 24, -8, 6, 8, 8, -5, -8, 20, -10, -3, 17, -49, 4, 15, 30, -31, 14, 2, -4, 16, 2, -9, 16, -11, 14, 12, -18, 8, 7, 9, -6, 10, -2, 48, -48, 3, 18, -5, 0, -1, 4 };
    /**
     * This is non-static-final, and its value feeds decoding arguments, so changing it alters
     * every string built from it.
     */
    private static int DECODE_OFFSET = 18;
    private static String decodeString(byte length, byte index, byte input) {
        int i, offset, value;
        byte[] data;
        value = 117 - input;
        // The output length is 22 minus length. For example, length 2 yields 20 bytes.
        data = new byte[22 - length];
        for (offset = 119 - index, i = 0; true; i++) {
            data[i] = (byte) value;
            if (i + 1 == data.length) {
                break;
            } else {
                value = value - ENCODED_BYTES[offset] + 3;
                offset++;
            }
        }
        String result = new String(data, 0);
        return result.intern();
    }
	/**
	 * Stores a refresh token read from storage in a token without access token or type.
	 * hasRefreshToken() becomes true, hasAccessToken() stays false, and refreshAccessToken() can
	 * use it.
	 */
	static final class SimpleHandler implements ReadResultHandler {
		final UserAuthManager userAuthManager;
		final SimpleReadHandler readHandler;

		SimpleHandler(UserAuthManager userAuthManager, SimpleReadHandler readHandler) {
			this.userAuthManager = userAuthManager;
			this.readHandler = readHandler;
		}

		@Override
		public void readSuccess(String refreshToken) {
			userAuthManager.accessToken = new TokenResponse(null, null, refreshToken, 0);
			readHandler.readSuccess();
		}

		@Override
		public void readException(Exception ex) {
			readHandler.readException(ex);
		}
	}

    interface OAuthApi {

        @FormUrlEncoded
        @POST("/oauth/revoke")
        void requestRevoke(@Header("Authorization") String basicAuth, @Field("token") String token, @Field("token_type_hint") String typeHint, Callback<Response> callback);

        @FormUrlEncoded
        @POST("/oauth/token")
        void requestToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("code") String code, @Field("redirect_uri") String redirectUri, Callback<TokenResponse> callback);

        @FormUrlEncoded
        @POST("/oauth/token")
        void requestToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, Callback<TokenResponse> callback);

        @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
        @POST("/oauth/revoke/client")
        void requestRevokeClientTokens(@Header("Authorization") String basicAuth, Callback<Response> callback);

        @FormUrlEncoded
        @POST("/oauth/token")
        void requestClientToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("scope") String scopes, Callback<TokenResponse> clientToken);
    }
}
