/*
 * Receives each outcome of an authorization attempt: one success callback, a generic error, an
 * exception, and specific error kinds. Adapters in this package implement it to forward these
 * outcomes to other handler types.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface MirovelAuthorizationHandler {
  void authorizationSuccess();

  void authorizationError();

  void authorizationException(Exception exception);

  void authorizationErrorInvalidRequest();

  void authorizationErrorClientRegistrationFailed();

  void authorizationErrorInvalidState();

  void authorizationErrorInvalidGrant(int remainingAttempts);

  void authorizationErrorTooManyPinFailures();

  void authorizationErrorNotAuthenticated();

  void authorizationErrorInvalidScope();

  void authorizationErrorNotAuthorized();

  void authorizationErrorInvalidGrantType();

  void authorizationClientConfigFailed();

}
