/*
 * Contract for showing a typed confirmation message and reporting confirm or cancel.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

public interface ConfirmationDialog {
  void showDialog(String message, String messageType, ConfirmationDialogHandler handler);

  public interface ConfirmationDialogHandler {
    void confirmed();
    void canceled();
  }
}
