/*
 * Handles the reply to a transaction request sent through AuthenticationRequestHandler. A success
 * only writes a debug log line. A failure either logs that the retry limit is reached or hands the
 * same request back to the handler for another attempt. Log tags and messages are rebuilt at run
 * time by decode from the ENCODED_STRINGS table.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.util.Log;

import com.mirovel.mobile.sdk.android.library.model.entity.TransactionRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AuthenticationRequestCallback implements Callback<Response> {
  /**
   * Delta table read by decode: each entry moves the previous character to the next one, so
   * changing one entry alters every later character of any string that reads it.
   */
  private static final byte[] ENCODED_STRINGS = {15, -2, -66, -123, -45, -5, -4, 18, -13, 82, -83, 14, -9, 10, 68, -83,
      -2, 18, 0, -2, -14, 0, 13, -15, 9, 0, -13, -52, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 33, -34, 11, -1, -7,
      -25, 13, -1, -10, 7, 69, -84, 5, 79, -67, -12, 2, -3, 4, 7, -15, 15, 69, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2,
      -19, 11, -6, 1, 78, -87, 14, -11, 12, 72, -80, 7, -5, 66, 12, -77, 12, -23, 88, -65, -11, 0, -3, -8, 18, 1, 68,
      -65, -19, 0, 15, -8, -3, -4, 1, 83, -82, 13, 4, -2, -5, 3, 1, 54};
  private static int decodeSeed = 46;
  final AuthenticationRequestHandler authenticationRequestHandler;
  final TransactionRequest authenticationRequest;

  AuthenticationRequestCallback(final AuthenticationRequestHandler authenticationRequestHandler, final TransactionRequest authenticationRequest) {
    this.authenticationRequestHandler = authenticationRequestHandler;
    this.authenticationRequest = authenticationRequest;
  }

  @Override
  public void success(final Response response, final Response response2) {
    // Neither response argument is read; the tag is built from the same three table entries as the
    // tag in failure.
    final String tag = decode((byte) ENCODED_STRINGS[18], (byte) -ENCODED_STRINGS[90], (byte) ENCODED_STRINGS[18]).intern();
    final byte seed = (byte) ENCODED_STRINGS[18];
    Log.d(tag, decode(seed, seed, (byte) ENCODED_STRINGS[52]).intern());
  }

  @Override
  public void failure(final RetrofitError error) {
    // The handler owns the retry limit for this request, so retries go on only while
    // hasReachedMaxAttempts returns false.
    if (authenticationRequestHandler.hasReachedMaxAttempts(authenticationRequest)) {
      final String tag = decode((byte) ENCODED_STRINGS[18], (byte) -ENCODED_STRINGS[90], (byte) ENCODED_STRINGS[18]).intern();
      final byte seed = (byte) ENCODED_STRINGS[28];
      Log.d(tag, decode(seed, (byte) (seed | 0x28), (byte) ENCODED_STRINGS[116]).intern());
    } else {
      // The same TransactionRequest object is resubmitted unchanged.
      authenticationRequestHandler.handleRequest(authenticationRequest);
    }
  }

  /**
   * Builds length + 19 bytes, reading the table from index offset + 4. The first byte is firstChar
   * * 20 + 65, and each later byte subtracts the next entry. For example, length 2 and offset 0
   * give 21 bytes using entries 4 to 23. new String(bytes, 0) maps each byte to a char with high
   * byte 0, and the byte cast wraps values modulo 256.
   */
  private static String decode(final byte firstChar, final int offset, final byte length) {
    byte[] table = ENCODED_STRINGS;
    int current = firstChar * 20 + 65;
    int size = length + 19;
    int index = offset + 4;
    byte[] chars = new byte[size];
    int position;
    if (table == null) {
      index++;
      current += -size;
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
      byte delta = table[index];
      index++;
      current += -delta;
      position = next;
    }
  }
}
