package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Callback for a read that yields a string result or an exception.
 */
public interface ReadResultHandler {
  void readException(Exception exception);
  void readSuccess(String result);
}
