package iak.mobile.icmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;

import iak.icmobile.R;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step3;
import iak.mobile.model.InvoiceImage;
import iak.mobile.rest.UploadInvoiceResourceHelper;
import iak.mobile.rest.UploadInvoiceResponse;
import iak.mobile.utils.DialogUtils;

import java.util.List;

import retrofit.client.Header;

/**
 * Send invoice photo
 */
public class SendPhotoUtils {

    /**
     * Scopes requested with each upload. The extra string array passed alongside is empty.
     */
    public static final String[] DEFAULT_SCOPES = new String[]{"read"};

    /**
     * Interface for callback as result information about begin and end of sending process
     */
    public interface StateCallback {
        void onStart();

        void onStop(boolean success);
    }

    /**
     * Starts async sends photo
     *  @param context      context needed to create token info headers for the resource call
     * @param fileToSend  is a invoice image
     * @param stateHandler is an interface for callback as result information about begin and end of sending process
     */
    public static void send(final Context context, final InvoiceImage fileToSend, final StateCallback stateHandler) {
        // Without a connection nothing happens and stateHandler is never called. context must be
        // an Activity, since showProgress casts it.
        if (CommonData.hasConnection(context)) {
            CommonData.showProgress(true, context, (Activity) context); //mLoginStatusView
            sendPhoto(context, fileToSend, stateHandler);
        }
    }

    /**
     * Method performs UploadInvoice Resource call and handles the result
     *
     * @param context      context needed to send invoice image
     * @param fileToSend  is a invoice image
     * @param stateHandler is an interface for callback as result information about begin and end of sending process
     */
    private static void sendPhoto(final Context context, final InvoiceImage fileToSend, final StateCallback stateHandler) {
        final MirovelClient mirovelClient = MirovelClient.getInstance();

        if (mirovelClient != null) {

            final UploadInvoiceResourceHelper uploadInvoiceHelper = new UploadInvoiceResourceHelper(context, mirovelClient, fileToSend);

            // onStart fires only after the connection and client checks have passed.
            stateHandler.onStart();

            uploadInvoiceHelper.performResourceAction(new MirovelResourceHandler<UploadInvoiceResponse>() {
                // Per-call retry state that the SDK reads and writes through setRetry and isRetry.
                // It starts false.
                private boolean retry = false;

                @Override
                public void resourceSuccess(final UploadInvoiceResponse uploadInvoiceResponse, final List<Header> headers) {
                    SendPhotoUtils.onSuccess(context, uploadInvoiceResponse, stateHandler);
                }

                @Override
                public void resourceCallError() {
                    Toast.makeText(context, "Resource call error.", Toast.LENGTH_LONG).show();
                    // Each failure path shows a short message, then the generic error dialog with
                    // code 500, then reports onStop(false).
                    SendPhotoUtils.onError(context);
                    stateHandler.onStop(false);
                }

                @Override
                public void resourceCallBadRequest() {
                    Toast.makeText(context, "Bad request.", Toast.LENGTH_LONG).show();
                    SendPhotoUtils.onError(context);
                    stateHandler.onStop(false);
                }

                @Override
                public void resourceCallErrorAuthenticationFailed() {
                    Toast.makeText(context, "Authentication failed.", Toast.LENGTH_LONG).show();
                    SendPhotoUtils.onError(context);
                    stateHandler.onStop(false);
                }

                @Override
                public void getScopeError() {
                    Toast.makeText(context, "Scope error.", Toast.LENGTH_LONG).show();
                    SendPhotoUtils.onError(context);
                    stateHandler.onStop(false);
                }

                @Override
                public void setRetry(final boolean isResourceRetry) {
                    retry = isResourceRetry;
                }

                @Override
                public boolean isRetry() {
                    return retry;
                }

                @Override
                public void getUnauthorizedClient() {
                    Toast.makeText(context, "Client Unauthorized.", Toast.LENGTH_LONG).show();
                    SendPhotoUtils.onError(context);
                    stateHandler.onStop(false);
                }

                @Override
                public void getInvalidGrantType() {
                    Toast.makeText(context, "Invalid grant type.", Toast.LENGTH_LONG).show();
                    SendPhotoUtils.onError(context);
                    stateHandler.onStop(false);
                }
            }, DEFAULT_SCOPES, new String[0]);
        } else {
            // Without a client instance the same error path runs, so the progress view is hidden
            // and failure is reported.
            SendPhotoUtils.onError(context);
            stateHandler.onStop(false);
        }
    }

    private static void onError(Context context) {
        closeDialog(context);
        // 500 fills the placeholder of default_error, because no server code exists on these
        // paths.
        DialogUtils.showCustomAlertDialog(context, String.format(context.getResources().getString(R.string.default_error), 500));
    }

    /**
     * Method process the result of sending photo process
     *
     * @param context       context needed to retrieve resources string
     * @param uploadInvoiceResponse including information about result of the upload
     */
    private static void onSuccess(final Context context, final UploadInvoiceResponse uploadInvoiceResponse, final StateCallback stateHandler) {

        int code = uploadInvoiceResponse.getUploadInvoiceResult().getResponseCode();

        switch (code) {
            case CommonData.OK:
                // Success opens step 3 and returns before closeDialog, so the progress view is not
                // hidden here.
                context.startActivity(new Intent(context, NewDeclActivity_step3.class));
                stateHandler.onStop(true);
                return;
            case CommonData.IMAGE_CORRUPTED:
                DialogUtils.showCustomAlertDialog(context, context.getResources().getString(R.string.error_201));
                break;
            default:
                DialogUtils.showCustomAlertDialog(context, String.format(context.getResources().getString(R.string.default_error),code));
        }
        // Reached for every non-OK code. Progress is hidden after the dialog is shown, then
        // failure is reported.
        closeDialog(context);
        stateHandler.onStop(false);
    }

    private static void closeDialog(Context context) {
        // Same Activity cast as in send, so context must still be an Activity.
        CommonData.showProgress(false, context, (Activity) context);
    }
}
