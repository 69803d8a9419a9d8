package com.mirovel.mobile.sdk.android.library.model;

import com.mirovel.mobile.sdk.android.library.handlers.ReadResultHandler;
import com.mirovel.mobile.sdk.android.library.handlers.SimpleReadHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.TokenResponse;

final class RefreshTokenReadHandler implements ReadResultHandler {
	final UserAuthManager userAuthManager;
	final SimpleReadHandler readHandler;

	RefreshTokenReadHandler(UserAuthManager userAuthManager, SimpleReadHandler readHandler) {
		this.userAuthManager = userAuthManager;
		this.readHandler = readHandler;
	}

	@Override
	public void readSuccess(String refreshToken) {
		userAuthManager.accessToken = new TokenResponse(null, null, refreshToken, 0);
		readHandler.readSuccess();
	}

	@Override
	public void readException(Exception ex) {
		readHandler.readException(ex);
	}
}
