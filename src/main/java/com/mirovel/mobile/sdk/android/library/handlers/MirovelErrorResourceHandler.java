/*
 * Error callbacks for a resource call, plus a retry flag that token request handling reads and
 * sets across failures.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface MirovelErrorResourceHandler {

  void setRetry(boolean retry);

  boolean isRetry();

  void resourceCallError();

  void getScopeError();

  void getInvalidGrantType();

  void resourceCallBadRequest();

  void getUnauthorizedClient();

  void resourceCallErrorAuthenticationFailed();
}
