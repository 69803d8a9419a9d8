/*
 * Drives PIN creation through PinDialogActivity, which reads the active handler from the static
 * getHandler. createPin switches the activity into create mode and shows it. When the deploy
 * configuration asks for confirmation, it installs a wrapper handler that validates the first PIN
 * with the Mirovel client, stores it and asks again. The wrapper forwards to the SDK's handler
 * only when both entries match. The validation callbacks show a message by relaunching the
 * activity.
 */
package iak.mobile.helpers;

import android.content.Context;
import android.content.Intent;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCreatePinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

import iak.icmobile.R;
import iak.mobile.activities.dialogActivites.PinDialogActivity;
import iak.mobile.onegini.NssOneginiConfigurationDeploy;

import java.util.Arrays;

/**
 * Lets the user create a new pin and, when configured, confirm it a second time.
 */
public class MirovelCreatePin implements MirovelCreatePinDialog, MirovelPinValidationDialog {
	/**
	 * Static so the activity can reach it, and replaced on each createPin call.
	 */
	private static MirovelPinProvidedHandler mirovelPinProvidedHandler;
	private char[] pin;
	private Context context;

	public static MirovelPinProvidedHandler getHandler() {
		return mirovelPinProvidedHandler;
	}

	private char[] getPin() {
		return pin;
	}

	private void setPin(char[] pin) {
		this.pin = pin;
	}

	/**
	 * True between an accepted first entry and the second entry, while pin holds the first entry.
	 */
	private boolean isPinVerificationCall() {
		return pin != null;
	}

	public MirovelCreatePin(Context context) {
		this.context = context;
	}

	private void notifyActivity(String message) {
		final Intent intent = new Intent(context, PinDialogActivity.class);
		intent.putExtra("message", message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void createPin(MirovelPinProvidedHandler mirovelPinProvidedHandler) {

		// indicate that the PinDialogActivity will now also be used for
		// creating a new pin
		PinDialogActivity.setCreatePinFlow(true);

		notifyActivity(context.getString(R.string.choose_pin_text));

		if (NssOneginiConfigurationDeploy.getInstance().shouldConfirmNewPin()) {

			this.mirovelPinProvidedHandler = new MirovelPinWithConfirmationHandler() {
				@Override
				public void onPinProvided(char[] pin) {
					if(isPinVerificationCall()) {
						verifiedPinProvided(pin);
					} else {

						final MirovelClient mirovelClient = MirovelClient.getInstance();
						// This object is passed as the validation dialog, so a rejected PIN goes
						// to one of the pin* methods below. pin then stays null, and the next
						// entry counts as a new first entry.
						if (mirovelClient.isPinValid(pin, MirovelCreatePin.this)) {
							setPin(pin);
							notifyActivity(context.getString(R.string.verify_pin_text));
						}
					}
				}

				@Override
				public void verifiedPinProvided(char[] pin) {
					// Arrays.equals compares contents, so entries 1234 and 1243 differ and the
					// user is sent back to choose a PIN again.
					final boolean pinsEqual = Arrays.equals(getPin(), pin);
					// reset first pin for new TX
					setPin(null);

					if(pinsEqual) {
						// mirovelPinProvidedHandler comes from the enclosing method
						mirovelPinProvidedHandler.onPinProvided(pin);
					} else {
						// PIN provided is not verified
						notifyActivity("Pin was niet hetzelfde, kies pin");

					}
				}
			};
		} else {
			// Without confirmation, the SDK's handler receives the entered PIN directly.
			this.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
		}
	}

	@Override
	public void pinBlackListed() {
		notifyActivity("Pin op de zwarte lijst");
	}

	@Override
	public void pinShouldNotBeASequence() {
		notifyActivity("Pin moet een opeenvolging niet");
	}

	@Override
	public void pinShouldNotUseSimilarDigits(int maximumSimilar) {
		notifyActivity("Te veel gelijkaardige cijfers. The max is "+maximumSimilar);

	}

	@Override
	public void pinTooShort() {
		notifyActivity("Pin was te kort, probeer het opnieuw");
	}

	private interface MirovelPinWithConfirmationHandler extends MirovelPinProvidedHandler {
		void verifiedPinProvided(char[] pin);
	}
}
