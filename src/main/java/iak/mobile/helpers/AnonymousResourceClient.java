/*
 * Fetches the anonymous client resource through Retrofit and reports the result to a Mirovel
 * resource handler. performResourceActionImpl sends an asynchronous GET with the anonymous
 * Authorization header from the base class. On success the parsed AnonymousResponse is passed on,
 * and on failure the error goes to the base class's handleError together with the original scopes
 * and params.
 */
package iak.mobile.helpers;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;
import com.mirovel.mobile.sdk.android.library.helpers.AnonymousResourceHelperAbstract;

import iak.mobile.model.AnonymousResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;

public class AnonymousResourceClient extends AnonymousResourceHelperAbstract<AnonymousResponse> {

    /**
     * A void return with a Callback parameter makes Retrofit run the request asynchronously and
     * deliver the result to the callback.
     */
    private interface AnonymousResourceRestClient {
        @GET("/client/resource/anonymous")
        void getResource(@Header("Authorization") String authenticationHeader, Callback<AnonymousResponse> responseCallback);
    }

    /**
     * Created once per instance during construction, after the super constructor returns, and
     * reused for every request.
     */
    final AnonymousResourceRestClient anonymousResourceRestClient = getRestAdapter().create(AnonymousResourceRestClient.class);

    public AnonymousResourceClient(final MirovelClient mirovelClient) {
        super(mirovelClient);
    }

    @Override
    protected void performResourceActionImpl(final MirovelResourceHandler<AnonymousResponse> resourceHandler, final String[] scopes, final String... params) {
        anonymousResourceRestClient.getResource(getAnonymousAuthenticationHeader(), new Callback<AnonymousResponse>() {
            @Override
            public void success(AnonymousResponse anonymousResponse, Response response) {
                resourceHandler.resourceSuccess(anonymousResponse, null);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                handleError(retrofitError, resourceHandler, scopes, params);
            }
        });
    }
}
