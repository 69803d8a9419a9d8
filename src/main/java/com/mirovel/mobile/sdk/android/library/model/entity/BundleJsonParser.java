/*
 * Reads a JSON object stored as a string in an Android Bundle and keeps two of its string fields.
 * The Bundle key and both JSON field names are rebuilt at runtime by decodeString from the static
 * byte table, using seeds taken from that same table. If parsing fails, the constructor logs the
 * exception, and any field not yet assigned stays null.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class BundleJsonParser {
  private static final byte[] encodedBytes =
{102, 83, (byte) 152, (byte) 170, (byte) 245, 2, (byte) 251,
16, (byte) 248, (byte) 251, 9, 9, (byte) 236, 3, 18, (byte) 244,
(byte) 252, 19, (byte) 255, (byte) 240, 12, (byte) 251, 2, 16,
(byte) 247, 6, 9, 9, (byte) 243, 9, (byte) 243, 1, 19, (byte) 251,
3};
  private static int decodeOffset = 90;

  private String identifier;
  private String name;

  public BundleJsonParser(Bundle bundle) {
    try {
      // One seed, one below a table entry, serves as the length, offset and payload arguments for
      // the Bundle key.
      byte seed = (byte) (encodedBytes[31] - 1);
      JSONObject jsonObject = new JSONObject(bundle.getString(decodeString(seed, seed, seed).intern()));
      identifier = jsonObject.getString(decodeString((byte) (decodeOffset & 47), encodedBytes[13], encodedBytes[31]).intern());
      name = jsonObject.getString(decodeString(encodedBytes[13], (byte) -encodedBytes[4], encodedBytes[31]).intern());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final String getIdentifier() {
    return identifier;
  }

  // Decodes an obfuscated string from the encoded byte table.
  private static String decodeString(short length, byte arg, int payload) {
    int jsonLength = length;
    byte[] json = encodedBytes;
    int offset = arg * 2;
    byte[] parsedJson = new byte[jsonLength+7];
    int i = 0;
    int j = i+1;
    int n = jsonLength + 6;
    int k = payload * 12 + 99;
    offset += 4;
    do {
      parsedJson[i] = (byte) k;
      if (i == n) {
        return new String(parsedJson, 0);
      }
      i = j;
      j = offset+1;
      k = k - json[offset] + 1;
      offset = j;
      j = i+1;
    } while (true);
  }
}
