/*
 * Chooses the alert implementation for a confirmation type string: "authenticate_push" and
 * "authorize_push" get their own dialogs, and any other value, including null, falls back to the
 * helpers ConfirmationDialog.
 */
package iak.mobile.dialogs;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationDialogSelector;

/**
 * Bootstrap Alert call.
 *
 */
public class ConfirmationDialog implements ConfirmationDialogSelector {
    private Context mContext;

    public ConfirmationDialog(final Context context) {
        mContext = context;
    }

    public AlertInterface selectConfirmationDialog(final String confirmationType) {
        // Calling equals on the literal lets a null type reach the fallback instead of throwing.
        if ("authenticate_push".equals(confirmationType)) {
            return new AuthenticateConfirmationDialog(mContext);
        } else if ("authorize_push".equals(confirmationType)) {
            return new AuthorizeConfirmationDialog(mContext);
        } else {
            return new iak.mobile.helpers.ConfirmationDialog(mContext);
        }
    }

    /**
     * Affects only dialogs created afterwards; dialogs already returned keep the context they were
     * built with.
     */
    public void setContext(final Context context) {
        mContext = context;
    }
}
