/*
 * Callback reporting whether client configuration succeeded or failed, without detail.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface ClientConfigHandler {
  void clientConfigSuccess();

  void clientConfigError();
}
