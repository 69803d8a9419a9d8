/*
 * Main menu screen. On creation it sends a "/menu" screen view to the shared analytics tracker,
 * then reads the stored user and the number of invoices still to send from the local database. If
 * no user is logged in, the menu finishes itself; if invoices are waiting, it jumps to the
 * later-sending declaration step instead. Each menu button then opens its screen through
 * startScreen, which also finishes the menu. The logout button is the one exception: it opens the
 * log-off dialog from ActivityWithBottomMenu.
 */
package iak.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step1;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step2_later;
import iak.mobile.activities.ehicActivities.EHICActivity_step1;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.User;

public class MainActivity extends ActivityWithBottomMenu
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The tracker is built once per app and cached by IcMobileApplication. The screen name is
        // set before the hit is sent, so the app view is counted under "/menu".
        Tracker t = ((IcMobileApplication) getApplication()).getTracker(IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/menu");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The database is open only long enough to read both values and is closed before any
        // navigation, so the user and the count are snapshots taken at creation.
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        User user = db.GetUserCred();
        int invoicesToSend = db.IsThereAnyInvoiceToSend();
        db.close();
        // A user who is not logged in ends the menu. Otherwise any pending invoice (a count above
        // zero, e.g. 2) takes the user straight to the step that sends it. A count of 0 leaves the
        // menu showing.
        if (!user.IsUserLogged)
            finish();
        else if (invoicesToSend > 0)
            startScreen(NewDeclActivity_step2_later.class);

        findViewById(R.id.main_new_declaration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(NewDeclActivity_step1.class);
            }
        });
        findViewById(R.id.main_ehic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(EHICActivity_step1.class);
            }
        });
        findViewById(R.id.menu_declaraties).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(ArchiveActivity.class);
            }
        });
        findViewById(R.id.menu_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(ContactActivity.class);
            }
        });
        findViewById(R.id.menu_sos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(sosActivity.class);
            }
        });
        findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogOffDialog(v.getContext());
            }
        });
    }

    /**
     * Starts the given activity class and finishes the menu, so pressing back on the new screen
     * does not return here.
     */
    private void startScreen(Class<?> screen)
    {
        startActivity(new Intent(MainActivity.this, screen));
        finish();
    }
}
