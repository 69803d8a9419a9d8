/*
 * Base activity for the bottom-menu screens: it holds the shared log-off dialog, the logout chain
 * and the back-button behaviour. Confirming log-off sets the global logged-out flag and then runs
 * the two-step remote chain, logout followed by disconnect. Both the success and error callbacks
 * of each step continue the chain, so every path ends in goToLoginActivity, which clears the task.
 * On MainActivity, back must be pressed twice within 2000 ms to exit. On any other subclass, back
 * returns to MainActivity.
 */
package iak.mobile.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelRevokeHandler;

import iak.icmobile.R;
import iak.mobile.helpers.GCMHelper;
import iak.mobile.icmobile.CommonData;
import iak.mobile.icmobile.DeclarationGlobal;

public class ActivityWithBottomMenu extends AppCompatActivity
{

    /**
     * Set by the first back press on MainActivity and cleared by a delayed runnable 2000 ms later;
     * a second press while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the confirmation dialog from the shared two-button layout; OK starts the logout chain
     * and cancel only dismisses.
     */
    protected void showLogOffDialog(Context c) {
        final Dialog dialog;

        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        // Removes the default window background so only the layout's own views draw the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_two_buttons_title_text);
        tv_title.setText(c.getResources().getString(R.string.dialog_logoff_title));

        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(c.getResources().getString(R.string.are_you_sure_to_logoff));

        Button bt_positive = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        bt_positive.setText("OK", TextView.BufferType.NORMAL);
        bt_positive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The global flag is set before the asynchronous logout starts, so it is already
                // true while the callbacks are still pending.
                DeclarationGlobal.getInstance().setLoggedOut(true);
                dialog.dismiss();
                mirovelLogout();
            }
        });

        Button bt_negative = (Button) dialog.findViewById(R.id.dialog_two_buttons_negative);
        bt_negative.setText(c.getResources().getString(R.string.btn_break), TextView.BufferType.NORMAL);
        bt_negative.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Copies the shown window's current attributes and overrides only the size, so the dialog
        // spans the screen width and keeps its other settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }



    protected void goBackToMenu()
    {
        // Finishing after the start keeps this screen off the back stack beneath the menu.
        Intent mainIntent = new Intent(ActivityWithBottomMenu.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }
    protected void logout() {
        // Runs the local CommonData logout first, then the same remote chain the dialog uses.
        CommonData.Logout(getApplicationContext(), true);
        mirovelLogout();
    }


    /**
     * Navigation normally happens inside the callbacks. Only a null client or an exception falls
     * through to the direct login jump below.
     */
    protected void mirovelLogout() {
        try {

            MirovelClient client = MirovelClient.getInstance();


            if (client != null) {
                // Both outcomes go on to disconnect, so a failed revoke does not keep the user on
                // this screen.
                client.logout(new MirovelRevokeHandler() {

                    public void revokeSuccess() {
                        mirovelDisconnect();

                    }

                    public void revokeError() {
                        mirovelDisconnect();

                    }
                });
                // Returning here prevents a second, immediate jump to login while the callbacks
                // are still pending.
                return;
            }

        } catch (Exception e) {e.printStackTrace(); }


        goToLoginActivity(true);
    }


    /**
     * Second step of the chain, run only from the logout callbacks after a non-null client was
     * found. Both outcomes disconnect GCM and open login.
     */
    private void mirovelDisconnect() {
        MirovelClient client = MirovelClient.getInstance();
        client.disconnect( new MirovelRevokeHandler()
        {

            public void revokeSuccess()
            {
                GCMHelper.performDisconnect(ActivityWithBottomMenu.this);
                goToLoginActivity(true);
            }

            public void revokeError()
            {
                GCMHelper.performDisconnect(ActivityWithBottomMenu.this);
                goToLoginActivity(true);
            }

        } );
    }



    /**
     * With clearTop, NEW_TASK|CLEAR_TASK removes every existing activity, so back cannot return to
     * the menus; without it, this activity stays below login.
     */
    public void goToLoginActivity(boolean clearTop){
        Intent i = new Intent(ActivityWithBottomMenu.this, LoginActivity.class);
        if (clearTop) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);

    }

    @Override
    public void onBackPressed()
    {
        // Only MainActivity uses the double-press exit; every other subclass falls to the else
        // branch.
        if ( this instanceof MainActivity)
        {
            if (doubleBackToExitPressedOnce)
            {
                super.onBackPressed();
                CommonData.Logout(getApplicationContext(), true);
                finish();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.click_back_to_exit), Toast.LENGTH_SHORT).show();

            // Example: a press at 0 s arms the flag, a press at 1.5 s exits, and a press at 2.5 s
            // only shows the toast again and re-arms.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
        else
        {
            // The default handling finishes this screen, and goBackToMenu then starts MainActivity
            // in its place.
            super.onBackPressed();
            goBackToMenu();
        }
    }

}
