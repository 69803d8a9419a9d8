/*
 * Receives token request outcomes; an invalid grant carries a remaining attempt count, and each
 * other error kind is a separate callback without detail.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface MirovelTokenRequestHandler {
  void requestSuccess();

  void requestError();

  void requestErrorInvalidRequest();

  void requestErrorInvalidGrant(int remainingAttempts);

  void requestErrorTooManyPinFailures();

  void requestErrorNotAuthenticated();

  void requestErrorInvalidScope();

  void requestErrorUnauthorizedClient();

  void requestErrorInvalidGrantType();



}
