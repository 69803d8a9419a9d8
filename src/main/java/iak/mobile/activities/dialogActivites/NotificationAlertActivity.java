/*
 * Generic alert screen built on BaseAlertActivity. It uses the vertical alert layout, shows the
 * "message" extra, and reports button presses to the shared ConfirmationDialog handler. The image
 * view is bound but left as the layout defines it.
 */
package iak.mobile.activities.dialogActivites;

import android.widget.ImageView;
import android.widget.TextView;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;

import iak.icmobile.R;
import iak.mobile.helpers.BaseAlertActivity;
import iak.mobile.helpers.ConfirmationDialog;

/**
 * Alert dialog activity responsible for displaying custom alert dialogs. It's custom alert dialog can display a alert image.
 */
public class NotificationAlertActivity extends BaseAlertActivity {

    private ImageView mAlertImage;
    private TextView mAlertText;

    @Override
    protected int getContentView() {
        return R.layout.alert_vertical;
    }

    @Override
    protected void setupViews() {
        mAlertImage = (ImageView) findViewById(R.id.alertImage);
        mAlertText = (TextView) findViewById(R.id.alertText);
    }

    @Override
    protected AlertInterface.AlertHandler getAlertHandler() {
        // The returned handler belongs to ConfirmationDialog, so that class's handler decides what
        // each button does.
        return ConfirmationDialog.getHandler();
    }

    @Override
    protected void populate() {
        mAlertText.setText(getIntent().getStringExtra("message"));
    }


}
