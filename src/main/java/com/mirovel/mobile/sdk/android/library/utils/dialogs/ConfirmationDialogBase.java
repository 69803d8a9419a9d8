package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

public class ConfirmationDialogBase implements ConfirmationDialog {
  private ConfirmationDialogSelector dialogSelector;
  private static final byte[] encodedStrings =
      {117, (byte) 158, 69, 79, 38, (byte) 251,
          5, 8, 36, 12, 14, 23, 2, (byte) 247, 0,
          12, 9, (byte) 248, (byte) 253, 1, 22, (byte) 244,
          23, 4, 13, (byte) 176, 76, 13, (byte) 176, 81,
          4, 8, (byte) 175, 80, (byte) 251, 37, 3, 5,
          14, 7};
  private static int decodeKey = 38;


  public void setConfirmationDialogSelector(ConfirmationDialogSelector confirmationDialogSelector) {
    this.dialogSelector = confirmationDialogSelector;
  }

  @Override
  public void showDialog(String message, String notificationType, final ConfirmationDialogHandler confirmationDialogHandler) {
    char c = (char) encodedStrings[14];
    byte b = (byte) c;
    String s = decodeString(b, (byte) c, (byte) encodedStrings[12]);
    byte b1 = (byte) encodedStrings[36];
    byte b2 = (byte) encodedStrings[14];
    String s2 = decodeString(b1, (byte) (b1 | 24), b2);
    byte b3 = (byte) (decodeKey & 248);
    byte b4 = (byte) (encodedStrings[11] + 1);
    byte b5 = (byte) encodedStrings[7];
    String s4 = decodeString(b3, b4, b5);
    if(notificationType.equals(s4)) {
      byte b6 = (byte) (encodedStrings[9] - 1);
      s = decodeString(b6, (byte) (b6 | 20), (byte) encodedStrings[19]);
      byte b7 = (byte) (decodeKey >>> 1);
      byte b8 = (byte) encodedStrings[24];
      char c2 = (char) (b8 - 3);
      s2 = decodeString(b7, b8, (byte) c2);
    }
    dialogSelector.selectConfirmationDialog(notificationType).showAlert(null,
        message,
        s,
        s2,
        new AlertInterface.AlertHandler() {
          @Override
          public void alertPositiveClick() {
            confirmationDialogHandler.confirmed();
          }

          @Override
          public void alertNegativeClick() {
            confirmationDialogHandler.canceled();
          }
        });
  }

  public void setContext(Context context) {
    dialogSelector.setContext(context);
  }

  // Decodes an obfuscated string from the encoded byte table.
  private static String decodeString(byte first, short offset, int length) {
    byte[] table = encodedStrings;
    int size = length + 4;
    byte[] result = new byte[size];
    int current = first + 65;
    int index = 34 - offset;
    int pos = 0;
    while (true) {
      index++;
      result[pos] = (byte) current;
      if (++pos == size) {
        return new String(result, 0).intern();
      }
      current = current + table[index] - 3;
    }
  }
}
