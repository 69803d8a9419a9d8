/*
 * Shared base for authenticated gateway calls. The constructor builds one Retrofit RestAdapter per
 * helper on the process-wide OkClient and the configured resource base URL, and subclasses create
 * their endpoint interface from it. Each call sends a Bearer header with the current access token.
 * Results go to the caller's MirovelResourceHandler: successes arrive with the response headers,
 * and failures are sorted by HTTP status.
 */
package iak.mobile.rest;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import unnamed.OkClientHolder;

/**
 * Base of the gateway calls made with the user's access token
 */
public abstract class ResourceHelperAbstract<T> {

    private final MirovelClient mirovelClient;
    private final RestAdapter restAdapter;

    protected ResourceHelperAbstract(final MirovelClient mirovelClient) {
        this.mirovelClient = mirovelClient;
        // A null mirovelClient fails here with a NullPointerException, because the endpoint is
        // read from its config model.
        this.restAdapter = new RestAdapter.Builder()
                .setClient(OkClientHolder.getClient())
                .setEndpoint(mirovelClient.getConfigModel().getResourceBaseUrl())
                .build();
    }

    public abstract void performResourceAction(MirovelResourceHandler<T> resourceHandler, String[] scopes, String... params);

    protected RestAdapter getRestAdapter() {
        return restAdapter;
    }

    protected String getAuthenticationHeader() {
        // Reads the token at call time; a null token yields the header text "Bearer null".
        return "Bearer " + mirovelClient.getAccessToken();
    }

    /**
     * Callback handing the gateway's answer to the resource handler
     */
    protected Callback<T> createCallback(final MirovelResourceHandler<T> resourceHandler) {
        return new Callback<T>() {
            @Override
            public void success(T resource, Response response) {
                resourceHandler.resourceSuccess(resource, response.getHeaders());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                handleError(retrofitError, resourceHandler);
            }
        };
    }

    protected void handleError(final RetrofitError retrofitError, final MirovelResourceHandler<T> resourceHandler) {
        final Response response = retrofitError.getResponse();
        // A RetrofitError without an HTTP response, as on a network failure, is reported as a
        // generic call error.
        if (response == null) {
            resourceHandler.resourceCallError();
            return;
        }
        // Example: status 401 calls resourceCallErrorAuthenticationFailed, 400 calls
        // resourceCallBadRequest, and any other status, such as 500, calls resourceCallError.
        switch (response.getStatus()) {
            case 401:
                resourceHandler.resourceCallErrorAuthenticationFailed();
                break;
            case 400:
                resourceHandler.resourceCallBadRequest();
                break;
            default:
                resourceHandler.resourceCallError();
                break;
        }
    }
}
