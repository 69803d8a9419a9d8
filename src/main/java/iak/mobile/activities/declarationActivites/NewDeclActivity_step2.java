/*
 * Second step of a new declaration: shows the photo and member picked in step 1, looks up that
 * member's insured number and uploads the photo as a base64 JPEG. All declaration data lives in
 * the DeclarationGlobal singleton, which is saved and restored across recreation. The send button
 * runs a connection check and then SendDeclaration. If the singleton is marked offline,
 * SendDeclaration hands off to performAuthentication, whose success handler clears the flag and
 * calls SendDeclaration again. While an upload runs, isSendingPhotoRunning blocks the back key.
 * Leaving through back returns to step 1 and deletes the stored image file.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.activities.ArchiveActivity;
import iak.mobile.db.IAKdbManage;
import iak.mobile.dialogs.AcceptWithPinDialog;
import iak.mobile.dialogs.ConfirmationDialog;
import iak.mobile.helpers.MirovelCreatePin;
import iak.mobile.helpers.MirovelCurrentPin;
import iak.mobile.icmobile.CommonData;
import iak.mobile.icmobile.DeclarationGlobal;
import iak.mobile.icmobile.SendPhotoUtils;
import iak.mobile.model.InvoiceImage;
import iak.mobile.onegini.Constants;
import iak.mobile.onegini.NssOneginiConfigurationDeploy;
import iak.mobile.utils.ArchiveUtils;
import iak.mobile.utils.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NewDeclActivity_step2 extends AppCompatActivity {

    /**
     * Tag for the log entries written by the authorization handler.
     */
    private static final String TAG = NewDeclActivity_step2.class.getSimpleName();
    /**
     * Decoded once in onCreate, compressed again on every send and recycled in onDestroy.
     */
    Bitmap bitmap;
    private TextView tv_name;
    private ImageView iv_image;
    private IAKdbManage db;
    /**
     * Set in the upload callback's onStart and cleared in onStop; onBackPressed does nothing while
     * it is true.
     */
    private boolean isSendingPhotoRunning;

    /**
     * Lets the anonymous click listener pass the activity as a context, since inside the listener
     * `this` is the listener.
     */
    private Activity activity = this;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton is restored before anything reads it, because the next lines take the
        // member and image name from it.
        if (savedInstanceState != null) {
            DeclarationGlobal.getInstance().setGlobalData(savedInstanceState.getParcelable("GlobalData"));
        }
        setContentView(R.layout.activity_new_decl_step2);

        // Reports a screen view for the send screen to the app's analytics tracker.
        Tracker mTracker = ((IcMobileApplication) getApplication()).getTracker(
                IcMobileApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("/send");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        String name = DeclarationGlobal.getInstance().getMember();

//Image
        String imagePath = getFileStreamPath(DeclarationGlobal.getInstance().getImage())
                .getAbsolutePath();
        // decodeFile returns null when the file is missing or cannot be decoded; onDestroy checks
        // for null before recycling.
        bitmap = BitmapFactory.decodeFile(imagePath);
//=============================================================================================  
//look up the insured number of the selected member
//=============================================================================================  
        db = new IAKdbManage(this);
        db.open();
        List<String> relatives = db.GetRelativesINSnrForDec(name);
        db.close();
        // Only the first insured number found is used; with an empty list the singleton keeps
        // whatever number it already held.
        if(relatives.size()>0){
            DeclarationGlobal.getInstance().setInsuredNumber(relatives.get(0));
        }
        tv_name = (TextView) findViewById(R.id.new_dec2_name);
        tv_name.setText(name);

        //Image
        iv_image = (ImageView) findViewById(R.id.new_dec2_image);
        iv_image.setImageBitmap(bitmap);

        View backBtn = findViewById(R.id.new_dec2_back);
        // Goes back to step 1 and removes the image file this step was showing, so a new photo can
        // be taken there.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewDeclActivity_step2.this, NewDeclActivity_step1.class);
                startActivity(intent);
                finish();
                deleteCurrentImage();
            }
        });

        View sendBtn = findViewById(R.id.new_dec2_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, an alert is shown and this activity finishes when the
                // alert reports it is done.
                boolean connectionExist = CommonData.hasConnection(activity);
                if (connectionExist) {
                    // An IOException from the send is only printed; the screen stays as it is.
                    try {
                        SendDeclaration();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogUtils
                            .showAlertDialog(v.getContext(), new DialogUtils.FinishListener() {
                                @Override
                                public void onFinish() {
                                    finish();
                                }
                            });
                }
            }
        });
    }

    /**
     * The shared client is set up lazily; the pin and confirmation dialogs are registered only
     * when it is first created, with this activity as their context.
     */
    private MirovelClient getMirovelClient() {
        MirovelClient client = MirovelClient.getInstance();
        if (client == null) {
            client = MirovelClient.setupInstance(
                    this,
                    NssOneginiConfigurationDeploy
                            .getInstance());

            client.setCreatePinDialog(new MirovelCreatePin(this));
            client.setCurrentPinDialog(new MirovelCurrentPin(this));
            client.setConfirmationDialogSelector(new ConfirmationDialog(this));
            client.setConfirmationWithPinDialog(new AcceptWithPinDialog(this));
        }
        return client;
    }

    /**
     * Asks the client to authorize with the default scopes. On success the offline flag is cleared
     * before SendDeclaration is called again; in the other order SendDeclaration would see the
     * flag still set and start authorization again. Each failure callback logs its case and shows
     * an error dialog. A failed client registration instead offers a retry dialog that calls this
     * method again.
     */
    private void performAuthentication() {
        getMirovelClient().authorize(Constants.DEFAULT_SCOPES,
                new MirovelAuthorizationHandler() {

                    @Override
                    public void authorizationSuccess() {
                        try {
                            DeclarationGlobal.getInstance().setOffline(false);
                            SendDeclaration();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void authorizationError() {
                        showError("Authorization Error");
                    }

                    @Override
                    public void authorizationException(Exception e) {
                        Log.e(TAG, "Error - authorizationException", e);
                        showError(e.getMessage());
                    }

                    @Override
                    public void authorizationErrorInvalidRequest() {
                        Log.e(TAG, "Error - authorizationErrorInvalidRequest");
                        showError("Authorization Error Invalid Request");
                    }

                    @Override
                    public void authorizationErrorClientRegistrationFailed() {
                        Log.e(TAG, "Error - authorizationErrorClientRegistrationFailed");
                        showTryAlertDialog(getString(R.string.registration_failed));
                    }

                    @Override
                    public void authorizationErrorInvalidState() {
                        Log.e(TAG, "Error - authorizationErrorInvalidState");
                        showError("Authorization Error Invalid State");
                    }

                    @Override
                    public void authorizationErrorInvalidGrant(int remainingAttempts) {
                        Log.e(TAG, "Error - authorizationErrorInvalidGrant (" + remainingAttempts + ")");
                        showError("Authorization Error Invalid Grant (" + remainingAttempts + ")");
                    }

                    @Override
                    public void authorizationErrorNotAuthenticated() {
                        Log.e(TAG, "Error - authorizationErrorNotAuthenticated");
                        showError("Authorization Error Not Authenticated");
                    }

                    @Override
                    public void authorizationErrorInvalidScope() {
                        Log.e(TAG, "Error - authorizationErrorInvalidScope");
                        showError("Authorization Error Invalid Scope");
                    }

                    @Override
                    public void authorizationErrorNotAuthorized() {
                        Log.e(TAG, "Error - authorizationErrorNotAuthorized");
                        showError("Authorization Error Not Authorized");
                    }

                    @Override
                    public void authorizationErrorInvalidGrantType() {
                        Log.e(TAG, "Error - authorizationErrorInvalidGrantType");
                        showError("Authorization Error Invalid Grant Type");
                    }

                    @Override
                    public void authorizationErrorTooManyPinFailures() {
                        Log.e(TAG, "Error - authorizationErrorTooManyPinFailures");
                        showError("Authorization Error Too Many Pin Failures");
                    }

                    @Override
                    public void authorizationClientConfigFailed() {
                        Log.e(TAG, "Error - authorizationClientConfigFailed");
                        showError("Authorization Client Config Failed");
                    }
                });
    }

    /**
     * The resource string is the format and errorMsg its argument, so the message is shown inside
     * the app's standard error text.
     */
    private void showError(String errorMsg) {
        showCustomAlertDialog(String.format(getApplicationContext().getResources().getString(R.string.default_error), errorMsg));
    }

    /**
     * One-button alert with no title and a transparent background; OK only dismisses it.
     */
    private void showCustomAlertDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.alert_dialog_message);
        tv_message.setText(msg);

        Button bt_cancel = (Button) dialog.findViewById(R.id.aletr_dialog_button_OK);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // The layout params are copied from the shown window and changed after show(), so only
        // width, height and margin differ from the dialog's defaults.
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 5.f;
        window.setAttributes(lp);
    }

    /**
     * Retry dialog for a failed registration: the positive button runs authorization again, and
     * the negative one closes the dialog and finishes the activity.
     */
    private void showTryAlertDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(msg);

        Button bt_ok = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        bt_ok.setText(getString(R.string.try_agian));

        Button bt_cancel = (Button) dialog.findViewById(R.id.dialog_two_buttons_negative);
        bt_cancel.setText(getString(R.string.btn_break));

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAuthentication();
                dialog.dismiss();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Back and touches outside cannot close it, so the user must choose between retrying and
        // stopping.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 5.f;
        window.setAttributes(lp);
    }

    /**
     * Uploads the current photo, or starts authorization first when the declaration is marked
     * offline. The file name is the insured number, an underscore and a timestamp in
     * year-month-day_hour-minute-second form, which contains no spaces or colons. The bitmap is
     * compressed to JPEG at full quality and Base64-encoded with NO_WRAP, so the payload is a
     * single line with no line breaks.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void SendDeclaration() throws IOException {
        if (DeclarationGlobal.getInstance().isOffline()) {
            performAuthentication();
            return;
        }

        //create a filename
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String date = df.format(Calendar.getInstance().getTime());
        String filename = DeclarationGlobal.getInstance().getInsuredNumber() + "_" + date;

//        send image as base64 string
        ByteArrayOutputStream stream_img = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream_img);
        SendPhotoUtils
                .send(this, new InvoiceImage(
                                filename,
                                Base64.encodeToString(stream_img.toByteArray(), Base64.NO_WRAP),
                                DeclarationGlobal.getInstance().getMember(),
                                0,
                                true,
                                "0",
                                true
                        ),
                        new SendPhotoUtils.StateCallback() {

                            // Disables the send button so a second tap cannot start another upload
                            // while this one runs.
                            @Override
                            public void onStart() {
                                View sendBtn = findViewById(R.id.new_dec2_send);
                                sendBtn.setClickable(false);
                                isSendingPhotoRunning = true;
                            }

                            // Re-enables sending. The activity finishes only on success; after a
                            // failure the user stays here and can tap send again.
                            @Override
                            public void onStop(boolean success) {
                                View sendBtn = findViewById(R.id.new_dec2_send);
                                sendBtn.setClickable(true);
                                isSendingPhotoRunning = false;
                                if (success) {
                                    finish();
                                }
                            }
                        });
        // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
        // toByteArray.
        stream_img.close();
    }

    /**
     * Offers sending later. The "later" button opens the archive, adds the declaration to the
     * not-sent archive and finishes this activity; cancel only dismisses the dialog.
     */
    public void showAlertDialog(final Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_later_verzenden);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.alert_dialog_message_later);
        tv_message.setText(c.getResources().getString(R.string.new_decl_send_later));

        Button bt_cancel = (Button) dialog.findViewById(R.id.aletr_dialog_button_Cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        Button bt_later = (Button) dialog.findViewById(R.id.aletr_dialog_button_later);
        bt_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(c, ArchiveActivity.class);
                c.startActivity(intent);
                ArchiveUtils.AddToNotSentArchive(v.getContext());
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
     * Removes the image file named in the singleton from the app's private files directory.
     */
    private void deleteCurrentImage() {
        deleteFile(DeclarationGlobal.getInstance().getImage());

    }

    /**
     * Puts the singleton's data into the bundle so onCreate can restore it after the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("GlobalData",
                DeclarationGlobal.getInstance().getGlobalData());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Releases the bitmap's pixel memory once the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * While an upload runs the back key is ignored. Otherwise the activity finishes, step 1 opens
     * and the image file is deleted.
     */
    @Override
    public void onBackPressed() {
        if (!isSendingPhotoRunning) {
            super.onBackPressed();
            Intent intent = new Intent(this, NewDeclActivity_step1.class);
            startActivity(intent);
            finish();
            deleteCurrentImage();
        }
    }

}
