package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Callback reporting whether registration succeeded or failed, without detail.
 */
public interface RegistrationHandler {
  void registrationSuccess();

  void registrationError();

}
