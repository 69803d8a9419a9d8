/*
 * Checks a candidate PIN against length and an optional policy, reporting the first failed rule to
 * a validation dialog and returning false. Checks run in order: length, sequences, repeated
 * digits, blacklist; a null policy skips every policy check.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

import com.mirovel.mobile.sdk.android.library.model.entity.PinPolicy;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

public final class PinValidator {
  private PinPolicy pinPolicy;

  public PinValidator(PinPolicy pinPolicy) {
    this.pinPolicy = pinPolicy;
  }

  public final boolean validate(char[] pin, MirovelPinValidationDialog onPinValidationListener) {
    // An empty PIN fails without calling the listener.
    if (pin.length == 0) {
      return false;
    }
    if (pin.length < 5) {
      onPinValidationListener.pinTooShort();
      return false;
    }

    if (pinPolicy == null) {
      return true;
    }

    // Rejects PINs whose digits step by one constant nonzero difference of at most 2, e.g. 13579
    // (step -2 each pair) or 54321; 12468 passes because its step changes from -1 to -2. A
    // non-digit makes the PIN not a sequence.
    if (!pinPolicy.isSequencesAllowed()) {
      //check to avoid incremental
      int diff = 0;
      boolean sequence = true;
      for (int i = 0; i < pin.length - 1; i++) {
        int numericValue = Character.getNumericValue(pin[i]);
        if (numericValue < 0 || numericValue > 9) {
          sequence = false;
          break;
        }
        int nextNumericValue = Character.getNumericValue(pin[i + 1]);
        if (nextNumericValue < 0 || numericValue > 9 || numericValue - nextNumericValue > 2 || numericValue - nextNumericValue < -2
            || numericValue - nextNumericValue
                   == 0) {
          sequence = false;
          break;
        }
        // A diff of 0 marks the step as unset; this works because a zero step has already broken
        // out above.
        if (diff == 0) {
          diff = numericValue - nextNumericValue;
        }
        else if (diff != numericValue - nextNumericValue) {
          sequence = false;
          break;
        }
      }
      if (sequence) {
        onPinValidationListener.pinShouldNotBeASequence();
        return false;
      }
    }

    // Runs only when the limit is below 5; e.g. with limit 2, 11213 fails at the third 1. Counting
    // stops at the first non-digit, so later characters are ignored.
    if (pinPolicy.getMaxSimilarDigits() < 5) {
      //check to avoid too similar digits
      int[] digitsCount = new int[10];
      boolean manySimilarDigits = false;
      for (char pinChar : pin) {
        int numericValue = Character.getNumericValue(pinChar);
        if (numericValue < 0 || numericValue > 9) {
          break;
        }
        digitsCount[numericValue] += 1;
        if (digitsCount[numericValue] > pinPolicy.getMaxSimilarDigits()) {
          manySimilarDigits = true;
          break;
        }
      }
      if (manySimilarDigits) {
        onPinValidationListener.pinShouldNotUseSimilarDigits(pinPolicy.getMaxSimilarDigits());
        return false;
      }
    }

    if (pinPolicy.getBlackList().size() > 0) {
      boolean blacklisted = false;
      for (String item : pinPolicy.getBlackList()) {
        // An entry matches only on equal length and equal characters at every position.
        if (item.length() == pin.length) {
          int i;
          for (i = 0; i < pin.length; i++) {
            if (item.charAt(i) != pin[i]) {
              break;
            }
          }
          if (i == pin.length) {
            blacklisted = true;
            break;
          }
        }
      }
      if (blacklisted) {
        onPinValidationListener.pinBlackListed();
        return false;
      }
    }
    return true;

  }

  /**
   * Leaves the policy null, so validate applies only the length checks.
   */
  public PinValidator() {
  }

  /**
   * Joins with single spaces, e.g. {a, b} gives "a b"; a separator is added only once the output
   * is non-empty, so leading empty strings add none.
   */
  public static String join(String[] toJoin) {
    StringBuilder result = new StringBuilder();
    for (String string : toJoin) {
      if (result.length() > 0) {
        result.append(' ');
      }
      result.append(string);
    }
    return result.toString();
  }

}
