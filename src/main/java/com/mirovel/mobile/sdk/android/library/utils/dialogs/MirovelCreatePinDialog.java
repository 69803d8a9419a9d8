/*
 * PIN-creation dialog that adds a createPin entry point to the validation error callbacks; the
 * chosen PIN is reported through the handler.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;

public interface MirovelCreatePinDialog extends MirovelPinValidationDialog {

  public void createPin(MirovelPinProvidedHandler createPinDialogHandler);
}
