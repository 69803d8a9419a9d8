/*
 * Shows a relative's policy details and decides what the show-card button does. The decision
 * depends on two values read once in onCreate: whether the user may generate an EHIC, and how many
 * stored EHICs exist for the policy's BSN. If a card exists, it goes to step 3. If none exists, it
 * offers generation when online and reports an error when offline. If the user may not generate
 * one, it explains that instead. A successful generation also leads to step 3 with the BSN and
 * insured number.
 */
package iak.mobile.activities.ehicActivities;

import android.app.Activity;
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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.Policy;
import iak.mobile.db.dataObjects.User;
import iak.mobile.icmobile.CommonData;
import iak.mobile.icmobile.EHICUtils;
import iak.mobile.rest.EHICRequest;

import java.util.List;

public class EHICActivity_step2 extends Activity
{

    String ins_number;
    /**
     * A count from the database; any value of 1 or more means a card can be shown directly.
     */
    int isThereAnyEHIC;
    Boolean canEHICbeGenerated;
    TextView tv_name;
    TextView tv_date;
    TextView tv_bsn;
    TextView tv_verze;
    TextView tv_uzo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // If the extra is absent, String.valueOf turns the null into the text "null", and that
            // text is used as the lookup key.
            ins_number =String.valueOf(extras.get("InsuredNumber"));
        }

        Tracker t = ((IcMobileApplication) this.getApplication()).getTracker(IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/zorgpas");
        t.send(new HitBuilders.AppViewBuilder().build());

        setContentView(R.layout.activity_ehic_step2);
        tv_name = (TextView)findViewById(R.id.ehic_2_name);
        tv_date = (TextView)findViewById(R.id.ehic_2_date);
        tv_bsn = (TextView)findViewById(R.id.ehic_2_bsn);
        tv_verze = (TextView)findViewById(R.id.ehic_2_verze);
        tv_uzo = (TextView)findViewById(R.id.ehic_2_uzo);

        IAKdbManage db = new IAKdbManage(this);
        db.open();
        List<Policy> policy = db.GetPoliciesOfInsured(ins_number);
        // Expects at least one policy for the insured number, since it reads the first one's BSN
        // to count stored EHICs.
        isThereAnyEHIC = db.IsThereAnyEHICtoShow(policy.get(0).getBSN().toString());
        User user = db.GetUserCred();
        canEHICbeGenerated = user.CanEHICBEGenerated;
        db.close();

        // Every policy overwrites the same views, so with several policies the last one's details
        // are shown.
        for (Policy pl : policy)
        {
            tv_name.setText(pl.getInsured());
            tv_date.setText(pl.getBornDate());
            tv_bsn.setText(pl.getBSN());
            tv_verze.setText(pl.getInsuredNr());
            tv_uzo.setText(pl.getUZOVI());
        }


        findViewById(R.id.button_show_zorgpass).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The branches cover every case. If generation is allowed and a card exists, the
                // app goes to step 3. If generation is allowed with no card, it asks to generate
                // when connected or shows the EHIC error when offline. If generation is not
                // allowed, it shows the cannot-create message.
                if ((canEHICbeGenerated) && (isThereAnyEHIC >= 1))
                {
                    Intent intent = new Intent(EHICActivity_step2.this, EHICActivity_step3.class);
                    intent.putExtra("BSN", tv_bsn.getText().toString());
                    intent.putExtra("InsuredNumber", ins_number);
                    EHICActivity_step2.this.startActivity(intent);
                    EHICActivity_step2.this.finish();

                }
                else if ((canEHICbeGenerated) && (isThereAnyEHIC < 1))
                {
                    if (CommonData.hasConnection(EHICActivity_step2.this))
                    {
                        // Generation uses the stored login and password along with the displayed
                        // insured number, not the BSN.
                        showAlertDialogToGenerate(v.getContext(), EHICActivity_step2.this,user.login,user.pswd,tv_verze.getText().toString());
                    }
                    else
                    {
                        showAlertDialogUNABLE(v.getContext(), getResources().getString(R.string.error_ehic));
                    }
                }
                else if (!canEHICbeGenerated)
                {
                    showAlertDialogUNABLE(v.getContext(), getResources().getString(R.string.cant_create_ehic));
                }
            }
        });
    }


    /**
     * Confirmation dialog offering to generate an EHIC. Cancel only closes it. OK starts
     * generation and closes the dialog at once, without waiting for the result.
     */
    protected void showAlertDialogToGenerate(Context c, final Activity a, final String login, final String password, final String insuredNumber)
    {

        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_alert_dialog_ehic_to_generate);

        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button bt_cancel = (Button)dialog.findViewById(R.id.ehic_aletr_dialog_button_Cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        Button bt_later = (Button)dialog.findViewById(R.id.ehic_aletr_dialog_button_OK);
        bt_later.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback decides the outcome. On success it opens step 3 and finishes this
                // screen; on failure it shows the internal error in a new dialog.
                EHICUtils.generateEHIC(EHICActivity_step2.this, new EHICRequest(login, password, insuredNumber), new EHICUtils.StateCallback()
                {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onStop(boolean success)
                    {
                        if (success)
                        {
                            Intent intent = new Intent(EHICActivity_step2.this, EHICActivity_step3.class);
                                intent.putExtra("BSN", tv_bsn.getText().toString());
                                intent.putExtra("InsuredNumber", ins_number);
                                EHICActivity_step2.this.startActivity(intent);
                                EHICActivity_step2.this.finish();
                        }
                        else
                        {
                            showAlertDialogUNABLE(EHICActivity_step2.this, getResources().getString(R.string.internal_error));
                        }
                    }
                });
                // The dialog closes as soon as generation is started, so the callback must not
                // refer to it.
                dialog.dismiss();
            }
        });

        dialog.show();

        // Copies the current window attributes and changes only width and height. This makes the
        // dialog fill the screen width while its height follows its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Simple message dialog with one OK button that closes it; it is used for every "cannot show
     * card" case.
     */
    protected void showAlertDialogUNABLE (Context c, String msg)
    {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_alert_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView)dialog.findViewById(R.id.alert_dialog_message);
        tv_message.setText(msg);

        Button bt_ok = (Button)dialog.findViewById(R.id.aletr_dialog_button_OK);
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

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Back goes to the relatives list rather than to whatever screen came before.
        Intent ii = new Intent(this,EHICActivity_step1.class);
        startActivity(ii);
        this.finish();
    }

}
