/*
 * Skeleton shared by the PIN screens. onCreate drops the title bar, inflates the subclass's
 * layout, acquires a screen-waking lock, finds the message, wrong-PIN and input views, and hooks
 * OK to callHandler. Only then does it call populate, so overrides of populate can already use
 * wrongPinTextView. Subclasses supply the layout id and decide what is done with the PIN. The wake
 * lock is held from creation until onDestroy.
 */
package iak.mobile.activities.dialogActivites;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import iak.icmobile.R;

/**
 * Base of the PIN screens: wakes the screen, shows the intent's message and hands the entered PIN to callHandler.
 */
public abstract class BasePinDialogActivity extends AppCompatActivity {

    protected TextView wrongPinTextView;
    protected PowerManager.WakeLock screenOn;
    private TextView messageTextView;
    private EditText pinEditText;

    abstract int getContentView();

    protected abstract void callHandler(String pin);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView adds content, otherwise the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, so the prompt is
        // visible on a sleeping device. It is acquired without a timeout.
        screenOn = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "icmobile:pin");
        screenOn.acquire();

        messageTextView = (TextView) findViewById(R.id.pin_message);
        wrongPinTextView = (TextView) findViewById(R.id.pin_wrong_text);
        pinEditText = (EditText) findViewById(R.id.pin_input);
        findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is read as text at click time; an empty field gives an empty string.
                callHandler(pinEditText.getText().toString());
            }
        });

        populate();
    }

    protected void populate() {
        messageTextView.setText(getIntent().getStringExtra("message"));
    }

    @Override
    protected void onDestroy() {
        // The lock is released only while it is still held, since releasing a lock that is not
        // held throws.
        if (screenOn.isHeld()) {
            screenOn.release();
        }
        super.onDestroy();
    }
}
