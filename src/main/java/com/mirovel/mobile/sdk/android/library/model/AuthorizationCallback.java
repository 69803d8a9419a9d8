/*
 * Receives the outcome of parsing the ID token in UserAuthManager.authorizeClient. Success
 * notifies the handler, then rebuilds the manager's access token; failure drops the token before
 * reporting the error.
 */
package com.mirovel.mobile.sdk.android.library.model;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelTokenRequestHandler;
import com.mirovel.mobile.sdk.android.library.handlers.SuccessFailureHandler;

final class AuthorizationCallback implements SuccessFailureHandler {
	final UserAuthManager userAuthManager;
	final MirovelTokenRequestHandler requestHandler;

	AuthorizationCallback(UserAuthManager userAuthManager, MirovelTokenRequestHandler requestHandler) {
		this.userAuthManager = userAuthManager;
		this.requestHandler = requestHandler;
	}

	@Override
	public void onSuccess() {
		requestHandler.requestSuccess();
		// Recreates the TokenResponse from its own type, access token, refresh token and expiry.
		UserAuthManager.rebuildAccessToken(userAuthManager);
	}

	@Override
	public void onFailure() {
		// Cleared first, so hasAccessToken is false once requestError runs.
		userAuthManager.accessToken = null;
		requestHandler.requestError();
	}
}
