/*
 * Alert screen built on BaseAlertActivity that shows an optional title and an optional message,
 * both taken from intent extras. Button results go to AuthorizeConfirmationDialog's handler.
 */
package iak.mobile.activities.dialogActivites;

import android.view.View;
import android.widget.TextView;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;

import iak.icmobile.R;
import iak.mobile.dialogs.AuthorizeConfirmationDialog;
import iak.mobile.helpers.BaseAlertActivity;

/**
 * Alert dialog activity responsible for displaying custom alert dialogs with an optional title and message.
 */
public class AuthorizeAlertActivity extends BaseAlertActivity {

    private TextView mTitleText;
    private TextView mAlertText;

    @Override
    protected int getContentView() {
        return R.layout.alert_authorize;
    }

    @Override
    protected void setupViews() {
        mTitleText = (TextView) findViewById(R.id.titleText);
        mAlertText = (TextView) findViewById(R.id.alertText);
    }

    @Override
    protected void populate() {
        String message = getIntent().getStringExtra("message");
        // A missing "message" extra hides the message view entirely with GONE rather than showing
        // empty text, so the layout collapses around it.
        if (message == null) {
            mAlertText.setVisibility(View.GONE);
        } else {
            mAlertText.setText(message);
        }
        String title = getIntent().getStringExtra("title");
        // The title follows the same rule: if no "title" extra was passed, its view is removed
        // from the layout. A caller may pass only one of the two extras.
        if (title == null) {
            mTitleText.setVisibility(View.GONE);
        } else {
            mTitleText.setText(title);
        }
    }

    @Override
    protected AlertInterface.AlertHandler getAlertHandler() {
        return AuthorizeConfirmationDialog.getHandler();
    }
}
