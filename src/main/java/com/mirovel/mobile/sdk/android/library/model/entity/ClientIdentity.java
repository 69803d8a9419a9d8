package com.mirovel.mobile.sdk.android.library.model.entity;

public final class ClientIdentity {

  private final String clientId;
  private final String userId;
  private final String deviceId;

  public ClientIdentity(String clientId, String userId, String deviceId) {
    this.clientId = clientId;
    this.userId = userId;
    this.deviceId = deviceId;
  }

  public final String getClientId() {
    return clientId;
  }

  public final String getUserId() {
    return userId;
  }

  public final String getDeviceId() {
    return deviceId;
  }
}
