package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Generic callback reporting success or failure of a request.
 */
public interface RequestHandler {
  void requestSuccess();

  void requestError();

}
