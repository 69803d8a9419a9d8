/*
 * Confirmation dialog that launches AuthorizeAlertActivity and uses populateExtras to replace the
 * caller's title and button labels with localized strings.
 */
package iak.mobile.dialogs;

import android.content.Context;
import android.content.Intent;

import iak.icmobile.R;
import iak.mobile.activities.dialogActivites.AuthorizeAlertActivity;
import iak.mobile.helpers.BaseAlertActivity;

public class AuthorizeConfirmationDialog extends BaseConfirmationDialog {
	public AuthorizeConfirmationDialog(Context context) {
		super(context);
	}

	@Override
	protected Class<? extends BaseAlertActivity> getAlertActivityClass() {
		return AuthorizeAlertActivity.class;
	}

	@Override
	protected void populateExtras(Intent intent) {
		intent.putExtra("title", context.getString(R.string.authorization_title));
		intent.putExtra("positiveButtonTitle", context.getString(R.string.yes_button));
		intent.putExtra("negativeButtonTitle", context.getString(R.string.no_button));
	}
}
