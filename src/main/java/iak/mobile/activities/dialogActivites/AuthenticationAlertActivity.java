/*
 * Alert screen built on BaseAlertActivity. It supplies the authentication layout, binds the views,
 * and fills the text from the "message" intent extra. Button results go to the handler held by
 * AuthenticateConfirmationDialog. The image view is looked up but never changed here, so it shows
 * whatever the layout defines.
 */
package iak.mobile.activities.dialogActivites;

import android.widget.ImageView;
import android.widget.TextView;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;

import iak.icmobile.R;
import iak.mobile.dialogs.AuthenticateConfirmationDialog;
import iak.mobile.helpers.BaseAlertActivity;

/**
 * Alert dialog activity responsible for displaying custom alert dialogs. It's custom alert dialog can display a alert image.
 */
public class AuthenticationAlertActivity extends BaseAlertActivity {

    private TextView mTitleText;
    private ImageView mAlertImage;

    @Override
    protected int getContentView() {
        return R.layout.alert_authentication;
    }

    @Override
    protected void setupViews() {
        mAlertImage = (ImageView) findViewById(R.id.alertImage);
        // The field named mTitleText is bound to the alertText view. It receives the message, not
        // a title.
        mTitleText = (TextView) findViewById(R.id.alertText);
    }

    @Override
    protected void populate() {
        mTitleText.setText(getIntent().getStringExtra("message"));
    }

    @Override
    protected AlertInterface.AlertHandler getAlertHandler() {
        return AuthenticateConfirmationDialog.getHandler();
    }
}
