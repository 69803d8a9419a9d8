/*
 * Fallback confirmation dialog for unrecognised push types; it keeps the base showAlert behaviour
 * and only launches NotificationAlertActivity.
 */
package iak.mobile.helpers;

import android.content.Context;

import iak.mobile.activities.dialogActivites.NotificationAlertActivity;
import iak.mobile.dialogs.BaseConfirmationDialog;

/**
 * Bootstrap Alert call.
 *
 */
public class ConfirmationDialog extends BaseConfirmationDialog {

	public ConfirmationDialog(Context context) {
        super(context);
    }

    @Override
    protected Class<? extends BaseAlertActivity> getAlertActivityClass() {
        return NotificationAlertActivity.class;
    }
}
