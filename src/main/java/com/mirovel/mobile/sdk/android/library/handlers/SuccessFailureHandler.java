package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Generic callback with one success and one failure outcome.
 */
public interface SuccessFailureHandler {
  void onSuccess();

  void onFailure();
}
