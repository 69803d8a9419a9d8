/*
 * Callback that receives a Uri with which to start authorization.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

import android.net.Uri;

public interface AuthorizationInitHandler {
  void initAuthorization(Uri uri);
}
