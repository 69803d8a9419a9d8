/*
 * Callback invoked with a Uri to open.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

import android.net.Uri;

public interface MirovelURLHandler {
  void onOpenURL(Uri uri);
}
