/*
 * Uploads one InvoiceImage to the gateway's UploadInvoice endpoint. The image is fixed at
 * construction, and each performResourceAction call posts it with the current bearer header,
 * delivering an UploadInvoiceResponse or a mapped error to the given handler.
 */
package iak.mobile.rest;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;

import iak.mobile.model.InvoiceImage;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Uploads an invoice photo to the gateway
 */
public class UploadInvoiceResourceHelper extends ResourceHelperAbstract<UploadInvoiceResponse> {

    private interface UploadInvoiceRestClient {
        @POST("/UploadInvoice")
        void uploadInvoice(@Header("Authorization") String authenticationHeader, @Body InvoiceImage invoiceImage, Callback<UploadInvoiceResponse> responseCallback);
    }

    /**
     * Created after the base constructor has built the adapter, so getRestAdapter is non-null
     * here.
     */
    private final UploadInvoiceRestClient restClient = getRestAdapter().create(UploadInvoiceRestClient.class);
    private final InvoiceImage invoiceImage;

    public UploadInvoiceResourceHelper(final Context context, final MirovelClient mirovelClient, final InvoiceImage invoiceImage) {
        super(mirovelClient);
        this.invoiceImage = invoiceImage;
    }

    @Override
    public void performResourceAction(final MirovelResourceHandler<UploadInvoiceResponse> resourceHandler, final String[] scopes, final String... params) {
        // Every call sends a new request with the same image, so calling this twice uploads the
        // image twice.
        restClient.uploadInvoice(getAuthenticationHeader(), invoiceImage, createCallback(resourceHandler));
    }
}
