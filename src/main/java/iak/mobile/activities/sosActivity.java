/*
 * Shows the emergency screen, where each of five buttons opens a confirmation dialog tagged with a
 * number code. The dialog's OK button then places the matching phone call through
 * PhonePermissionUtils. The screen logs an analytics view, finishes when the stored user is not
 * logged in, and wires the bottom-menu buttons to logout, the contact screen and the archive.
 * Permission results are forwarded to PhonePermissionUtils.
 */
package iak.mobile.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.User;
import iak.mobile.utils.PhonePermissionUtils;

public class sosActivity extends ActivityWithBottomMenu {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        Tracker t = ((IcMobileApplication) getApplication()).getTracker(
                IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/emergency");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The stored credentials are read only to check the logged-in flag.
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        User user = db.GetUserCred();
        db.close();

        // finish does not return from onCreate, so the listeners below are still attached before
        // the activity closes.
        if (!user.IsUserLogged) finish();

        findViewById(R.id.sos_activity_internationale_centrale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int argument picks which call helper the dialog's OK button invokes. Codes 1
                // to 5 are matched in showCustomCallDialog.
                showCustomCallDialog(v.getContext(), "SOS International Centrale kiezen op +31206515151 ?", 1);
            }
        });
        findViewById(R.id.sos_activity_internationale_reise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomCallDialog(v.getContext(), "SOS International Reisverzekeringen Centrale kiezen op +31206515151", 2);
            }
        });
        findViewById(R.id.sos_activity_ambulance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomCallDialog(v.getContext(), "Ambulance kiezen op 112?", 3);
            }
        });
        findViewById(R.id.sos_activity_politie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomCallDialog(v.getContext(), "Politie kiezen op 112?", 4);
            }
        });
        findViewById(R.id.sos_activity_brandweer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomCallDialog(v.getContext(), "Brandweer kiezen op 112?", 5);
            }
        });
        findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through a confirmation dialog rather than acting at once.
                showLogOffDialog(v.getContext());
            }
        });
        findViewById(R.id.menu_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu jump finishes this screen so it does not stay on the back stack.
                Intent change = new Intent(sosActivity.this, ContactActivity.class);
                startActivity(change);
                finish();
            }
        });
        findViewById(R.id.menu_declaraties).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(sosActivity.this, ArchiveActivity.class);
                startActivity(change);
                finish();
            }
        });
    }

    /**
     * Each call helper only passes its fixed number to PhonePermissionUtils.callWithSupport; the
     * permission result comes back through onRequestPermissionsResult.
     */
    private void call_firefighters() {
        PhonePermissionUtils.callWithSupport(this, "112");
    }

    private void call_politie() {
        PhonePermissionUtils.callWithSupport(this, "112");
    }

    private void call_ambulance() {
        PhonePermissionUtils.callWithSupport(this, "112");
    }

    private void call_sos_inter_reise() {
        PhonePermissionUtils.callWithSupport(this, "+31206515151");
    }

    private void call_sos_inter_centrale() {
        PhonePermissionUtils.callWithSupport(this, "+31206515151");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PhonePermissionUtils can react to the phone permission answer.
        PhonePermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * function picks the call. For example, 3 calls call_ambulance and 5 calls call_firefighters.
     * A value outside 1 to 5 places no call, but OK still dismisses the dialog.
     */
    protected void showCustomCallDialog(Context context, String msg, final int function) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(msg);
        Button bt_positive = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        // The positive button uses a fixed literal label, while the negative button takes its
        // label from the btn_break string resource.
        bt_positive.setText("OK", TextView.BufferType.NORMAL);
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (function == 1)
                    call_sos_inter_centrale();
                else if (function == 2)
                    call_sos_inter_reise();
                else if (function == 3)
                    call_ambulance();
                else if (function == 4)
                    call_politie();
                else if (function == 5)
                    call_firefighters();

                dialog.dismiss();
            }
        });
        Button bt_negative = (Button) dialog.findViewById(R.id.dialog_two_buttons_negative);
        bt_negative.setText(getResources().getString(R.string.btn_break), TextView.BufferType.NORMAL);
        bt_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Widens the shown dialog to MATCH_PARENT and keeps its height at WRAP_CONTENT, changing
        // only those two attributes.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

}
