/*
 * Confirmation screen shown at the end of a declaration. On first creation it records the
 * declaration in the archive, and on every creation it empties the InvoiceNotSent table. It then
 * offers two buttons: one returns to the main screen and one starts a new declaration. The
 * declaration data lives in the DeclarationGlobal singleton. This activity writes that data into
 * the instance-state bundle under "GlobalData" and restores it from there, so the singleton is
 * refilled after the activity is recreated.
 */
package iak.mobile.activities.declarationActivites;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.activities.MainActivity;
import iak.mobile.db.IAKdbManage;
import iak.mobile.icmobile.DeclarationGlobal;
import iak.mobile.icmobile.GlobalData;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class NewDeclActivity_step3 extends AppCompatActivity {

    IAKdbManage db;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_decl_step3);

        Tracker t = ((IcMobileApplication) this.getApplication()).getTracker(IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/confirmation");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Archiving runs only when there is no saved state. A recreated activity, for example
        // after rotation, therefore does not insert a second archive row or try to delete the
        // image again.
        if (savedInstanceState == null) {
            AddToArchive();
        }
        // This cleanup runs on every creation, including recreation. The local db here shadows the
        // field that AddToArchive assigns.
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        db.DeleteTableRows("InvoiceNotSent");
        db.close();

        findViewById(R.id.new_declaration_3_menu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Each button starts its target and then finishes this screen, so pressing back
                // from the target does not return to the confirmation.
                Intent intent = new Intent(NewDeclActivity_step3.this, MainActivity.class);
                NewDeclActivity_step3.this.startActivity(intent);
                NewDeclActivity_step3.this.finish();
            }
        });
        findViewById(R.id.new_declaration_3_new).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(NewDeclActivity_step3.this, NewDeclActivity_step1.class);
                NewDeclActivity_step3.this.startActivity(intent);
                NewDeclActivity_step3.this.finish();
            }
        });
    }

    //--------------- To add invoice to archive --------------------------
    private void AddToArchive()
    {

        String   thumbinal_image = DeclarationGlobal.getInstance().getImage_thumbinal();
        String file_to_delete = DeclarationGlobal.getInstance().getImage();

        // The thumbnail name is resolved against the app's internal files directory, and its
        // absolute path is what gets archived. For example, a name "t.jpg" is stored as the files
        // directory path followed by "/t.jpg".
        File thumbnailFile = new File(getFilesDir(),thumbinal_image);
        String fname  = thumbnailFile.getAbsolutePath();

        // save in archive
        db = new IAKdbManage(getApplicationContext());
        db.open();
        ContentValues vals = new ContentValues();
        vals.put("Name",DeclarationGlobal.getInstance().getMember());
        vals.put("ImagePath", fname);
        vals.put("Login",DeclarationGlobal.getInstance().getLogin());
        // The send date is stored as text in the device's default date-time format, not as a
        // numeric timestamp.
        vals.put("SendDate",DateFormat.getDateTimeInstance().format(new Date()));

        db.SaveInvoiceToArchive(vals);
        // The full-size image is removed from internal storage only after the archive row is saved
        // and the connection is closed. The thumbnail is kept because the archive row points to
        // its path.
        db.close();

        // delete not send invoice from memory
        deleteFile(file_to_delete);
    }





    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the parcelable saved by onSaveInstanceState back into the singleton, so
        // AddToArchive and other readers see the same declaration after recreation.
        GlobalData data = savedInstanceState.getParcelable("GlobalData");
        DeclarationGlobal.getInstance().setGlobalData(data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("GlobalData", DeclarationGlobal.getInstance().getGlobalData());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to MainActivity rather than to the previous declaration step, and this
        // screen is finished.
        super.onBackPressed();
        Intent ii = new Intent(this, MainActivity.class);
        startActivity(ii);
        this.finish();
    }
}
