/*
 * Forwards token request errors to an authorization handler, each to its counterpart.
 * requestSuccess and requestErrorNotAuthenticated are not implemented, so concrete subclasses must
 * supply them.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public abstract class TokenRequestAuthorizationAdapter implements MirovelTokenRequestHandler {

  private final MirovelAuthorizationHandler authorizationHandler;

  public TokenRequestAuthorizationAdapter(MirovelAuthorizationHandler authorizationHandler) {

    this.authorizationHandler = authorizationHandler;
  }

  @Override
  public void requestError() {
    authorizationHandler.authorizationError();
  }

  @Override
  public void requestErrorInvalidRequest() {
    authorizationHandler.authorizationErrorInvalidRequest();
  }

  @Override
  public void requestErrorInvalidGrant(int remainingAttempts) {
    // The remaining attempt count passes through unchanged.
    authorizationHandler.authorizationErrorInvalidGrant(remainingAttempts);
  }

  @Override
  public void requestErrorTooManyPinFailures() {
    authorizationHandler.authorizationErrorTooManyPinFailures();
  }

  @Override
  public void requestErrorUnauthorizedClient() {
    // Reported as authorizationErrorNotAuthorized, the only error whose name changes in
    // translation.
    authorizationHandler.authorizationErrorNotAuthorized();
  }

  @Override
  public void requestErrorInvalidScope() {
    authorizationHandler.authorizationErrorInvalidScope();
  }

  @Override
  public void requestErrorInvalidGrantType() {
    authorizationHandler.authorizationErrorInvalidGrantType();
  }
}
