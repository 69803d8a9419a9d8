/*
 * Translates authorization outcomes into PIN change callbacks. Success becomes pinChanged, an
 * exception passes through unchanged, an invalid grant becomes invalidCurrentPin, and every other
 * error kind becomes pinChangeError. The class and each method are final, so this mapping cannot
 * be altered by subclassing.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public final class PinChangeAuthorizationAdapter implements MirovelAuthorizationHandler {

  private final MirovelChangePinHandler changePinHandler;

  public PinChangeAuthorizationAdapter(MirovelChangePinHandler changePinHandler) {
    this.changePinHandler = changePinHandler;
  }

  @Override
  public final void authorizationSuccess() {
    changePinHandler.pinChanged();
  }

  @Override
  public final void authorizationError() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationException(Exception exception) {
    changePinHandler.pinChangeException(exception);
  }

  @Override
  public final void authorizationErrorInvalidRequest() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationErrorClientRegistrationFailed() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationErrorInvalidState() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationErrorInvalidGrant(int remainingAttempts) {
    // An invalid grant is reported as a wrong current PIN; the remaining attempt count is not
    // forwarded.
    changePinHandler.invalidCurrentPin();
  }

  @Override
  public final void authorizationErrorNotAuthenticated() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationErrorInvalidScope() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationErrorNotAuthorized() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationErrorInvalidGrantType() {
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationErrorTooManyPinFailures() {
    // Too many PIN failures is not distinguished from other errors and reaches the caller only as
    // pinChangeError.
    changePinHandler.pinChangeError();
  }

  @Override
  public final void authorizationClientConfigFailed() {
    changePinHandler.pinChangeError();
  }
}
