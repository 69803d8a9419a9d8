/*
 * Dialog contract for asking the user for the current PIN and reporting it through the handler.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;

public interface MirovelCurrentPinDialog {
  public void getCurrentPin(MirovelPinProvidedHandler mirovelPinProvidedHandler);
}
