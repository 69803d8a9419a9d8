/*
 * Callback reporting whether a revoke request succeeded or failed.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface MirovelRevokeHandler {
  void revokeSuccess();

  void revokeError();
}
