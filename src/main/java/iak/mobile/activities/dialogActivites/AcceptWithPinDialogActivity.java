/*
 * PIN screen for a push request. The base class builds the layout and routes the OK button to
 * callHandler, which passes the entered PIN to the handler held by AcceptWithPinDialog. The deny
 * button reports a negative answer instead, and both paths finish the screen. Intent extras decide
 * whether a title and an attempts-left text are shown.
 */
package iak.mobile.activities.dialogActivites;

import android.view.View;
import android.widget.TextView;

import iak.icmobile.R;
import iak.mobile.dialogs.AcceptWithPinDialog;

/**
 * Asks the user to accept a push request with the PIN, or to deny it.
 */
public class AcceptWithPinDialogActivity extends BasePinDialogActivity {

    @Override
    int getContentView() {
        return R.layout.accept_with_pin_dialog;
    }

    @Override
    protected void populate() {
        super.populate();

        TextView titleText = (TextView) findViewById(R.id.pin_title);
        // A missing "title" extra hides the title view rather than leaving it empty.
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        // After a failed try, the attempts left are maxAllowedAttempts minus attemptCount, e.g. 3
        // - 1 gives 2, appended to the wrong-PIN text. With no attempt yet, the layout's text is
        // kept.
        int attemptCount = getIntent().getIntExtra("attemptCount", 0);
        if (attemptCount > 0) {
            int remainingAttempts = getIntent().getIntExtra("maxAllowedAttempts", 0) - attemptCount;
            wrongPinTextView.setText(getString(R.string.wrong_pin_text) + remainingAttempts);
        }

        findViewById(R.id.pin_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptWithPinDialog.getHandler().confirmationNegativeClick();
                finish();
            }
        });
    }

    @Override
    protected void callHandler(String pin) {
        // The PIN is handed over as a char array, the form the handler's positive callback takes.
        AcceptWithPinDialog.getHandler().confirmationPositiveClick(pin.toCharArray());
        finish();
    }
}
