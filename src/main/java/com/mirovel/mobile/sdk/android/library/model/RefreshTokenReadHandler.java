/*
 * Handles the result of reading the stored refresh token for an authentication transaction. A
 * successful read counts an attempt in the handler's shared map. It then encrypts the request
 * token and the refresh token with the enrollment public key and sends both through the handler's
 * API. A failed read makes the handler send a negative answer.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.util.Base64;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.handlers.ReadResultHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.TransactionRequest;

import unnamed.CryptoHelper;
import unnamed.CryptoRuntimeException;
import unnamed.PgpCrypto;

/**
 * Read user secret for confirmation requests
 */
final class RefreshTokenReadHandler implements ReadResultHandler {

    // записываем  параметры передаваемые в конструктор
    final TransactionRequest authenticationRequest;
    final AuthenticationRequestHandler handler;

    /**
     * ctor
     * @param handler
     * @param authenticationRequest
     */
    RefreshTokenReadHandler(AuthenticationRequestHandler handler, TransactionRequest authenticationRequest) {
        this.handler = handler;
        this.authenticationRequest = authenticationRequest;
    }

    @Override
    public final void readSuccess(String refreshToken) {

        // get number of login attempts
        final String transactionId = authenticationRequest.getTransactionId();
        int attempts = 0;
        // Counts are keyed by transaction id and kept in the handler, so they accumulate over
        // repeated reads; a missing entry starts at 0, so the first read stores 1.
        if (handler.attemptCounts.containsKey(transactionId)) {
            attempts = (int) handler.attemptCounts.get(transactionId);
        }
        attempts++;

        //updatetransaction's attempt count
        handler.attemptCounts.put(transactionId, attempts);

        // create encrypted base 64 from token and refresh token
        String encryptedRefreshToken;
        String encryptedToken;

        try {
            //try to encrypt contents
            final byte[] tokenKey = handler.enrollmentController.loadPublicKey();
            // The hex token is turned into bytes, PGP-encrypted with the loaded public key and
            // Base64-encoded URL-safe without line breaks; the refresh token below is handled the
            // same way.
            encryptedToken = Base64.encodeToString(PgpCrypto.encrypt(CryptoHelper.fromHex(authenticationRequest.getToken()), tokenKey), Base64.URL_SAFE | Base64.NO_WRAP);

            final byte[] refreshTokenKey = handler.enrollmentController.loadPublicKey();
            encryptedRefreshToken = Base64.encodeToString(PgpCrypto.encrypt(CryptoHelper.fromHex(refreshToken), refreshTokenKey), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (CryptoRuntimeException e) {
            //failed to encrypt contents
            Log.e(AuthenticationRequestHandler.decode((short) 218, (byte) AuthenticationRequestHandler.lookup[51], (byte) -AuthenticationRequestHandler.lookup[313]),
                    AuthenticationRequestHandler.decode((short) 345, (short) 25, (short) 30) + e.getMessage());
            // After an encryption failure only a log line is written; the attempt count stays
            // incremented and no answer is sent for the transaction.
            return;
        }

        // send response
        handler.api.answerAuthenticationRequestWithPin(authenticationRequest.getTransactionId(), encryptedToken, encryptedRefreshToken, true, new AuthenticationRequestCallback(this.handler, authenticationRequest));
    }

    @Override
    public final void readException(Exception e) {
        // The transaction is answered through the handler with its unencrypted request token and a
        // false flag.
        Log.d(decode(encodedText[5], (byte) (encodedText[5] - 1), (byte) (encodedText[5] - 1)).intern(),
                decode((byte) (encodedText[5] - 1), encodedText[5], encodedText[5]).intern());
        this.handler.sendAnswer(authenticationRequest.getTransactionId(), authenticationRequest.getToken(), false);
    }

    private static final byte [] encodedText = {88, -9, -77, -21, -52, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 33, -34, 11, -1, -7, -27, -8, -3, 7, 1, 68, -84, 5, 79, -71, 2, -15, 84, -82, 13, -1, -12, 13, -14, 11, 72, -84, 5, 4, 6, -9, 64};
    private static int textOffset = 222;

    // decodes an obfuscated string from encodedText
    private static String decode(final byte lenPos, final byte lenAppend, final byte lenSkip) {
        // Output has lenSkip*9+19 bytes; the first is 70-lenPos*5 and each next one is the
        // previous minus the encodedText entry read from index lenAppend*18+4 onward.
        int byte0 = lenAppend * 18 + 4;
        final int outputLength = lenSkip * 9 + 19;
        int keyPos = 70 - lenPos * 5;
        final byte[] data = encodedText;
        byte[] output = new byte[outputLength];
        int dataAdd = outputLength - 1;
        int keyLoc = 0;
        if (data == null) {
            keyPos = dataAdd - byte0;
            byte0++;
        }
        while (true) {
            output[keyLoc] = (byte) keyPos;
            if (keyLoc == dataAdd) {
                break;
            }
            keyLoc++;
            keyPos -= data[byte0];
            byte0++;
        }
        // This constructor gives each char the byte as its low half and 0 as its high half.
        return new String(output, 0);
    }
}
