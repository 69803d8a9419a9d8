/*
 * Adapts authorization outcomes for a resource call. Every failure, whatever its kind, is reported
 * through the wrapped handler's single resourceCallErrorAuthenticationFailed callback, so the
 * resource handler learns only that authentication failed. Success triggers no callback at all.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public class ResourceAuthorizationHandler<T extends MirovelErrorResourceHandler> implements MirovelAuthorizationHandler {

  private final T resourceHandler;

  public ResourceAuthorizationHandler(T resourceHandler) {
    this.resourceHandler = resourceHandler;
  }

  /**
   * The wrapped handler hears nothing from this class when authorization works.
   */
  @Override
  public void authorizationSuccess() {

  }

  @Override
  public void authorizationError() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationException(Exception exception) {
    // The exception itself is discarded; only the failure is signalled.
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorInvalidRequest() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorClientRegistrationFailed() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorInvalidState() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorInvalidGrant(int remainingAttempts) {
    // The remaining attempt count is dropped.
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorNotAuthenticated() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorInvalidScope() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorNotAuthorized() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorInvalidGrantType() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationErrorTooManyPinFailures() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void authorizationClientConfigFailed() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }
}
