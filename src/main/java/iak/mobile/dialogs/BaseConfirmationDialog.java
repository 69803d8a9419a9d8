/*
 * Shared alert flow for the confirmation dialogs. showAlert stores the callback in a static field
 * and builds an intent for the subclass's activity with the message, title and button labels. It
 * then lets the subclass adjust those extras and starts the activity in a new task. The launched
 * activity reads the callback back through the static getHandler.
 */
package iak.mobile.dialogs;

import android.content.Context;
import android.content.Intent;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;

import iak.mobile.helpers.BaseAlertActivity;

public abstract class BaseConfirmationDialog implements AlertInterface {
	private static AlertHandler handler;
	protected Context context;

	protected abstract Class<? extends BaseAlertActivity> getAlertActivityClass();

	public static AlertHandler getHandler() {
		return handler;
	}

	public BaseConfirmationDialog(Context context) {
		this.context = context;
	}

	@Override
	public void showAlert(String title, String message, String positiveButtonTitle, String negativeButtonTitle, AlertHandler handler) {
		// This writes the static field, so the alert shown last sets the handler for every
		// instance.
		this.handler = handler;
		final Intent intent = new Intent(context, getAlertActivityClass());

		intent.putExtra("message", message);
		intent.putExtra("title", title);
		intent.putExtra("positiveButtonTitle", positiveButtonTitle);
		intent.putExtra("negativeButtonTitle", negativeButtonTitle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Runs after the defaults are set so subclass overrides can replace them.
		populateExtras(intent);
		context.startActivity(intent);
	}

	protected void populateExtras(final Intent intent) {}
}
