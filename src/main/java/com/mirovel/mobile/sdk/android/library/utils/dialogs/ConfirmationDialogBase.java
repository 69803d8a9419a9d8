/*
 * Implements ConfirmationDialog by choosing an AlertInterface through a ConfirmationDialogSelector
 * and mapping its button callbacks onto confirm and cancel. Button labels are rebuilt at runtime
 * from the byte table, and a second label pair replaces the default pair when the notification
 * type matches a rebuilt string. The selector must be set before showDialog or setContext is
 * called.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

public class ConfirmationDialogBase implements ConfirmationDialog {
  /**
   * Null until setConfirmationDialogSelector runs; showDialog and setContext dereference it
   * without a check.
   */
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
    // Default labels for the two buttons; the branch below may replace both.
    String positiveButtonText = decodeString(encodedStrings[14], encodedStrings[14], encodedStrings[12]);
    byte negativeSeed = encodedStrings[36];
    String negativeButtonText = decodeString(negativeSeed, (byte) (negativeSeed | 24), encodedStrings[14]);
    // notificationType must not be null, or equals throws a NullPointerException before any dialog
    // is shown.
    if(notificationType.equals(decodeString((byte) (decodeKey & 248), (byte) (encodedStrings[11] + 1), encodedStrings[7]))) {
      byte positiveSeed = (byte) (encodedStrings[9] - 1);
      positiveButtonText = decodeString(positiveSeed, (byte) (positiveSeed | 20), encodedStrings[19]);
      negativeButtonText = decodeString((byte) (decodeKey >>> 1), encodedStrings[24], (byte) (encodedStrings[24] - 3));
    }
    // The title is always null; the selector picks the alert implementation from the same
    // notificationType string.
    dialogSelector.selectConfirmationDialog(notificationType).showAlert(null,
        message,
        positiveButtonText,
        negativeButtonText,
        new AlertInterface.AlertHandler() {
          @Override
          public void alertPositiveClick() {
            // A positive click maps to confirmed and a negative click to canceled, and nothing
            // else is forwarded.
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
