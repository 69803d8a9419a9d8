/*
 * PIN entry screen that adds two things to BasePinDialogActivity. It shows how many attempts are
 * left, and it sends the entered PIN to either the create-PIN handler or the current-PIN handler.
 */
package iak.mobile.activities.dialogActivites;

import android.util.Log;

import iak.icmobile.R;
import iak.mobile.helpers.MirovelCreatePin;
import iak.mobile.helpers.MirovelCurrentPin;
import iak.mobile.model.CommonDataModel;

public class PinDialogActivity extends BasePinDialogActivity {

    /**
     * Static and shared by every instance; it keeps its value until it is set again. Callers set
     * it before launching this activity, because callHandler reads it when the PIN is submitted.
     */
    private static boolean createPinFlow = false;

    public static void setCreatePinFlow(boolean createPinFlow) {
        PinDialogActivity.createPinFlow = createPinFlow;
    }

    @Override
    int getContentView() {
        return R.layout.pindialog;
    }

    @Override
    protected void populate() {
        super.populate();

        final int remainingAttempts = CommonDataModel.getInstance(this).getRemainingAttempts();
        // The warning appears only while attempts remain. For 2 remaining attempts, the text is
        // the wrong_pin_text string with "2" appended. A layout without the text view only logs a
        // warning.
        if (remainingAttempts > 0) {
            String wrongPinText = getString(R.string.wrong_pin_text) + remainingAttempts;
            if (wrongPinTextView == null) {
                Log.w(getComponentName().toShortString(), "wrong pin text view is missing in the layout");
            } else {
                wrongPinTextView.setText(wrongPinText);
            }
        }
    }

    @Override
    protected void callHandler(String userPin) {
        // The screenOn lock is released only if it is held, before the PIN is handed on. The
        // activity then finishes after either handler is called.
        if (screenOn.isHeld()) {
            screenOn.release();
        }
        if (createPinFlow) {
            MirovelCreatePin.getHandler().onPinProvided(userPin.toCharArray());

        } else {
            MirovelCurrentPin.getHandler().onPinProvided(userPin.toCharArray());
        }
        finish();
    }
}
