/*
 * Asks for the user's current PIN: it switches PinDialogActivity out of create mode, launches it
 * with a prompt, and stores the SDK's handler in a static field that the activity reads through
 * getHandler.
 */
package iak.mobile.helpers;

import android.content.Context;
import android.content.Intent;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCurrentPinDialog;

import iak.icmobile.R;
import iak.mobile.activities.dialogActivites.PinDialogActivity;

public class MirovelCurrentPin implements MirovelCurrentPinDialog {
    private static MirovelPinProvidedHandler mirovelPinProvidedHandler;
    private char[] pin;
    private Context context;

    @Override
	public void getCurrentPin(MirovelPinProvidedHandler mirovelPinProvidedHandler) {
		// the PinDialogActivity asks for the current pin here,
		// not for a new one
		PinDialogActivity.setCreatePinFlow(false);
		notifyActivity(context.getString(R.string.enter_pin_text));
		this.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
	}
    
	public static MirovelPinProvidedHandler getHandler() {
		return mirovelPinProvidedHandler;
	}

	private char[] getPin() {
		return pin;
	}

	private void setPin(char[] pin) {
		this.pin = pin;
	}
    
    public MirovelCurrentPin(Context context) {
		this.context = context;
	}
    
    /**
     * No FLAG_ACTIVITY_NEW_TASK is set here, unlike in MirovelCreatePin, so the context must be
     * able to start an activity by itself, such as an Activity.
     */
    private void notifyActivity(String message) {
		final Intent intent = new Intent(context, PinDialogActivity.class);
		intent.putExtra("message", message);
		context.startActivity(intent);
	}
}
