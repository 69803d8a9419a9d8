/*
 * Emergency call screen reachable without logging in: each of five options opens a confirmation
 * dialog carrying a numeric code. Confirming maps that code to a call method that dials through
 * PhonePermissionUtils. Permission request results are forwarded to PhonePermissionUtils as well.
 * Pressing back marks the global logged-out flag, starts LoginActivity and ends the process.
 */
package iak.mobile.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.icmobile.DeclarationGlobal;
import iak.mobile.utils.PhonePermissionUtils;

public class SosActivityWhenLoggedOff extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_logoff);

        Tracker t = ((IcMobileApplication) getApplication()).getTracker(
                IcMobileApplication.TrackerName.APP_TRACKER);
        // Reports the /emergency screen to the app tracker each time the activity is created.
        t.setScreenName("/emergency");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Each button passes a fixed code from 1 to 5; the code, not the message text, decides
        // which number is dialled in showCustomCallDialog.
        findViewById(R.id.sos_activity_internationale_centrale_lo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomCallDialog(v.getContext(), "SOS International Centrale kiezen op +31206515151 ?", 1);
            }
        });

        findViewById(R.id.sos_activity_internationale_reise_lo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomCallDialog(v.getContext(), "SOS International Reisverzekeringen Centrale kiezen op +31206515151", 2);
            }
        });

        findViewById(R.id.sos_activity_ambulance_lo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomCallDialog(v.getContext(), "Ambulance kiezen op 112?", 3);
            }
        });

        findViewById(R.id.sos_activity_politie_lo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomCallDialog(v.getContext(), "Politie kiezen op 112?", 4);
            }
        });

        findViewById(R.id.sos_activity_brandweer_lo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomCallDialog(v.getContext(), "Brandweer kiezen op 112?", 5);
            }
        });
    }

    /**
     * The three emergency-service methods dial the same number, as do the two international centre
     * methods; they differ only in which dialog code reaches them.
     */
    private void call_firefighters()
    {
        PhonePermissionUtils.callWithSupport(this, "112");
    }

    private void call_politie()
    {
        PhonePermissionUtils.callWithSupport(this, "112");
    }

    private void call_ambulance()
    {
        PhonePermissionUtils.callWithSupport(this, "112");
    }

    private void call_sos_inter_reise()
    {
        PhonePermissionUtils.callWithSupport(this, "+31206515151");
    }

    private void call_sos_inter_centrale()
    {
        PhonePermissionUtils.callWithSupport(this, "+31206515151");
    }

    /**
     * Builds a two-button confirmation in which function picks the call method when OK is pressed.
     * For example, 3 runs call_ambulance, and any code outside 1 to 5 just dismisses the dialog.
     */
    protected void showCustomCallDialog(Context c, String msg, final int function)
    {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(msg);

        Button bt_positive = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        bt_positive.setText("OK", TextView.BufferType.NORMAL);
        bt_positive.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The call is requested before dismiss, so the dialog closes only after the dial
                // method has returned.
                if (function == 1)
                {
                    SosActivityWhenLoggedOff.this.call_sos_inter_centrale();
                }
                else if (function == 2)
                {
                    SosActivityWhenLoggedOff.this.call_sos_inter_reise();
                }
                else if (function == 3)
                {
                    SosActivityWhenLoggedOff.this.call_ambulance();
                }
                else if (function == 4)
                {
                    SosActivityWhenLoggedOff.this.call_politie();
                }
                else if (function == 5)
                {
                    SosActivityWhenLoggedOff.this.call_firefighters();
                }

                dialog.dismiss();
            }
        });


        Button bt_negative = (Button) dialog.findViewById(R.id.dialog_two_buttons_negative);
        bt_negative.setText(getResources().getString(R.string.btn_break), TextView.BufferType.NORMAL);
        bt_negative.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();

        // Full-width, content-height sizing is set after show, using a copy of the current window
        // attributes so the other settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed()
    {
        // Runs the default back handling, sets the logged-out flag, starts LoginActivity and then
        // ends this process through killProcess and System.exit.
        super.onBackPressed();
        DeclarationGlobal.getInstance().setLoggedOut(true);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // PhonePermissionUtils receives every permission result delivered to this activity, along
        // with this activity itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PhonePermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
