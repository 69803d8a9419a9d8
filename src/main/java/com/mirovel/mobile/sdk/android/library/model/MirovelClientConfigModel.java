package com.mirovel.mobile.sdk.android.library.model;

/**
 * Settings of the app using the SDK: servers, app identity and PIN rules.
 */
public interface MirovelClientConfigModel {
  String getBaseUrl();

  String getResourceBaseUrl();

  String getAppIdentifier();

  String getAppPlatform();

  String getAppVersion();

  String getAppScheme();

  String getAppSecret();

  String getDeviceName();

  int getMaxPinFailures();

  boolean shouldGetIdToken();
}
