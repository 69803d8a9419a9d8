/*
 * Shows two full-width, untitled dialogs with transparent backgrounds: a one-button message alert
 * and a send-later prompt. Each one inflates its layout, wires buttons that dismiss the dialog,
 * calls show, and then widens the window through setFullWidth. In the send-later prompt, the later
 * button opens the archive screen, runs AddToNotSentArchive and notifies the caller through
 * FinishListener.
 */
package iak.mobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import iak.icmobile.R;
import iak.mobile.activities.ArchiveActivity;

public class DialogUtils {

    /**
     * Callback that the send-later dialog invokes after the archive call and before the dialog
     * closes.
     */
    public interface FinishListener {
        void onFinish();
    }

    public static void showCustomAlertDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be removed before setContentView, because Android rejects
        // requestWindowFeature once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.alert_dialog_message);
        tv_message.setText(msg);

        Button bt_ok = (Button) dialog.findViewById(R.id.aletr_dialog_button_OK);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Runs after show so that the size attributes apply to the window as it is displayed.
        setFullWidth(dialog);
    }

    public static void showAlertDialog(final Context c, final FinishListener finishListener) {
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
                // Order: the archive screen starts first, then AddToNotSentArchive runs with the
                // button's context, then the caller is told to finish; a null finishListener would
                // throw only after archiving.
                Intent intent = new Intent(c, ArchiveActivity.class);
                c.startActivity(intent);
                ArchiveUtils.AddToNotSentArchive(v.getContext());
                finishListener.onFinish();
                dialog.dismiss();
            }
        });

        dialog.show();
        setFullWidth(dialog);
    }

    //This makes the dialog take up the full width
    private static void setFullWidth(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The current attributes are copied first so that only width and height change and the
        // window keeps every other setting.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
