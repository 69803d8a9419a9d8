/*
 * Creates the shared MirovelClient lazily: the first call builds it from the deploy configuration
 * and attaches the PIN-creation, current-PIN, confirmation and PIN-confirmation dialogs, and later
 * calls return the instance the SDK already holds.
 */
package iak.mobile.onegini;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.MirovelClient;

import iak.mobile.dialogs.AcceptWithPinDialog;
import iak.mobile.dialogs.ConfirmationDialog;
import iak.mobile.helpers.MirovelCreatePin;
import iak.mobile.helpers.MirovelCurrentPin;

public class OneginiUtils {

    /**
     * Returns the Mirovel client, set up with the app's configuration and dialogs on first use
     */
    public static MirovelClient getMirovelClient(Context context) {
        MirovelClient client = MirovelClient.getInstance();
        // Setup runs only when getInstance returns null, so the dialogs are bound to the first
        // caller's context and the contexts of later callers are ignored.
        if (client == null) {
            client = MirovelClient.setupInstance(
                    context,
                    NssOneginiConfigurationDeploy
                            .getInstance());

            client.setCreatePinDialog(new MirovelCreatePin(context));
            client.setCurrentPinDialog(new MirovelCurrentPin(context));
            client.setConfirmationDialogSelector(new ConfirmationDialog(context));
            client.setConfirmationWithPinDialog(new AcceptWithPinDialog(context));
        }
        return client;
    }
}
