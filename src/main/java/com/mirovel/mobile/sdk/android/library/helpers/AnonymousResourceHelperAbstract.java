package com.mirovel.mobile.sdk.android.library.helpers;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;
import com.mirovel.mobile.sdk.android.library.handlers.ResourceTokenRequestHandler;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.MirovelComponents;
import unnamed.OkClientHolder;

/**
 * Base of the calls to resources that need a client token instead of a user's token.
 *
 * @param <T> type of the resource
 */
public abstract class AnonymousResourceHelperAbstract<T> {

    protected final MirovelClient mirovelClient;

    public AnonymousResourceHelperAbstract(final MirovelClient mirovelClient) {
        this.mirovelClient = mirovelClient;
    }

    /**
     * @return a rest adapter for the resource server
     */
    protected RestAdapter getRestAdapter() {
        // Builds a new adapter on every call, on the shared OkClient, aimed at the configured
        // resource base URL.
        return new RestAdapter.Builder()
                .setClient(OkClientHolder.getClient())
                .setEndpoint(mirovelClient.getConfigModel().getResourceBaseUrl())
                .build();
    }

    /**
     * @return the authorization header carrying the client token
     */
    protected String getAnonymousAuthenticationHeader() {
        return "Bearer " + MirovelComponents.getUserAuthManager().getClientAccessToken();
    }

    /**
     * Gets a client token for the scopes, then calls the resource.
     */
    public void performResourceAction(final MirovelResourceHandler<T> resourceHandler, final String[] scopes, final String... params) {
        // A client token is requested on every call, the retry after a 401 included. The resource
        // is called only after the token request succeeds.
        MirovelComponents.getUserAuthManager().requestClientToken("client_credentials", scopes,
                new ResourceTokenRequestHandler<MirovelResourceHandler<T>>(resourceHandler) {
                    @Override
                    public void requestSuccess() {
                        performResourceActionImpl(resourceHandler, scopes, params);
                    }
                });
    }

    protected abstract void performResourceActionImpl(MirovelResourceHandler<T> resourceHandler, String[] scopes, String... params);

    /**
     * Reports a failed resource call; a refused client token is renewed and the call made once more.
     */
    protected void handleError(final RetrofitError error, final MirovelResourceHandler<T> resourceHandler, final String[] scopes, final String... params) {
        final Response response = error.getResponse();
        // No response at all is reported as a plain error and is never retried.
        if (response == null) {
            resourceHandler.resourceCallError();
        } else if (response.getStatus() == 401) {
            // The retry flag lives on the handler and nothing here clears it. So one handler gets
            // at most one retry, and a second 401 is reported as failed authentication.
            if (resourceHandler.isRetry()) {
                resourceHandler.resourceCallErrorAuthenticationFailed();
            } else {
                resourceHandler.setRetry(true);
                performResourceAction(resourceHandler, scopes, params);
            }
        } else if (response.getStatus() == 400) {
            resourceHandler.resourceCallBadRequest();
        } else {
            resourceHandler.resourceCallError();
        }
    }
}
