package com.mirovel.mobile.sdk.android.library.model;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirovel.mobile.sdk.android.library.model.entity.BundleJsonParser;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientCredentials;
import com.mirovel.mobile.sdk.android.library.model.entity.TransactionRequest;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPinDialogBase;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.DialogProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

import unnamed.CryptoHelper;
import unnamed.CryptoRuntimeException;
import unnamed.KeyBundle;
import unnamed.OkClientHolder;
import unnamed.MirovelComponents;
import unnamed.PgpCrypto;

/**
 * Handle incoming push messages for authentication
 */
 public final class AuthenticationRequestHandler {

    /**
     * Rest endpoint to use for sending authentication response
     */
    interface AuthenticationApi {

        /**
         * Send result of PIN authentication
         * @param transactionId transaction id
         * @param token          shared token
         * @param refreshToken   user's refresh token
         * @param authenticated  authentication status
         * @param cb             retrofit callback
         */
        @FormUrlEncoded
        @POST("/oauth/authenticate/transaction/{transactionId}/answer")
        void answerAuthenticationRequestWithPin(@Path("transactionId") String transactionId, @Field("token") String token, @Field("refreshToken") String refreshToken, @Field("authenticated") boolean authenticated, Callback<Response> cb);

        /**
         * Send result of simple authentication
         * @param transactionId transaction id
         * @param token          shared token
         * @param authenticated  authentication status
         * @param cb             retrofit callback
         */
        @FormUrlEncoded
        @POST("/oauth/authenticate/transaction/{transactionId}/answer")
        void answerAuthenticationRequest(@Path("transactionId") String transactionId, @Field("token") String token, @Field("authenticated") boolean authenticated, Callback<Response> cb);

        /**
         * Fetch details of transaction
         * @param transactionId  transaction id
         * @param clientId       client id
         * @param cb             retrofit callback
         */
        @GET("/oauth/authenticate/transaction/{transaction_id}/data")
        void fetchAuthenticationMessage(@Path("transaction_id") String transactionId, @Query("client_id") String clientId, Callback<Response> cb);

    }

    /**
     * rest api object
     */
    final AuthenticationApi api;
    /**
     * components holding the user's tokens, the enrolment keys and the client credentials
     */
    final UserAuthManager userAuthManager;
    /**
     * Supplies the enrolment key pair: the secret ring to decrypt fetched messages and the public
     * key to encrypt answer tokens.
     */
    final EnrollmentController enrollmentController;
    /**
     * The client id is sent when fetching a message, and the client secret is passed to
     * PgpCrypto.decrypt together with the secret ring.
     */
    private final ClientManager clientManager;
    /**
     * map containing failed login attempt count
     */
    final HashMap attemptCounts;

    /**
     * ctor
     * @param clientConfig
     * @param userAuthManager
     * @param clientManager
     * @param enrollmentController
     */
    public AuthenticationRequestHandler(final MirovelClientConfigModel clientConfig, final UserAuthManager userAuthManager, final ClientManager clientManager, final EnrollmentController enrollmentController) {

        //initialise api, user auth manager, enrollment controller and client manager
        this.api = MirovelComponents.createRestAdapter(clientConfig, OkClientHolder.getClient()).create(AuthenticationApi.class);
        this.userAuthManager = userAuthManager;
        this.enrollmentController = enrollmentController;
        this.clientManager = clientManager;
        // Raw map keyed by transaction id with Integer values; readers unbox with an (int) cast,
        // so any other value type would fail there.
        this.attemptCounts = new HashMap();
    }

    /**
     * Handle notification data received from the server
     * @param data notification data as bundle
     */
    public final void handleAuthenticationBundle(final Bundle data) {

        // sanity check
        if (!data.containsKey(decode((short) 513, (byte) -lookup[522], (byte) lookup[21]))) {
            // no identifier present
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 281, (byte) (keyOffset - 4), (byte) -lookup[27]));
            // The bundle must contain the identifier key before BundleJsonParser is built from it.
            return;
        }

        final BundleJsonParser bundleParser = new BundleJsonParser(data);
        // A key that is present but maps to a null or empty identifier is rejected the same way,
        // with the same log message.
        final boolean hasIdentifier = bundleParser.getIdentifier() != null && !bundleParser.getIdentifier().isEmpty();
        if (!hasIdentifier) {
            // no identifier present
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 281, (byte) (keyOffset - 4), (byte) -lookup[27]));
            return;
        }

        // sanity check
        final KeyBundle keyBundle = enrollmentController.loadKeyPair();
        // A missing bundle and a bundle without a secret ring are treated alike, since the ring is
        // needed to decrypt the fetched message.
        final boolean keyBundleIsNull = ((keyBundle == null) ? null : keyBundle.getSecretRing()) == null;
        if (keyBundleIsNull) {
            //if no key pair is present
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 200, (short) 51, (byte) -lookup[27]));
            return;
        }

        // sanity check
        final ClientCredentials credentials = clientManager.getCredentials();
        // Missing credentials and credentials without a client secret are treated alike, since the
        // secret is needed for decryption.
        final boolean clientSecretIsNull = ((credentials == null) ? null : credentials.getClientSecret()) == null;
        if (clientSecretIsNull) {
            //if no client secret is present
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) (keyOffset | 480), (byte) (keyOffset + 4), (byte) -lookup[27]));
            return;
        }

        // fetch authentication message
        final String transactionId = bundleParser.getIdentifier();
        // Relies on the check above: the credentials are fetched again here and dereferenced
        // without a null test.
        final String clientId = clientManager.getCredentials().getClientId();
        // Asynchronous, so this method returns before the message arrives and all further work
        // runs in the callback.
        api.fetchAuthenticationMessage(transactionId, clientId,
                /**
                 * Fetch message callback
                 */
                new Callback<Response>() {
                    @Override
                    public void success(final Response response, final Response ignore) {
                        //parse request
                        final TransactionRequest decrypted = parseRequest(response.getBody());
                        // Null covers every failure in parseRequest: reading, JSON, a missing
                        // field, decryption and deserialisation.
                        if (decrypted == null) {
                            //if no decrypted response
                            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]),
                                    decode((short) 220, (byte) lookup[5], (byte) (keyOffset + 6)) + transactionId);
                            return;
                        }
                        //otherwise handle request
                        processRequest(decrypted);
                    }

                    // Only logged; no answer is sent to the server for this transaction.
                    @Override
                    public void failure(final RetrofitError error) {
                        //handle failure
                        Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]),
                                decode((short) 322, (byte) lookup[5], (byte) (keyOffset + 3)) + transactionId, error);
                    }
                });
    }

    /**
     * Parse response data into authentication request
     * @param data    recieved response data
     * @return        parsed authentication request
     */
    TransactionRequest parseRequest(final TypedInput data) {
        try {
            // The cast requires the response body stream to be a ByteArrayInputStream, which
            // readStream also expects.
            final ByteArrayInputStream stream = (ByteArrayInputStream) data.in();
            // Key material is reloaded here rather than reused from handleAuthenticationBundle, so
            // it reflects the state when the response arrives.
            final KeyBundle keyBundle = enrollmentController.loadKeyPair();
            final byte[] clientKey = (keyBundle == null) ? null : keyBundle.getSecretRing();
            final ClientCredentials credentials = clientManager.getCredentials();
            return decryptRequest(stream, clientKey, (credentials == null) ? null : credentials.getClientSecret());
        } catch (final IOException e) {
            //fail if data could not be parsed
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) lookup[5], (byte) (lookup[5] | 0x21), (byte) ((lookup[5] | 0x21) - 2)), e);
        }
        // Null tells the caller that parsing failed.
        return null;

    }

    /**
     * Decrypt response data into authentication request
     * @param stream         input stream containing encrypted request data
     * @param clientKey      client key
     * @param clientSecret   client secret
     * @return               parsed authentication request
     */
    private static TransactionRequest decryptRequest(final ByteArrayInputStream stream, final byte[] clientKey, final String clientSecret) {

        // read data from stream
        final String contents = readStream(stream);
        String encoded = null;

        final JSONObject raw;
        try {
            //parse json
            raw = new JSONObject(contents);
        } catch (final JSONException e) {
            //fail if json could not be parsed
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 402, (byte) (keyOffset + 2), (byte) (keyOffset + 3)) + e.getMessage());
            return null;
        }
        // getString throws when the field is absent, so a missing data chunk ends here with null
        // instead of reaching Base64.decode.
        try {
            //otherwise fetch data chunk
            encoded = raw.getString(decode((short) 284, (byte) lookup[18], (byte) lookup[5]));
        } catch (final JSONException e) {
            //fail if datachunk could not be parsed
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 402, (byte) (keyOffset + 2), (byte) (keyOffset + 3)) + e.getMessage());
            return null;
        }
        //base64 decode datachunk
        final byte[] encrypted = Base64.decode(encoded, Base64.DEFAULT);

        //decrypt data
        final byte[] decrypted;
        try {
            // CryptoRuntimeException is unchecked, so it is caught explicitly to turn
            // undecryptable data into a null result.
            decrypted = PgpCrypto.decrypt(encrypted, clientKey, clientSecret.toCharArray());
        } catch (final CryptoRuntimeException e) {
            //fail if data could not be decrypted
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 452, (short) 36, (byte) (keyOffset + 3)) + e.getMessage());
            return null;
        }

        // Uses the platform default charset, which is UTF-8 on Android.
        final String decoded = new String(decrypted);

        // Stays null if Gson throws; Gson also returns null for empty input.
        TransactionRequest request = null;
        try {
            //parse into authentication request
            request = new Gson().fromJson(decoded, TransactionRequest.class);
        } catch (final JsonParseException e) {
            //fail if data could not be deserialised
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 165, (byte) lookup[5], (byte) (lookup[5] | 30)) + e.getMessage());
        }

        return request;

    }

    /**
     * Read data from stream into string
     * @param stream    stream to read from
     * @return          string containing data
     */
    private static String readStream(final ByteArrayInputStream stream) {
        final StringBuilder result = new StringBuilder();
        try {
            // readLine drops line terminators and lines are joined without separators; JSON allows
            // no raw line breaks inside strings, so the joined text still parses.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String s;
            while ((s = reader.readLine()) != null) {
                result.append(s);
            }
        } catch (final IOException e) {
            //fail if stream could not be read
            e.printStackTrace();
            // Returns null rather than partial content when reading fails.
            return null;
        }
        return result.toString();
    }

    /**
     * Dispatch a parsed authentication request to the pin or the simple confirmation flow
     * @param request   the request
     */
    void processRequest(final TransactionRequest request) {
        // Types reporting remaining attempts go through the PIN flow with the count for this
        // transaction reset to 0; all others get a plain confirm or cancel dialog.
        if (request.getType().hasRemainingAttempts()) {
            //reset attempt count and ask for pin
            attemptCounts.put(request.getTransactionId(), 0);
            handleRequest(request);
        } else {
            //otherwise show simple confirmation dialog
            DialogProvider.getInstance().getConfirmationDialog().showDialog(request.getMessage(), request.getType().getName(), new ConfirmationDialogCallback(this, request));
        }
    }

    /**
     * Check whether the failed pin attempts reached the maximum allowed for the request
     * @param request   the request
     * @return          true if no attempts are left
     */
    boolean hasReachedMaxAttempts(final TransactionRequest request) {
        final String transactionId = request.getTransactionId();
        // A missing entry counts as 0. The result is true once count >= max: with max 3, count 2
        // gives false and count 3 gives true; a max of 0 is exhausted at once.
        return (attemptCounts.containsKey(transactionId) ? (int) attemptCounts.get(transactionId) : 0) >= request.getType().getMaxAllowedAttempts();
    }

    /**
     * Handle parsed authentication request
     * @param request   the request
     */
    void handleRequest(final TransactionRequest request) {
        // A stored refresh token is what marks a PIN as set up; without one the request is
        // declined at once with authenticated=false and no dialog.
        final boolean hasPin = userAuthManager.hasRefreshToken();
        if (!hasPin) {
            //if no pin is available
            Log.d(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) -lookup[41], (byte) lookup[58], (byte) -lookup[27]));
            sendAnswer(request.getTransactionId(), request.getToken(), false);
            return;
        }
        //otherwise show pin confirmation dialog
        ConfirmationWithPinDialogBase dialog = DialogProvider.getInstance().getConfirmationWithPinDialog();
        // The dialog receives the current failed count (0 when absent) and the type's maximum.
        dialog.showDialog(request.getMessage(), attemptCounts.containsKey(request.getTransactionId()) ? (int) attemptCounts.get(request.getTransactionId()) : 0, request.getType().getMaxAllowedAttempts(), new PinEntryHandler(this, request));
    }

    /**
     * Send answer for simple questions
     * @param transactionId  transaction id
     * @param token          shared token
     * @param confirmed      confirmed status
     */
    void sendAnswer(final String transactionId, final String token, final boolean confirmed) {
        // create encrypted base 64 from token
        final String encryptedToken;
        try {
            // The request token is a hex string: it is turned into bytes, encrypted with the
            // enrolment public key, then Base64 encoded URL-safe without line wraps so it is a
            // single line.
            final byte[] key = enrollmentController.loadPublicKey();
            encryptedToken = Base64.encodeToString(PgpCrypto.encrypt(CryptoHelper.fromHex(token), key), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (final CryptoRuntimeException e) {
            //fail if token could not be encrypted
            Log.e(decode((short) 218, (byte) lookup[51], (byte) -lookup[313]), decode((short) 345, (short) 25, (short) 30) + e.getMessage());
            // If encryption fails nothing is sent, so the server gets no answer.
            return;
        }

        //send answer
        api.answerAuthenticationRequest(transactionId, encryptedToken, confirmed, new Callback<Response>() {

            // decodeString reads this table at fixed indexes, so changing, reordering or resizing
            // entries changes every string built from it.
            private static final byte[] keyData = {17, -29, 112, 2, 45, 5, 4, -18, 13, -82, 38, 27, 8, 3, -7, -1, -42, -26, 52, -1, -12, -3, 9, 6, -11, -6, -2, 19, -11, 6, -1, -33, 34, -11, 1, 7, 45, 5, 4, -18, 13, -82, 51, 34, -18, 0, 2, 14, 0, -71, -12, 83, -14, 9, -10, -68};

            private static int keyOffset = 22;

            @Override
            public void success(final Response response, final Response response2) {
                Log.d(decodeString((byte) keyData[34], (byte) keyData[45], (byte) keyData[22]).intern(), decodeString((byte) keyData[45], (byte) keyData[45], (byte) keyData[45]).intern() + confirmed);
            }

            @Override
            public void failure(final RetrofitError error) {
                // Failure is only logged; the answer is not retried.
                Log.e(decodeString((byte) keyData[34], (byte) keyData[45], (byte) keyData[22]).intern(), decodeString((byte) keyData[13], (byte) keyData[45], (byte) (keyData[45] | 0x10)).intern() + error.getMessage());
            }

            // decodes an obfuscated string from keyData
            private static String decodeString(final int key, final short length, final byte loader) {
                final byte[] data = keyData;
                int keyByte = 36 - loader * 2;
                final int keyLength = 21 - key * 2;
                int lenEntry = length * 2 + 65;
                // Output length is 21 - 2*key, for example 15 bytes for key 3; a key above 10
                // gives a negative array size.
                final byte[] decoded = new byte[keyLength];
                final int loaderByte = keyLength - 1;
                int keyChar = -1;
                if (data == null) {
                    lenEntry = loaderByte + lenEntry;
                    keyByte++;
                }
                while (true) {
                    ++keyChar;
                    decoded[keyChar] = (byte) lenEntry;
                    if (keyChar == loaderByte) {
                        // The hibyte constructor builds each char as (0 << 8) | (b & 0xff), so
                        // each byte maps to one Latin-1 char.
                        return new String(decoded, 0);
                    }
                    lenEntry += data[keyByte];
                    ++keyByte;
                }
            }
        });
    }

    // decodes an obfuscated string from the lookup table
    static String decode(final short key, final short lengthAndAdd, final short lengthSkip) {

        final byte data[] = lookup;
        // Output length is 87 - lengthAndAdd, and the first char is 100 - lengthSkip.
        final int dataLength = 87 - lengthAndAdd;
        final byte lookupData[] = new byte[dataLength];
        final int lastIndex = dataLength - 1;
        int lookupIndex = 516 - key;
        int keyPos = 100 - lengthSkip;
        int len = 0;
        do {
            lookupIndex++;
            lookupData[len] = (byte) keyPos;
            if (len == lastIndex) {
                return new String(lookupData, 0).intern();
            }
            len++;
            // Each following char is the previous one minus the next table entry minus 1.
            keyPos = keyPos - data[lookupIndex] - 1;
        } while (true);
    }

    /**
     * Every decode call reads this table at fixed offsets; editing it changes all log tags, log
     * messages and the bundle key checked in handleAuthenticationBundle.
     */
    static final byte[] lookup = {14, 115, 44, 5, -13, 0, -7, 14, -10, -7, -34, 78, -68, -10, 2, 3, -10, -7, 83, -84, 13, 1, -16, 12, -16, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 56, 11, -68, 1, -14, 77, -79, -2, -6, 83, -73, 6, -14, 9, -9, 6, 68, -81, -6, 1, 10, 71, -78, 7, -15, -1, 17, -7, 1, 54, -28, -9, -4, 6, 0, 67, -85, 4, 78, -69, -2, 1, -16, -8, 8, -5, 83, -81, -6, 1, 10, 71, -79, -2, -6, 10, 2, -4, 5, 1, -20, 10, -7, 0, 77, -88, 13, -12, 11, 71, -70, -20, 20, -3, -12, -5, 10, -7, 0, 77, -28, -9, -4, 6, 0, 67, -85, 4, 78, -69, -2, 1, -16, -8, 8, -5, 83, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -78, 7, -15, -1, 17, -7, 1, 68, -69, -18, 15, 68, -85, 4, 78, -70, -20, 20, -3, -12, -5, 10, -7, 0, 77, -28, -9, -4, 6, 0, 67, -85, 4, 78, -84, 13, -10, 9, 67, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -83, 12, -15, 2, 0, 0, -6, 13, 68, -69, -18, 15, 68, -85, 4, 78, -70, -10, 10, -16, -8, 8, -5, 10, -7, 0, 77, -70, -14, -1, 2, -4, 2, -20, 18, -34, -6, 83, -66, 64, -87, 20, -12, 2, 4, 67, -78, -3, 12, -8, -4, 6, 68, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -83, 12, -13, -5, 15, -15, -2, 71, 11, -79, -2, -6, 83, -73, 6, -14, 9, -9, 2, -6, 6, 70, -83, 12, -13, -5, 15, -15, -2, 69, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 32, -35, 10, -2, -8, -34, 78, -49, 8, -10, 47, -76, 5, -21, 88, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -85, 4, 78, -73, 6, -14, 9, -9, 6, 68, -81, -6, 1, 10, 57, -28, -9, -4, 6, 0, 67, -85, 4, 78, -81, 14, -18, -2, 13, 68, -69, -2, 1, -16, -8, 8, -5, 14, 0, 67, -81, -6, 1, 10, 71, -78, 7, -15, -1, 17, -7, 1, 68, -85, 4, 78, -78, -3, 12, -8, -4, 6, 68, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -83, 12, -13, -5, 15, -15, -2, 83, -88, 13, -12, 11, 71, -70, -20, 20, -3, -12, -5, 10, -7, 0, 77, -34, 78, -83, 12, -2, -13, 12, -15, 10, 71, -85, 4, 3, 5, -10, 77, -66, -22, 20, -9, -4, 10, -2, -11, 6, 56, 11, -68, 1, -14, 77, -79, -2, -6, 83, -83, 12, -15, 2, 0, 0, 9, 67, -81, 6, -6, 77, -83, 12, -13, -5, 11, -10, 12, 0, 67, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -83, 12, -13, -5, 15, -15, -2, 69, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -69, -18, 2, 8, -6, 6, 70, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -78, 7, -15, -1, 17, -7, 1, 68, -81, 14, -18, -2, 9, -6, 6, 58, 11};

    /**
     * Several decode calls derive their arguments from this value, so changing it changes those
     * strings as well.
     */
    private static int keyOffset = 27;
}
