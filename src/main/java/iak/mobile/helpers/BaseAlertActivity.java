/*
 * Template for alert screens. onCreate removes the title bar, inflates the subclass layout, then
 * calls setupViews and populate. After that it labels and wires the two buttons from the
 * "positiveButtonTitle" and "negativeButtonTitle" extras. A click calls the matching method of the
 * handler from getAlertHandler and then finishes the screen. Each subclass layout needs views with
 * ids alertPositiveButton and alertNegativeButton, or findViewById returns null.
 */
package iak.mobile.helpers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;

import iak.icmobile.R;

/**
 * Base of the alert activities: shows the alert and hands the user's yes/no to the alert handler.
 */
public abstract class BaseAlertActivity extends AppCompatActivity {

    protected abstract int getContentView();

    protected abstract void setupViews();

    protected abstract void populate();

    protected abstract AlertInterface.AlertHandler getAlertHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is removed before any content is set, which the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // setupViews runs before populate, so populate can fill views that setupViews found.
        setupViews();
        populate();

        Button positiveButton = (Button) findViewById(R.id.alertPositiveButton);
        positiveButton.setText(getIntent().getStringExtra("positiveButtonTitle"));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is looked up at click time rather than at creation, so the
                // subclass's value when the user answers is the one used.
                getAlertHandler().alertPositiveClick();
                finish();
            }
        });

        Button negativeButton = (Button) findViewById(R.id.alertNegativeButton);
        negativeButton.setText(getIntent().getStringExtra("negativeButtonTitle"));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertHandler().alertNegativeClick();
                finish();
            }
        });
    }
}
