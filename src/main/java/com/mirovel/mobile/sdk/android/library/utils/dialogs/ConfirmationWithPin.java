/*
 * Contract for a confirmation dialog that also asks for a PIN, shown together with the current
 * attempt count and the maximum allowed.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

public interface ConfirmationWithPin {
  public void showConfirmation(String title, String message, int attemptCount, int maxAttempts, ConfirmationWithPinHandler handler);
  public void setContext(Context context);

  public interface ConfirmationWithPinHandler {
    /**
     * The PIN arrives as a char array rather than a String.
     */
    void confirmationPositiveClick(char[] pin);
    void confirmationNegativeClick();
  }
}
