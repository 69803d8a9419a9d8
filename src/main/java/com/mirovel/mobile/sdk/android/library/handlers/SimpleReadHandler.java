package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Callback for a read that either completes or fails with an exception.
 */
public interface SimpleReadHandler {
  void readException(Exception exception);

  void readSuccess();
}
