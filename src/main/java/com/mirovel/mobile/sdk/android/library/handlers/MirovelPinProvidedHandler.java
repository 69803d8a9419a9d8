/*
 * Callback receiving a PIN entered by the user as a char array.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface MirovelPinProvidedHandler {
  void onPinProvided(char[] pin);
}
