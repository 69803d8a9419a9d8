/*
 * Lists the relatives stored in the local database. Tapping a relative opens the next EHIC step
 * for that relative's insured number. Rows are copied into string maps keyed "Name", "Date" and
 * "InsuredNumber", and the same list feeds the adapter.
 */
package iak.mobile.activities.ehicActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.activities.MainActivity;
import iak.mobile.adapters.adapter_ehic_step_1;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.Relative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EHICActivity_step1 extends Activity
{
    ArrayList<HashMap<String, String>> relativeslist;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ehic_step1);

        ListView lv_relatives = (ListView)findViewById(R.id.RelativeList);

        Tracker t = ((IcMobileApplication) this.getApplication()).getTracker(IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/relatives");
        t.send(new HitBuilders.AppViewBuilder().build());


        // Row positions in this list match the adapter's rows because the adapter is built from
        // this same list. The click handler relies on that to find the tapped relative.
        relativeslist = new ArrayList<>();
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        List<Relative> relative = db.GetRelatives();
        db.close();

        for (Relative rl : relative)
        {
            HashMap<String, String> one_relative = new HashMap<String, String>();
            one_relative.put("Name", rl.getName());
            one_relative.put("Date", rl.getDate());
            one_relative.put("InsuredNumber", rl.getInsuredNumber());
            relativeslist.add(one_relative);
        }


        lv_relatives.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Only the insured number is passed on; step 2 reloads everything else from the
                // database using it.
                String ins_number = relativeslist.get(position).get("InsuredNumber");

                Intent intent = new Intent(EHICActivity_step1.this, EHICActivity_step2.class);
                intent.putExtra("InsuredNumber",ins_number);
                EHICActivity_step1.this.startActivity(intent);
                // Finishing here means back from step 2 does not return to this instance; step 2
                // starts a new one instead.
                EHICActivity_step1.this.finish();
            }
        });

        adapter_ehic_step_1 adapter = new adapter_ehic_step_1(this, relativeslist);
        lv_relatives.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        // Back leaves the EHIC flow for MainActivity.
        super.onBackPressed();
        Intent ii = new Intent(this, MainActivity.class);
        startActivity(ii);
        this.finish();
    }

}
