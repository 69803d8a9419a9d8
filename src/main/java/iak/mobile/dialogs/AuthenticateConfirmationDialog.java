/*
 * Confirmation dialog for the "authenticate_push" type that keeps the base showAlert flow
 * unchanged and only chooses AuthenticationAlertActivity as the screen to launch.
 */
package iak.mobile.dialogs;

import android.content.Context;

import iak.mobile.activities.dialogActivites.AuthenticationAlertActivity;
import iak.mobile.helpers.BaseAlertActivity;

public class AuthenticateConfirmationDialog extends BaseConfirmationDialog {

	public AuthenticateConfirmationDialog(Context context) {
		super(context);
	}

	@Override
	protected Class<? extends BaseAlertActivity> getAlertActivityClass() {
		return AuthenticationAlertActivity.class;
	}
}
