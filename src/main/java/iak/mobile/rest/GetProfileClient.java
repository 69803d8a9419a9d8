/*
 * Posts the profile request to the gateway's GetProfile endpoint with the user's bearer token; the
 * answer reaches the handler as a ProfileResponse, and the base class maps 401, 400 and other
 * failures.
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
 * Fetches the user's profile (cards, policies, relatives) from the gateway
 */
public class GetProfileClient extends ResourceHelperAbstract<ProfileResponse> {

    private interface GetProfileRestClient {
        @POST("/GetProfile")
        void getProfile(@Header("Authorization") String authenticationHeader, @Body ProfileRequest request, Callback<ProfileResponse> responseCallback);
    }

    /**
     * Built after the base constructor has set up the adapter, so getRestAdapter is non-null at
     * this point.
     */
    private final GetProfileRestClient restClient = getRestAdapter().create(GetProfileRestClient.class);
    private final ProfileRequest request;

    public GetProfileClient(final Context context, final MirovelClient mirovelClient, final ProfileRequest request) {
        super(mirovelClient);
        this.request = request;
    }

    @Override
    public void performResourceAction(final MirovelResourceHandler<ProfileResponse> resourceHandler, final String[] scopes, final String... params) {
        // The header is built at each call, so the access token current at this moment is sent,
        // not one captured at construction.
        restClient.getProfile(getAuthenticationHeader(), request, createCallback(resourceHandler));
    }
}
