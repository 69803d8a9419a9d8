/*
 * Handles the reply to a fetch of one transaction by its ID. On success it logs the ID, parses the
 * response body through AuthenticationRequestHandler and passes a non-null TransactionRequest to
 * processRequest. A body that does not parse is logged as an error and dropped. A network failure
 * is logged as a warning with the transaction ID and the error message, and nothing is retried.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.util.Log;

import com.mirovel.mobile.sdk.android.library.model.entity.TransactionRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class TransactionSuccessCallback implements Callback<Response> {
  private static final byte[] ENCODED_STRINGS = {69, 111, -126, -69, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0,
      77, -78, 7, -15, -1, 17, -7, 1, 68, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8, -1, -14, 88, -71, 0, -16, 16, -6,
      2, 0, 55, 11, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 32, -35, 10, -2, -8, 25, -34, 1, -16, -8, 8, -5,
      10, -6, 6, 70, -85, 11, 2, 68, -75, -10, 3, 0, 77, -83, 12, -15, 2, 0, 0, -6, 13, 68, -69, -6, 4, 67, -79, -2,
      -6, 83, -83, 12, -15, -3, 8, -9, 83, -74, -6, 77, -66, 64, -87, 20, -12, 2, 4, 67, -78, -3, 12, -8, -4, 6, 68,
      -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -83, 12, -13, -5, 15, -15, -2, 71, 11, -74, 1, -8,
      -2, -4, 8, -6, 6, 70, -85, 11, 2, 68, -81, -6, 1, 10, 71, -78, 7, -15, -1, 17, -7, 1, -28, -9, -4, 6, 0, 67,
      -85, 4, 78, -71, 0, -16, 16, -6, 71, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -78, 7, -15, -1,
      17, -7, 1, 56, 11};
  private static int decodeSeed = 53;
  final AuthenticationRequestHandler authenticationRequestHandler;
  /**
   * Used only in log messages; the request itself is rebuilt from the response body.
   */
  final String transactionId;

  TransactionSuccessCallback(final AuthenticationRequestHandler authenticationRequestHandler, final String transactionId) {
    this.authenticationRequestHandler = authenticationRequestHandler;
    this.transactionId = transactionId;
  }

  @Override
  public void success(final Response responseJwt, final Response response) {
    // The body comes from the second argument, the raw Retrofit Response; the first, typed
    // argument is never read.
    Log.d(decode((byte) ENCODED_STRINGS[19], (byte) ENCODED_STRINGS[22], 44),
        decode((byte) ENCODED_STRINGS[19], (byte) 43, (short) ENCODED_STRINGS[5]) + transactionId);
    final TransactionRequest transactionRequest = authenticationRequestHandler.parseRequest(response.getBody());
    // A null parse ends the call after the error log, so processRequest only ever sees a parsed
    // request.
    if (transactionRequest == null) {
      Log.e(decode((byte) ENCODED_STRINGS[19], (byte) ENCODED_STRINGS[22], 44),
          decode((byte) ENCODED_STRINGS[10], (byte) 109, (short) (decodeSeed | 0xa)));
      return;
    }
    authenticationRequestHandler.processRequest(transactionRequest);
  }

  @Override
  public void failure(final RetrofitError error) {
    final byte seed = (byte) ENCODED_STRINGS[5];
    // Three decoded pieces surround the transaction ID and the error text; a null getMessage is
    // written as "null" by string concatenation.
    Log.w(decode((byte) ENCODED_STRINGS[19], (byte) ENCODED_STRINGS[22], 44),
        decode((byte) ENCODED_STRINGS[33], (byte) 38, 173) + transactionId
            + decode(seed, seed, (short) (seed | 0x3e)) + error.getMessage());
  }

  /**
   * Builds length + 2 bytes from table[offset + 4], with first byte firstChar + 58. Each later
   * byte subtracts the next entry plus 1. For example, length 3 and offset 0 give 5 bytes using
   * entries 4 to 7. Results are interned, so equal tags share one instance.
   */
  private static String decode(final int firstChar, final byte length, final int offset) {
    int size = length + 2;
    byte[] table = ENCODED_STRINGS;
    int start = offset + 4;
    int current = firstChar + 58;
    byte[] chars = new byte[size];
    int last = size - 1;
    int position;
    int index;
    if (table == null) {
      position = 0;
      index = start;
      index++;
      current = start - last - 1;
    } else {
      position = 0;
      index = start;
    }
    while (true) {
      chars[position] = (byte) current;
      if (position == last) {
        return new String(chars, 0).intern();
      }
      position++;
      byte delta = table[index];
      index++;
      current = current - delta - 1;
    }
  }
}
