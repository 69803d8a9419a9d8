/*
 * Process-wide registry of the dialog implementations that the host app supplies. setInstance must
 * run before getInstance returns anything other than null, and each setter must run before code
 * that reads its field. The two confirmation getters return a new wrapper on every call, bound to
 * whatever selector or PIN dialog is registered at that moment.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

public class DialogProvider {
  /**
   * Stays null until setInstance is first called.
   */
  private static DialogProvider instance;

  private MirovelCreatePinDialog mirovelCreatePinDialog;
  private MirovelCurrentPinDialog mirovelCurrentPinDialog;
  private ConfirmationDialog confirmationDialog;
  private ConfirmationWithPin confirmationWithPinDialog;
  private ConfirmationDialogSelector confirmationDialogSelector;

  private DialogProvider() {
  }

  public void setMirovelCreatePinDialog(MirovelCreatePinDialog mirovelCreatePinDialog) {
    this.mirovelCreatePinDialog = mirovelCreatePinDialog;
  }

  public MirovelCreatePinDialog getMirovelCreatePinDialog() {
    return mirovelCreatePinDialog;
  }

  public void setMirovelCurrentPinDialog(MirovelCurrentPinDialog mirovelCurrentPinDialog) {
    this.mirovelCurrentPinDialog = mirovelCurrentPinDialog;
  }

  public MirovelCurrentPinDialog getMirovelCurrentPinDialog() {
    return mirovelCurrentPinDialog;
  }

  public void setConfirmationDialog(ConfirmationDialog confirmationDialog) {
    this.confirmationDialog = confirmationDialog;
  }

  /**
   * Each call builds a new ConfirmationDialogBase bound to the current selector; if no selector is
   * set yet, the wrapper holds null and fails when it is used.
   */
  public ConfirmationDialogBase getConfirmationDialog() {
    ConfirmationDialogBase confirmationDialogBase = new ConfirmationDialogBase();
    confirmationDialogBase.setConfirmationDialogSelector(confirmationDialogSelector);
    return confirmationDialogBase;
  }

  public void setConfirmationWithPinDialog(ConfirmationWithPin confirmationWithPinDialog) {
    this.confirmationWithPinDialog = confirmationWithPinDialog;
  }

  /**
   * Each call returns a new wrapper holding the current ConfirmationWithPin, which may be null if
   * none is registered.
   */
  public ConfirmationWithPinDialogBase getConfirmationWithPinDialog() {
    ConfirmationWithPinDialogBase confirmationDialog = new ConfirmationWithPinDialogBase();
    confirmationDialog.setConfirmationWithPinDialog(confirmationWithPinDialog);
    return confirmationDialog;
  }

  public ConfirmationDialogSelector getConfirmationDialogSelector() {
    return confirmationDialogSelector;
  }

  public void setConfirmationDialogSelector(ConfirmationDialogSelector confirmationDialogSelector) {
    this.confirmationDialogSelector = confirmationDialogSelector;
  }

  /**
   * Returns null until setInstance has been called.
   */
  public static DialogProvider getInstance() {
    return instance;
  }

  /**
   * Creates the instance only once; later calls keep the existing instance and its registered
   * dialogs.
   */
  public static void setInstance() {
    if (instance == null) {
      instance = new DialogProvider();
    }
  }
}
