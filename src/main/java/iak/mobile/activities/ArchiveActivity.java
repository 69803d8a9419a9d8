/*
 * Lists the logged-in user's archive entries and lets them be deleted all at once. Rows come from
 * IAKdbManage.GetArchiveData for the stored login. Each row is flattened into a map with the keys
 * Name, ImagePath, _id and SendDate, kept in archivelist. The adapter holds that same list, so a
 * refresh clears and refills it in place and then notifies the adapter. Clearing asks for
 * confirmation when the list has rows and shows an "already empty" notice otherwise. The bottom
 * menu buttons open log-off, contact or SOS, and each navigation finishes this screen.
 */
package iak.mobile.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.adapters.adapter_archive;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.Archive;
import iak.mobile.db.dataObjects.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArchiveActivity extends ActivityWithBottomMenu
{
    adapter_archive adapter;
    ListView lv_archive;
    /**
     * The adapter keeps a reference to this exact list, so it must be mutated in place, never
     * reassigned.
     */
    ArrayList<HashMap<String, String>> archivelist;
    Context context;
    /**
     * Only deletaAllInvoices uses this field; onCreate and addValuesToList open their own local
     * managers.
     */
    IAKdbManage db;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        //analytics
        Tracker t = ((IcMobileApplication) getApplication()).getTracker(IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/archive");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The user is read from stored credentials. finish() does not return from onCreate, so the
        // setup below still runs for a user who is not logged in.
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        final User user = db.GetUserCred();
        db.close();
        if (!user.IsUserLogged)
            finish();

        this.lv_archive = (ListView) findViewById(R.id.ArchiveList);
        archivelist = new ArrayList<>();
        context = this;
        // Filled before the adapter is built, so the first draw already shows the stored rows.
        addValuesToList();
        adapter = new adapter_archive(this, archivelist, this);
        this.lv_archive.setAdapter(adapter);

        this.findViewById(R.id.button_clear_all_invoices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The emptiness check uses the in-memory list, not the database, so it reflects
                // the last load.
                if ( ! archivelist.isEmpty() )
                {
                    showDialogAreYouSure(v.getContext());
                    // The real refresh after deletion happens in deletaAllInvoices, once the user
                    // confirms.
                    adapter.notifyDataSetChanged();


                }
                else
                    showAlertDialog(v.getContext());

            }
        });


        findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLogOffDialog(v.getContext());
            }
        });
        findViewById(R.id.menu_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu target is started and this screen finished, so bottom-menu screens
                // replace one another instead of stacking.
                Intent change = new Intent(ArchiveActivity.this, ContactActivity.class);
                startActivity(change);
                finish();
            }
        });
        findViewById(R.id.menu_sos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(ArchiveActivity.this, sosActivity.class);
                startActivity(change);
                finish();
            }
        });
    }

    /**
     * Unlike the log-off dialog, this one sets only the message text and leaves the layout's title
     * view untouched.
     */
    public void showDialogAreYouSure(Context c) {
        final Dialog dialog;
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(getResources().getString(R.string.delete_all_notes));

        Button bt_positive = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        bt_positive.setText(getResources().getString(R.string.remove_all), TextView.BufferType.NORMAL);
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion and list refresh run before the dialog closes.
                deletaAllInvoices(v.getContext());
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

    /**
     * Rebuilds archivelist from the database for the stored login. Example: an entry with id 7
     * becomes a map whose "_id" value is the string "7".
     */
    private void addValuesToList() {

        // The list is cleared rather than replaced, so the adapter's reference stays valid.
        if (archivelist != null)
            archivelist.clear();
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        final User user = db.GetUserCred();
        List<Archive> archive = db.GetArchiveData(user.login);
        db.close();
        for (Archive arch : archive) {
            HashMap<String, String> one_invoice = new HashMap<String, String>();
            one_invoice.put("Name", arch.getName());
            one_invoice.put("ImagePath", arch.getImagePath());
            one_invoice.put("_id", String.valueOf(arch.getId()));
            one_invoice.put("SendDate", arch.getSendDate());
            archivelist.add(one_invoice);
        }
    }

    /**
     * Deletes the Archive rows whose Login column equals the current user's login, then reloads
     * and notifies the adapter so the emptied list is drawn.
     */
    private void deletaAllInvoices(Context c) {
        db = new IAKdbManage(c);
        db.open();
        final User user = db.GetUserCred();
        db.DeleteTableRowsWhere("Archive", "Login", user.login);
        db.close();
        addValuesToList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Single-button notice, shown only when clear-all is pressed on an empty list.
     */
    protected void showAlertDialog(Context c) {
        final Dialog dialog;

        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.alert_dialog_message);
        tv_message.setText(getResources().getString(R.string.archive_is_already_empty));

        Button bt_ok = (Button) dialog.findViewById(R.id.aletr_dialog_button_OK);
        bt_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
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
}
