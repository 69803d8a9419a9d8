/*
 * Reopens a declaration saved as not sent and lets the user send it. onCreate copies the stored
 * invoice row and the user's credentials from the database into the DeclarationGlobal singleton,
 * then shows the member name and photo. The send button uploads the photo as a base64 JPEG when a
 * connection exists, and otherwise offers a dialog to keep it for later. Every exit except "later"
 * and a successful send clears the InvoiceNotSent table.
 */
package iak.mobile.activities.declarationActivites;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.activities.ArchiveActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.User;
import iak.mobile.icmobile.CommonData;
import iak.mobile.icmobile.DeclarationGlobal;
import iak.mobile.icmobile.GlobalData;
import iak.mobile.icmobile.SendPhotoUtils;
import iak.mobile.model.InvoiceImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NewDeclActivity_step2_later extends AppCompatActivity {
    Bitmap bitmap;
    IAKdbManage db;
    TextView tv_name_later;
    ImageView iv_image_later;
    Activity activity = this;
    /**
     * True between the upload callback's onStart and onStop; the back key is ignored while it is
     * set.
     */
    private boolean isSendPhotoRunning;
    @SuppressWarnings("unused")
    private SendPhotoUtils sendPhotoUtilsTask;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_decl_step2_later);

        Tracker mTracker = ((IcMobileApplication) getApplication()).getTracker(
                IcMobileApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("/send");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        db = new IAKdbManage(this);
        db.open();
        // Indexes 1 to 5 are read, so the stored row must have at least six entries; index 0 is
        // not used here.
        List<String> invo = db.GetNotSentInvoice();
        DeclarationGlobal.getInstance().setMember(invo.get(1));
        // Boolean.valueOf gives true only for the text "true", ignoring case; any other value
        // means false.
        DeclarationGlobal.getInstance().setPhotoFromAlbum(Boolean.valueOf(invo.get(2)));
        DeclarationGlobal.getInstance().setInsuredNumber(invo.get(3));
        DeclarationGlobal.getInstance().setImage(invo.get(4));
        DeclarationGlobal.getInstance().setImage_thumbinal(invo.get(5));
        //get user login and password
        User user = db.GetUserCred();
        DeclarationGlobal.getInstance().setLogin(user.login);
        DeclarationGlobal.getInstance().setPassword(user.pswd);

        db.close();
        String name = DeclarationGlobal.getInstance().getMember();

//Image
        String imagePath = getFileStreamPath(DeclarationGlobal.getInstance().getImage())
                .getAbsolutePath();
        bitmap = BitmapFactory.decodeFile(imagePath);
        tv_name_later = (TextView) findViewById(R.id.new_dec2_name_later);
        tv_name_later.setText(name);

        //Image
        iv_image_later = (ImageView) findViewById(R.id.new_dec2_image_later);
        iv_image_later.setImageBitmap(bitmap);

        View backBtn = findViewById(R.id.new_dec2_back_later);
        // Abandons the saved declaration: deletes all not-sent rows and returns to the main
        // screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                db = new IAKdbManage(v.getContext());
                db.open();
                db.DeleteTableRows("InvoiceNotSent");
                db.close();
                Intent intent = new Intent(NewDeclActivity_step2_later.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        View sendBtn = findViewById(R.id.new_dec2_send_later);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the send-later dialog of this class is shown instead.
                boolean connectionExist = CommonData.hasConnection(activity);
                if (connectionExist) {
                    try {
                        SendDeclaration();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(v.getContext());
                }
            }
        });
    }

    /**
     * The file name is the insured number, an underscore and a year-month-day_hour-minute-second
     * timestamp. The photo is sent as a full-quality JPEG, Base64-encoded on one line.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void SendDeclaration() throws IOException {
        //create a filename
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String date = df.format(Calendar.getInstance().getTime());
        String filename = DeclarationGlobal.getInstance().getInsuredNumber() + "_" + date;
//        send image as base64 string
        ByteArrayOutputStream stream_img = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream_img);
        SendPhotoUtils.send(
                this,
                new InvoiceImage(
                        filename,
                        Base64.encodeToString(stream_img.toByteArray(), Base64.NO_WRAP),
                        DeclarationGlobal.getInstance().getMember(),
                        0,
                        true,
                        "0",
                        true
                ), new SendPhotoUtils.StateCallback() {

                    // Disables the send button while the upload runs so it cannot be started
                    // twice.
                    @Override
                    public void onStart() {
                        findViewById(R.id.new_dec2_send_later).setClickable(false);
                        isSendPhotoRunning = true;
                    }

                    @Override
                    public void onStop(boolean success) {
                        findViewById(R.id.new_dec2_send_later).setClickable(true);
                        isSendPhotoRunning = false;
                        if(success){
                            finish();
                        }
                    }
                });
        stream_img.close();

    }

    /**
     * Cancel discards the saved declaration by deleting the not-sent rows and returns to the main
     * screen. "Later" keeps the rows and opens the archive.
     */
    protected void showAlertDialog(Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_later_verzenden);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.alert_dialog_message_later);
        tv_message.setText(getResources().getString(R.string.new_decl_send_later));

        Button bt_cancel = (Button) dialog.findViewById(R.id.aletr_dialog_button_Cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db = new IAKdbManage(v.getContext());
                db.open();
                db.DeleteTableRows("InvoiceNotSent");
                db.close();
                dialog.dismiss();
                Intent intent = new Intent(NewDeclActivity_step2_later.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button bt_later = (Button) dialog.findViewById(R.id.aletr_dialog_button_later);
        bt_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NewDeclActivity_step2_later.this,
                        ArchiveActivity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * This runs after onCreate, so the singleton data saved before recreation replaces the values
     * onCreate just loaded from the database.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GlobalData data = savedInstanceState.getParcelable("GlobalData");
        DeclarationGlobal.getInstance().setGlobalData(data);
    }

    /**
     * Saves the singleton's data under the same key that onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("GlobalData",
                DeclarationGlobal.getInstance().getGlobalData());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Frees the bitmap's pixel memory; the null check covers an image that could not be decoded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Ignored while an upload runs. Otherwise the saved declaration is deleted and step 1 opens,
     * so a new declaration starts there.
     */
    @Override
    public void onBackPressed() {
        if (!isSendPhotoRunning) {
            super.onBackPressed();
            deleteNotSentInv();
            Intent intent = new Intent(this, NewDeclActivity_step1.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses its own database handle, opened and closed just for this delete.
     */
    private void deleteNotSentInv() {
        IAKdbManage db = new IAKdbManage(this);
        db.open();
        db.DeleteTableRows("InvoiceNotSent");
        db.close();
    }
}
