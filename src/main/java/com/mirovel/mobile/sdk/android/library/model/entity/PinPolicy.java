/*
 * Gson-mapped PIN policy: an identifier, a challenge, a time reference, a blacklist, a
 * similar-digit limit and a sequence flag, all read through getters.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PinPolicy {

  @SerializedName("identifier")
  private String identifier;

  @SerializedName("name")
  private String name;

  @SerializedName("challenge")
  private String challenge;

  /**
   * Boxed Long, so a missing key yields null, not 0; callers must check for null before unboxing.
   */
  @SerializedName("timereference")
  private Long timeReference;

  @SerializedName("black_list")
  private List<String> blackList;

  /**
   * Boxed Integer, null when absent, so callers can tell "no limit given" apart from 0.
   */
  @SerializedName("max_similar_digits")
  private Integer maxSimilarDigits;

  /**
   * A primitive boolean, so a missing key means sequences are not allowed.
   */
  @SerializedName("sequences_allowed")
  private boolean sequencesAllowed;

  public final String getIdentifier() {
    return identifier;
  }

  public final String getChallenge() {
    return challenge;
  }

  public final Long getTimeReference() {
    return timeReference;
  }

  public final List<String> getBlackList() {
    return blackList;
  }

  public final Integer getMaxSimilarDigits() {
    return maxSimilarDigits;
  }

  public final boolean isSequencesAllowed() {
    return sequencesAllowed;
  }
}
