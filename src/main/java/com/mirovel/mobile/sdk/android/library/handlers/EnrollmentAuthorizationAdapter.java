/*
 * Turns authorization outcomes into enrollment callbacks. Every error kind, including a client
 * config failure, collapses to enrollmentAuthenticationError. Exceptions pass through to
 * enrollmentException with the original exception. authorizationSuccess is the only interface
 * method left unimplemented, so each concrete subclass must supply it.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public abstract class EnrollmentAuthorizationAdapter implements MirovelAuthorizationHandler {

  /**
   * Package-private, so only subclasses in this package can reach the wrapped handler directly.
   */
  final MirovelMobileAuthEnrollmentHandler enrollmentHandler;

  public EnrollmentAuthorizationAdapter(MirovelMobileAuthEnrollmentHandler enrollmentHandler) {
    this.enrollmentHandler = enrollmentHandler;
  }

  @Override
  public void authorizationError() {
    // Generic and specific failures are indistinguishable to the enrollment handler, since all
    // arrive through the same callback.
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationException(Exception exception) {
    enrollmentHandler.enrollmentException(exception);
  }

  @Override
  public void authorizationErrorInvalidRequest() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorClientRegistrationFailed() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorInvalidState() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorInvalidGrant(int remainingAttempts) {
    // The remaining attempt count is dropped, so enrollment callers cannot tell a rejected
    // credential from other failures.
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorNotAuthenticated() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorInvalidScope() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorNotAuthorized() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorInvalidGrantType() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationErrorTooManyPinFailures() {
    enrollmentHandler.enrollmentAuthenticationError();
  }

  @Override
  public void authorizationClientConfigFailed() {
    enrollmentHandler.enrollmentAuthenticationError();
  }
}
