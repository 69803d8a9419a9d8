/*
 * Sends one EHIC request to the gateway's GenerateEHIC endpoint. The Retrofit interface is built
 * from the base class's rest adapter, and performResourceAction posts the stored request with the
 * bearer header, then routes the answer or the error through the shared callback.
 */
package iak.mobile.rest;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Asks the gateway to generate an EHIC
 */
public class EHICResourceHelper extends ResourceHelperAbstract<EHICResponse> {

    private interface EHICRestClient {
        @POST("/GenerateEHIC")
        void generateEHIC(@Header("Authorization") String authenticationHeader, @Body EHICRequest request, Callback<EHICResponse> responseCallback);
    }

    /**
     * Field initialisers run after the super constructor returns, so the adapter already exists
     * when this proxy is created.
     */
    private final EHICRestClient restClient = getRestAdapter().create(EHICRestClient.class);
    private final EHICRequest request;

    public EHICResourceHelper(final Context context, final MirovelClient mirovelClient, final EHICRequest request) {
        super(mirovelClient);
        this.request = request;
    }

    @Override
    public void performResourceAction(final MirovelResourceHandler<EHICResponse> resourceHandler, final String[] scopes, final String... params) {
        restClient.generateEHIC(getAuthenticationHeader(), request, createCallback(resourceHandler));
    }
}
