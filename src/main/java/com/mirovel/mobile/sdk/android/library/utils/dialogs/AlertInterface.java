/*
 * Callback contract for showing a titled alert with two buttons and reporting which button was
 * clicked.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

public interface AlertInterface {
  public void showAlert(String title, String message,String posBtnText, String negBtnText, AlertHandler handler);

  public static interface AlertHandler {
    void alertPositiveClick();
    void alertNegativeClick();
  }
}
