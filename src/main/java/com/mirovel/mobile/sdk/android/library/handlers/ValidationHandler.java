package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Callback for a validation outcome: success, error, or a detected loop.
 */
public interface ValidationHandler {

  void validationLoopDetected();

  void validationError();

  void validationSuccess();

}
