/*
 * Shows a PIN confirmation by launching AcceptWithPinDialogActivity in a new task and passing the
 * title, message and attempt counts as intent extras. The callback goes into a static field so the
 * launched activity can fetch it through getHandler, and each showConfirmation call replaces the
 * callback stored before it.
 */
package iak.mobile.dialogs;

import android.content.Context;
import android.content.Intent;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;

import iak.mobile.activities.dialogActivites.AcceptWithPinDialogActivity;

/**
 * Custom Alert call.
 *
 */
public class AcceptWithPinDialog implements ConfirmationWithPin {
    protected Context context;
    /**
     * Shared by all instances, so it holds only the most recent callback; it is null until
     * showConfirmation first runs.
     */
    private static ConfirmationWithPinHandler handler;

    public AcceptWithPinDialog(Context context) {
        this.context = context;
    }

    @Override
    public void showConfirmation(final String title, final String message,
                           final int attemptCount,
                           final int maxAttemptCount,
                           final ConfirmationWithPinHandler callBack) {
        handler = callBack;
        final Intent intent = new Intent(context, AcceptWithPinDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("attemptCount", attemptCount);
        intent.putExtra("maxAllowedAttempts", maxAttemptCount);
        // Android requires this flag when the context is not an Activity, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static ConfirmationWithPinHandler getHandler() {
        return handler;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
