/*
 * Shows the stored insurance card for a BSN passed by step 2. It loads the card from the local
 * database and fills seven text views. The insured number is kept only so that back can reopen
 * step 2 for the same relative.
 */
package iak.mobile.activities.ehicActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.InsuranceCard;

import java.util.List;

public class EHICActivity_step3 extends Activity
{
    TextView tv_name;
    TextView tv_date_of_birth;
    TextView tv_personal_id_number;
    TextView tv_exp_date;
    TextView tv_uozi_number;
    TextView tv_givenames;
    TextView tv_card_id;
    String ins_number;
    String bsn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ehic_step3);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Missing extras become the text "null" through String.valueOf, and that text is used
            // for the lookup.
            bsn = String.valueOf(extras.get("BSN"));
            ins_number = String.valueOf(extras.get("InsuredNumber"));
        }

        IAKdbManage db = new IAKdbManage(this);
        db.open();
        // Cards are looked up by BSN, not by insured number.
        List<InsuranceCard> IC = db.GetInsuranceCardsWithId(bsn);
        db.close();

        Tracker t = ((IcMobileApplication) this.getApplication()).getTracker(IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/insurancecard");
        t.send(new HitBuilders.AppViewBuilder().build());

        tv_name = (TextView)findViewById(R.id.ehic3_name);
        tv_givenames = (TextView)findViewById(R.id.ehic3_givennames);
        tv_date_of_birth = (TextView)findViewById(R.id.ehic3_date_of_birth);
        tv_personal_id_number = (TextView)findViewById(R.id.ehic3_personal_id_number);
        tv_exp_date = (TextView)findViewById(R.id.ehic3_exp_date);
        tv_uozi_number = (TextView)findViewById(R.id.ehic3_uozi_number);
        tv_card_id = (TextView)findViewById(R.id.ehic3_card_id);

        // Each card overwrites the same views, so the last card is shown. With no cards, the views
        // keep their layout text.
        for (InsuranceCard ic : IC)
        {
            tv_name.setText(ic.getName().toString());
            tv_givenames.setText(ic.getGivenName().toString());
            tv_date_of_birth.setText(ic.getBirthDate().toString());
            // The personal ID field shows getCardId, and the card ID field below shows getCardNr.
            tv_personal_id_number.setText(ic.getCardId().toString());
            tv_exp_date.setText(ic.getExpire().toString());
            tv_uozi_number.setText(ic.getInstitution().toString());
            tv_card_id.setText(ic.getCardNr().toString());
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent ii = new Intent(this, EHICActivity_step2.class);
        // Only the insured number is needed, because step 2 reloads the policy, including its BSN,
        // from it.
        ii.putExtra("InsuredNumber", ins_number);
        startActivity(ii);
        this.finish();
    }
}
