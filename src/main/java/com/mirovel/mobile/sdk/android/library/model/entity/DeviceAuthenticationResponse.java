/*
 * Gson-mapped device authentication payload with an identifier, a response, and the device name
 * and id, all set at construction and serialised under the keys shown.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

public final class DeviceAuthenticationResponse {

  @SerializedName("identifier")
  private String identifier;

  @SerializedName("response")
  private String response;

  @SerializedName("device_name")
  private String deviceName;

  @SerializedName("device_id")
  private String deviceId;

  /**
   * The signedResponse argument is stored in the response field, so it is written under the
   * "response" key.
   */
  public DeviceAuthenticationResponse(String identifier, String signedResponse, String deviceName, String deviceId) {
    this.identifier = identifier;
    this.response = signedResponse;
    this.deviceName = deviceName;
    this.deviceId = deviceId;
  }

  public final String getIdentifier() {
    return identifier;
  }

  public final String getResponse() {
    return response;
  }

  public final String getDeviceName() {
    return deviceName;
  }

  public final String getDeviceId() {
    return deviceId;
  }
}
