/*
 * Callback for a PIN confirmation step that either yields the PIN or is canceled.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface PinConfirmationHandler {
  void confirmed(char[] pin);

  void canceled();
}
