package iak.mobile.icmobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;

import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.InsuranceCard;
import iak.mobile.rest.EHICRequest;
import iak.mobile.rest.EHICResourceHelper;
import iak.mobile.rest.EHICResponse;

import java.util.List;

import retrofit.client.Header;

/**
 * Generate EHIC
 */
public class EHICUtils {

    /**
     * Scopes requested with each resource call. The additional string array passed alongside is
     * empty.
     */
    public static final String[] DEFAULT_SCOPES = new String[]{"read"};

    /**
     * Interface for callback as result information about begin and end of generation process
     */
    public interface StateCallback {
        void onStart();

        void onStop(boolean success);
    }

    /**
     * Starts async generation of EHIC
     *
     * @param context      context needed to create token info headers for the resource call
     * @param ehicRequest  is a request model with required information to build request json object
     * @param stateHandler is an interface for callback as result information about begin and end of generation process
     */
    public static void generateEHIC(final Context context, final EHICRequest ehicRequest, final StateCallback stateHandler) {
        // Without a connection nothing happens: no progress view and no callback. context must be
        // an Activity, since it is cast for showProgress.
        if (CommonData.hasConnection(context)) {
            CommonData.showProgress(true, context, (Activity) context); //mLoginStatusView
            performGeneration(context, ehicRequest, stateHandler);
        }
    }

    /**
     * Method performs EHIC Resource call and handles the result
     *
     * @param context      context needed to create token info headers for the resource call
     * @param ehicRequest  is a request model with required information to build request json object
     * @param stateHandler is an interface for callback as result information about begin and end of generation process
     */
    private static void performGeneration(final Context context, final EHICRequest ehicRequest, final StateCallback stateHandler) {
        // If no client instance exists the method returns without calling stateHandler.
        final MirovelClient mirovelClient = MirovelClient.getInstance();

        if (mirovelClient != null) {

            final EHICResourceHelper ehicHelper = new EHICResourceHelper(context, mirovelClient, ehicRequest);

            // onStart fires only once the connection and client checks have passed, just before
            // the request is issued.
            stateHandler.onStart();

            ehicHelper.performResourceAction(new MirovelResourceHandler<EHICResponse>() {
                // Per-call retry state that the SDK reads and writes through setRetry and isRetry.
                // It starts false.
                private boolean retry = false;

                @Override
                public void resourceSuccess(final EHICResponse ehicResponse, final List<Header> headers) {
                    EHICUtils.onSuccess(context, ehicResponse, stateHandler);
                }

                @Override
                public void resourceCallError() {
                    // Every failure callback shows a short message and reports onStop(false). None
                    // of them hides the progress view itself.
                    Toast.makeText(context, "Resource call error.", Toast.LENGTH_LONG).show();
                    stateHandler.onStop(false);
                }

                @Override
                public void resourceCallBadRequest() {
                    Toast.makeText(context, "Bad request.", Toast.LENGTH_LONG).show();
                    stateHandler.onStop(false);
                }

                @Override
                public void resourceCallErrorAuthenticationFailed() {
                    Toast.makeText(context, "Authentication failed.", Toast.LENGTH_LONG).show();
                    stateHandler.onStop(false);
                }

                @Override
                public void getScopeError() {
                    Toast.makeText(context, "Scope error.", Toast.LENGTH_LONG).show();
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
                    stateHandler.onStop(false);
                }

                @Override
                public void getInvalidGrantType() {
                    Toast.makeText(context, "Invalid grant type.", Toast.LENGTH_LONG).show();
                    stateHandler.onStop(false);
                }
            }, DEFAULT_SCOPES, new String[0]);
        }
    }

    /**
     * Method process the result of generation process
     *
     * @param context       context needed to retrieve resources string
     * @param ehicResponse including information about result of generation process and InsuranceCard object
     */
    private static void onSuccess(final Context context, final EHICResponse ehicResponse, final StateCallback stateHandler) {

        // Only ResponseCode OK stores the cards and reports success. Any other code reports
        // failure without touching the database.
        EHICResponse.GeneratedEHICResult result = ehicResponse.getGeneratedEHIC();
        int code = result.getResponseCode();

        switch (code) {
            case CommonData.OK:
                // Cards are written before onStop(true), so the callback can already read them.
                persistInsuranceCards(context, result.getInsuranceCards());
                stateHandler.onStop(true);
                break;
            default:
                stateHandler.onStop(false);
                break;
        }
    }

    /**
     * Method saves to database information about InsuranceCard if it was generated by webservice
     *
     * @param ctx            context needed to retrieve resources string
     * @param insuranceCards including information about InsuranceCard returned from json string
     */
    private static void persistInsuranceCards(final Context ctx, final List<InsuranceCard> insuranceCards) {
        final IAKdbManage db = new IAKdbManage(ctx);

        // One database session covers the whole list. An empty list opens and closes it without
        // writing, while a null list throws NullPointerException before close.
        db.open();
        for (final InsuranceCard card : insuranceCards) {
            final ContentValues vals = new ContentValues();

            vals.put("Name", card.getName());
            vals.put("GivenName", card.getGivenName());
            vals.put("BirthDate", card.getBirthDate());
            vals.put("Id", card.getCardId());
            vals.put("Institution", card.getInstitution());
            vals.put("Expire", card.getExpire());
            vals.put("CardNr", card.getCardNr());

            // One SaveInsuranceCard call per card, with values taken as-is from the card getters.
            db.SaveInsuranceCard(vals);
        }
        db.close();
    }
}
