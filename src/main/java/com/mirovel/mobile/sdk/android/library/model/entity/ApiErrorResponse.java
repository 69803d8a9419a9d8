/*
 * Gson-mapped API error body; its error code has a getter, and the parsed error description has
 * none.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

public class ApiErrorResponse {

  @SerializedName("error_code")
  private String errorCode;

  @SerializedName("error_description")
  private String errorDescription;

  public final String getErrorCode() {
    return errorCode;
  }
}
