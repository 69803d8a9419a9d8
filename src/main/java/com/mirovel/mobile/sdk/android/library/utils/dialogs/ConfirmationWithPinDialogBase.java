/*
 * Adapts a ConfirmationWithPin dialog to a PinConfirmationHandler. It wraps the handler in a
 * ConfirmationWithPinHandler, so a positive click forwards the entered PIN to confirmed and a
 * negative click calls canceled.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.handlers.PinConfirmationHandler;

public class ConfirmationWithPinDialogBase {
  /**
   * Must be set through setConfirmationWithPinDialog before showDialog or setContext, which use it
   * without a null check.
   */
  private ConfirmationWithPin confirmationDialog;
  public void setConfirmationWithPinDialog(ConfirmationWithPin confirmationWithPinDialog) {
    this.confirmationDialog = confirmationWithPinDialog;
  }

  public void showDialog(String message, int attemptCount, int maxAttempts, final PinConfirmationHandler confirmationDialogHandler) {
    // The title is always null; the attempt count and maximum are passed through unchanged.
    confirmationDialog.showConfirmation(null, message, attemptCount, maxAttempts, new ConfirmationWithPin.ConfirmationWithPinHandler() {
      @Override
      public void confirmationPositiveClick(char[] pin) {
        confirmationDialogHandler.confirmed(pin);
      }

      @Override
      public void confirmationNegativeClick() {
        confirmationDialogHandler.canceled();
      }
    });
  }

  public void setContext(Context context) {
    confirmationDialog.setContext(context);
  }
}
