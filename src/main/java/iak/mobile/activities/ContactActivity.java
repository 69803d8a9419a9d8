/*
 * Contact screen offering a call or an email to two service desks. Each of the four buttons opens
 * one confirmation dialog. The message comes from a string template filled by String.format with
 * the phone number or mail address, and an action code is passed along with it. On OK the code is
 * dispatched: 1 and 2 place calls through PhonePermissionUtils, and 3 and 4 open an email chooser.
 * Permission results delivered to this activity are forwarded to PhonePermissionUtils. The bottom
 * menu buttons open log-off, SOS or the archive.
 */
package iak.mobile.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import iak.icmobile.R;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.User;
import iak.mobile.utils.PhonePermissionUtils;

/**
 * Implements the permission callback so the results of permission requests started through
 * PhonePermissionUtils reach this activity.
 */
public class ContactActivity extends ActivityWithBottomMenu implements ActivityCompat.OnRequestPermissionsResultCallback
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Same stored-credential check as the other menu screens; the listeners below are still
        // attached after finish().
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        final User user = db.GetUserCred();
        db.close();
        if (!user.IsUserLogged)
            finish();


        findViewById(R.id.contact_activity_call_zorg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is inserted into the template with String.format; code 1 selects
                // callZorg on OK.
                showCustomCallDialog(v.getContext(), String.format(getString(R.string.zorg_call), getString(R.string.zorg_phone_number)), 1);
            }
        });
        findViewById(R.id.contact_activity_mail_zorg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3 selects mailZorg; the address is only shown in the message here and read
                // again inside mailZorg.
                showCustomCallDialog(v.getContext(), String.format(getString(R.string.zorg_mail), getString(R.string.zorg_mail_address)), 3);
            }
        });
        findViewById(R.id.contact_activity_call_schade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomCallDialog(v.getContext(), String.format(getString(R.string.schade_call), getString(R.string.schade_phone_number)), 2);
            }
        });
        findViewById(R.id.contact_activity_mail_schade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomCallDialog(v.getContext(), String.format(getString(R.string.schade_mail), getString(R.string.schade_mail_address)), 4);
            }
        });
        findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLogOffDialog(v.getContext());
            }
        });
        findViewById(R.id.menu_sos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(ContactActivity.this, sosActivity.class);
                startActivity(change);
                finish();
            }
        });
        findViewById(R.id.menu_declaraties).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(ContactActivity.this, ArchiveActivity.class);
                startActivity(change);
                finish();
            }
        });
    }

    /**
     * The function codes map 1 to callZorg, 2 to callSchade, 3 to mailZorg and 4 to mailSchade.
     * Any other value makes OK just dismiss. msg is shown unchanged.
     */
    protected void showCustomCallDialog(Context c, String msg, final int function) {
        final Dialog dialog;

        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(msg);

        Button bt_positive = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        bt_positive.setText("OK", TextView.BufferType.NORMAL);
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (function == 1)
                    callZorg();
                else if (function == 2)
                    callSchade();
                else if (function == 3)
                    mailZorg();
                else if (function == 4)
                    mailSchade();

                // Dismissed after the action has been started, on every code.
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

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void callZorg()
    {
        // Passes this activity and the number to the helper, which receives the activity's
        // permission results through onRequestPermissionsResult below.
        PhonePermissionUtils.callWithSupport(this, getString(R.string.zorg_phone_number));
    }

    private void callSchade()
    {
        PhonePermissionUtils.callWithSupport(this, getString(R.string.schade_phone_number));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Every result goes through the superclass first and is then handed to
        // PhonePermissionUtils along with this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PhonePermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void mailZorg()
    {
        // ACTION_SENDTO with a mailto URI lets only apps that handle mailto open it. The subject
        // is a fixed Dutch text, and createChooser makes the app picker appear every time.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.zorg_mail_address), null));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Mail naar klantservice Zorg");
        startActivity(Intent.createChooser(mail, "Stuur e-mail..."));
    }

    private void mailSchade()
    {
        // Same as mailZorg, using the schade address and subject.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.schade_mail_address), null));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Mail naar klantservice Schade");
        startActivity(Intent.createChooser(mail, "Stuur e-mail..."));
    }
}
