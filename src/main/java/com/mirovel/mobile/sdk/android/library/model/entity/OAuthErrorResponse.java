/*
 * Gson-mapped OAuth error body; only the error field has a getter, while the description is parsed
 * and kept.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

public class OAuthErrorResponse {

  @SerializedName("error")
  private String error;

  @SerializedName("error_description")
  private String errorDescription;

  public final String getError() {
    return error;
  }
}
