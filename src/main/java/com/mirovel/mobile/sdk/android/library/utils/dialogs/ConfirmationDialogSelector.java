/*
 * Chooses the AlertInterface to show for a given identifier string and receives the Android
 * Context it needs.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

public interface ConfirmationDialogSelector {
  public AlertInterface selectConfirmationDialog(String identifier);
  public void setContext(Context context);
}
