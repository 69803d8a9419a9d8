/*
 * Callbacks that tell the user why a proposed PIN was rejected, one callback for each rule.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

public interface MirovelPinValidationDialog {

  public void pinShouldNotBeASequence();

  public void pinShouldNotUseSimilarDigits(int maxSimilarDigits);

  public void pinTooShort();

  public void pinBlackListed();
}
