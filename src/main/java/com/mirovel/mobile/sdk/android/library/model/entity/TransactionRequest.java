/*
 * Gson-mapped transaction request with an id, a message, a token and a nested PIN challenge.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

public class TransactionRequest {
  @SerializedName("transaction_id")
  private String transactionId;
  @SerializedName("message")
  private String message;
  @SerializedName("token")
  private String token;
  /**
   * The "type" key is parsed as a full PinChallenge object, not as a string.
   */
  @SerializedName("type")
  private PinChallenge type;

  public final String getTransactionId() {
    return transactionId;
  }

  public final String getMessage() {
    return message;
  }

  public final String getToken() {
    return token;
  }

  public final PinChallenge getType() {
    return type;
  }
}
