/*
 * Callbacks reporting a PIN change's outcome, including a rejected current PIN.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface MirovelChangePinHandler {
  void pinChanged();

  void pinChangeError();

  void pinChangeException(Exception ex);

  void invalidCurrentPin();
}
