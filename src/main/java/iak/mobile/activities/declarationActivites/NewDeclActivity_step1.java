/*
 * Runs the first step of a new declaration. The user picks a relative from a spinner filled from
 * the local database, then either takes a camera photo (request code 0) or picks one from the
 * gallery (request code 1). onActivityResult decodes the chosen image twice, once at full target
 * size and once at thumbnail size. If the image is tall enough, it stores both as JPEG files
 * sharing a timestamp name, records the names in the DeclarationGlobal singleton and opens
 * NewDeclActivity_step2. Shorter images go through a dialog whose continue button stores them the
 * same way via continueWithImage. The camera path and the singleton's data are saved and restored
 * when the activity is recreated.
 */
package iak.mobile.activities.declarationActivites;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.activities.MainActivity;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.User;
import iak.mobile.icmobile.CommonData;
import iak.mobile.icmobile.DeclarationGlobal;
import iak.mobile.icmobile.GlobalData;
import iak.mobile.icmobile.ImageHelper;
import iak.mobile.icmobile.ikArrayAdapter;
import iak.mobile.utils.DialogUtils;
import iak.mobile.utils.PhotoPermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class NewDeclActivity_step1 extends AppCompatActivity {

    private Spinner spinner;
    private IAKdbManage db;
    /**
     * Absolute path of the temp file the camera writes to. It is set just before the camera is
     * launched and read back in onActivityResult case 0, and it is kept in the saved instance
     * state so it outlives a recreation of the activity while the camera is open.
     */
    private String currentImg;
    /**
     * Static, so it is shared by every instance; onCreate resets it to false. It becomes true only
     * when a decoded image meets MIN_IMAGE_DIM in height, and it gates the store-and-continue path
     * in onActivityResult.
     */
    private static boolean continue_with_current_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_decl_step1);
        //this variable is taken into account only when checked image is too small
        continue_with_current_image = false;
        Tracker t = ((IcMobileApplication) getApplication()).getTracker(
                IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/invoice");
        t.send(new HitBuilders.AppViewBuilder().build());

        spinner = (Spinner) findViewById(R.id.spinner);

        // spinner item selection listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                String name = spinner.getSelectedItem().toString();
                // Only a real choice is written to the singleton; selecting the literal entry
                // leaves any previously set member as it was.
                if (!"Kies...".equals(name)) {
                    DeclarationGlobal.getInstance().setMember(name);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Besides filling the spinner, this copies the stored login and password into
        // DeclarationGlobal, so the later steps rely on it running here.
        loadSpinnerData();

        findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choose_relative text is passed to GetRelativesForSpinner when the list is
                // built. While an item equal to it is selected, no photo is taken and a dialog
                // asks for a relative instead.
                if(spinner.getSelectedItem().toString().equals(getResources().getString(R.string.choose_relative))){
                    showAlertDialog(view.getContext());
                }
                else {
                    // onActivityResult case 0 reads the photo back from this path rather than from
                    // the result intent, so the path must be set before the camera starts.
                    currentImg = getTempFile(NewDeclActivity_step1.this).getAbsolutePath();
                    PhotoPermissionUtils.makePhotoWithSupport(NewDeclActivity_step1.this, currentImg);
                }
            }
        });

        findViewById(R.id.photoAlbum_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(spinner.getSelectedItem().toString().equals(getResources().getString(R.string.choose_relative))){
                    showAlertDialog(view.getContext());
                }
                else {
                    // Request code 1 sends the result to the gallery branch of onActivityResult,
                    // which takes the image Uri from the returned intent.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);//one can be replaced with any action code
                }
            }
        });

    }

    private File getTempFile(Context context){
        // The folder is named after the package and sits on external storage. Every call returns
        // the same image.tmp inside it, so each camera photo overwrites the previous one.
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if(!path.exists()){
            path.mkdir();
        }
        return new File(path, "image.tmp");
    }

    private void loadSpinnerData() {
        db = new IAKdbManage(this);
        db.open();
        List<String> relatives = db.GetRelativesForSpinner(getResources().getString(R.string.choose_relative));
        User user = db.GetUserCred();
        db.close();

        DeclarationGlobal.getInstance().setLogin(user.login);
        DeclarationGlobal.getInstance().setPassword(user.pswd);
        // Stores the text "true" or "false" depending on whether the relatives list contains that
        // exact literal entry.
        String response = String.valueOf(relatives.contains("InsuredNumber"));
        DeclarationGlobal.getInstance().setInsuredNumber(response);

        ikArrayAdapter dataAdapter = new ikArrayAdapter(this,
                android.R.layout.simple_list_item_1, relatives, 0);

        dataAdapter.setDropDownViewResource(R.layout.spinner_row);
        spinner.setPrompt(getResources().getString(R.string.choose_insured));
        spinner.setAdapter(dataAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // 0 is the camera result and 1 is the gallery result. In both cases the album flag is set
        // before resultCode is checked, so a cancelled capture or pick still updates it.
        switch (requestCode) {
            case 0:
                DeclarationGlobal.getInstance().setPhotoFromAlbum(false);
                if (resultCode == RESULT_OK) {
                    // Builds the image Uri from the temp file path kept in currentImg.
                    Uri selectedImage = Uri.fromFile(new File(currentImg));
                    if (selectedImage == null) {
                        ContentResolver resolver = getContentResolver();
                        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, null, null, projection[1] + " DESC");
                        if (cursor.moveToFirst())
                            selectedImage = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getInt(0));
                        cursor.close();
                    }
                    try {
                        // Decodes the same Uri twice: once bounded by TARGET_IMAGE_DIM for the
                        // stored image and once by TARGET_IMAGE_DIM_THUMB for the thumbnail.
                        Bitmap resizedImage = ImageHelper.decodeSampledBitmapFromStream(selectedImage,
                                CommonData.TARGET_IMAGE_DIM,
                                CommonData.TARGET_IMAGE_DIM,
                                getApplicationContext());
                        Bitmap resizedImage_thumbinal = ImageHelper.decodeSampledBitmapFromStream(selectedImage,
                                CommonData.TARGET_IMAGE_DIM_THUMB,
                                CommonData.TARGET_IMAGE_DIM_THUMB,
                                getApplicationContext());

                        // An image shorter than MIN_IMAGE_DIM is not stored here; the dialog
                        // decides what happens to it. Both bitmaps are passed along unrecycled
                        // because the dialog's continue button still needs them.
                        if (resizedImage.getHeight() < CommonData.MIN_IMAGE_DIM) {
                            continue_with_current_image = false;
                            showImageTooSmallDialog(this, resizedImage, resizedImage_thumbinal);
                        } else
                            continue_with_current_image = true;

                        if (resizedImage != null && continue_with_current_image) {

                            // Both files share one millisecond timestamp as their base name, for
                            // example 12345.jpg and 12345_thumbinal.jpg, so the pair can be
                            // matched by name.
                            String file = String.valueOf(System.currentTimeMillis());
                            String extension = ".jpg";
                            String filename = file + extension;
                            String filename_thumbinal = file + "_thumbinal" + extension;

                            // The && short-circuits: if storing the full image fails, the
                            // thumbnail is not written and the activity stays on this step.
                            if (ImageHelper.storeImage(resizedImage, getApplicationContext(), filename, CommonData.DEFAULT_IMAGE_QUALITY) && ImageHelper.storeImage(resizedImage_thumbinal, getApplicationContext(), filename_thumbinal, CommonData.DEFAULT_IMAGE_QUALITY_THUMB)) {
                                spinner.getSelectedItem();
                                DeclarationGlobal.getInstance().setImage(filename);
                                DeclarationGlobal.getInstance().setImage_thumbinal(filename_thumbinal);
                                Intent i = new Intent(NewDeclActivity_step1.this, NewDeclActivity_step2.class);
                                startActivity(i);
                                // finish drops this step from the back stack, so pressing back in
                                // step 2 does not return here.
                                finish();
                            }
                            // Recycled after the store attempt whether or not it succeeded.
                            resizedImage.recycle();
                            resizedImage_thumbinal.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception thrown while decoding or storing shows the generic error
                        // dialog.
                        DialogUtils.showCustomAlertDialog(this, getString(R.string.error_201));
                    }
                    // Runs on every RESULT_OK pass, whether the image was stored, sent to the
                    // dialog or failed.
                    CommonData.showProgress(false, getApplicationContext(), this);
                }
                break;

            case 1:
                DeclarationGlobal.getInstance().setPhotoFromAlbum(true);
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    // When the gallery returns no Uri, the newest MediaStore image is used
                    // instead, ordered by DATE_TAKEN descending. Its id is appended to the content
                    // Uri, for example id 42 gives EXTERNAL_CONTENT_URI + "/42".
                    if (selectedImage == null) {
                        ContentResolver resolver = getContentResolver();
                        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, null, null, projection[1] + " DESC");
                        if (cursor.moveToFirst())
                            selectedImage = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getInt(0));
                        cursor.close();
                    }
                    try {

                        Bitmap resizedImage = ImageHelper.decodeSampledBitmapFromStream(selectedImage,
                                CommonData.TARGET_IMAGE_DIM,
                                CommonData.TARGET_IMAGE_DIM,
                                this);
                        Bitmap resizedImage_thumbinal = ImageHelper.decodeSampledBitmapFromStream(selectedImage,
                                CommonData.TARGET_IMAGE_DIM_THUMB,
                                CommonData.TARGET_IMAGE_DIM_THUMB,
                                this);

                        // A null decode shows the error dialog, and the null check below then
                        // skips storing.
                        if (resizedImage == null) {
                            DialogUtils.showCustomAlertDialog(this, getString(R.string.error_201));
                        } else if (resizedImage.getHeight() < CommonData.MIN_IMAGE_DIM) {
                            continue_with_current_image = false;
                            showImageTooSmallDialog(this, resizedImage, resizedImage_thumbinal);
                        } else
                            continue_with_current_image = true;

                        if (resizedImage != null && continue_with_current_image) {

                            String file = String.valueOf(System.currentTimeMillis());
                            String extension = ".jpg";
                            String filename = file + extension;
                            String filename_thumbinal = file + "_thumbinal" + extension;

                            if (ImageHelper.storeImage(resizedImage, getApplicationContext(), filename, CommonData.DEFAULT_IMAGE_QUALITY) && ImageHelper.storeImage(resizedImage_thumbinal, getApplicationContext(), filename_thumbinal, CommonData.DEFAULT_IMAGE_QUALITY_THUMB)) {
                                DeclarationGlobal.getInstance().setImage(filename);
                                DeclarationGlobal.getInstance().setImage_thumbinal(filename_thumbinal);
                                Intent ii = new Intent(NewDeclActivity_step1.this, NewDeclActivity_step2.class);
                                startActivity(ii);
                                finish();
                            }
                            resizedImage.recycle();
                            resizedImage_thumbinal.recycle();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        DialogUtils.showCustomAlertDialog(this, getString(R.string.error_201));
                    } catch (IOException e) {
                        e.printStackTrace();
                        DialogUtils.showCustomAlertDialog(this, getString(R.string.error_201));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PhotoPermissionUtils can react to the permission answer for the photo
        // request it issued.
        PhotoPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Single-button notice shown when a photo is requested before a relative is chosen.
     */
    protected void showAlertDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The transparent window background lets the custom layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_message = (TextView) dialog.findViewById(R.id.alert_dialog_message);
        tv_message.setText(getResources().getString(R.string.new_decl_no_relative_dialog_msg));
        Button bt_ok = (Button) dialog.findViewById(R.id.aletr_dialog_button_OK);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Copies the shown dialog's window attributes and changes only the width to MATCH_PARENT
        // and the height to WRAP_CONTENT.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /**
     * Two-button dialog for an undersized image. Back only resets the flag and dismisses. Continue
     * stores both bitmaps through continueWithImage, which moves on to step 2 on success.
     */
    void showImageTooSmallDialog(Context context, Bitmap resizedImage, Bitmap resizedImage_thumbnail) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(getResources().getString(R.string.photo_to_small));
        // The button with the positive id is labelled back and the one with the negative id is
        // labelled continue, so the ids do not follow the buttons' roles.
        Button bt_terug = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        bt_terug.setText(getResources().getString(R.string.btn_back), TextView.BufferType.NORMAL);
        bt_terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_with_current_image = false;
                dialog.dismiss();
            }
        });
        Button bt_doorgan = (Button) dialog.findViewById(R.id.dialog_two_buttons_negative);
        bt_doorgan.setText(getResources().getString(R.string.btn_continue), TextView.BufferType.NORMAL);
        bt_doorgan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithImage(resizedImage, resizedImage_thumbnail);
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
     * Uses the same timestamp naming and two-stage store as onActivityResult but skips the height
     * check; on success it advances to step 2 and finishes this step.
     */
    public void continueWithImage(Bitmap resizedImage, Bitmap resizedImage_thumbinal) {

        String file = String.valueOf(System.currentTimeMillis());
        String extension = ".jpg";
        String filename = file + extension;
        String filename_thumbinal = file + "_thumbinal" + extension;

        if (ImageHelper.storeImage(resizedImage, getApplicationContext(), filename, CommonData.DEFAULT_IMAGE_QUALITY) && ImageHelper.storeImage(resizedImage_thumbinal, getApplicationContext(), filename_thumbinal, CommonData.DEFAULT_IMAGE_QUALITY_THUMB)) {

            DeclarationGlobal.getInstance().setImage(filename);
            DeclarationGlobal.getInstance().setImage_thumbinal(filename_thumbinal);
            Intent ii = new Intent(NewDeclActivity_step1.this, NewDeclActivity_step2.class);
            startActivity(ii);
            finish();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved declaration data back into the singleton so the values set earlier, such
        // as login and member, survive recreation.
        GlobalData data = savedInstanceState.getParcelable("GlobalData");
        DeclarationGlobal.getInstance().setGlobalData(data);
        // Restores the camera path needed by onActivityResult case 0 if the result arrives after
        // recreation.
        currentImg = savedInstanceState.getString("currentImg");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both keys are put into the bundle before super so they are part of the saved state.
        savedInstanceState.putParcelable("GlobalData", DeclarationGlobal.getInstance().getGlobalData());
        savedInstanceState.putString("currentImg", currentImg);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is opened explicitly and this step is
        // finished.
        Intent ii = new Intent(NewDeclActivity_step1.this, MainActivity.class);
        startActivity(ii);
        finish();
    }
}
