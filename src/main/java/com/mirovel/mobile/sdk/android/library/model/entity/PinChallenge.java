/*
 * Gson-mapped PIN challenge with a nested PinPolicy, key material, and an attempt limit with its
 * time to live.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

public final class PinChallenge {
  @SerializedName("pin_policy")
  private PinPolicy pinPolicy;

  @SerializedName("identifier")
  private String identifier;

  @SerializedName("name")
  private String name;

  @SerializedName("client_id")
  private String clientId;

  @SerializedName("public_key")
  private String publicKey;

  @SerializedName("random")
  private String random;

  /**
   * A primitive int, so when the key is missing this reads 0, which makes hasRemainingAttempts
   * return false.
   */
  @SerializedName("max_allowed_attempts")
  private int maxAllowedAttempts;

  @SerializedName("time_to_live")
  private int timeToLive;

  public final PinPolicy getPinPolicy() {
    return pinPolicy;
  }

  public final String getIdentifier() {
    return identifier;
  }

  public final int getMaxAllowedAttempts() {
    return maxAllowedAttempts;
  }

  public final String getName() {
    return name;
  }

  /**
   * True only for a positive count; for example 1 gives true, while 0 or any negative value gives
   * false.
   */
  public final boolean hasRemainingAttempts() {
    return maxAllowedAttempts > 0;
  }

  public final String getPublicKey() {
    return publicKey;
  }
}
