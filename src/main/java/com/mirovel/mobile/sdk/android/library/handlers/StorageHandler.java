package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Callback reporting whether a storage operation succeeded or failed.
 */
public interface StorageHandler {
  void storageSuccess();

  void storageError();
}
