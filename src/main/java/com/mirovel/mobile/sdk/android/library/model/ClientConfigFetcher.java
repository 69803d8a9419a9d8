/*
 * Requests this client's configuration from the server, authenticating with HTTP Basic credentials
 * taken from the ClientManager, and keeps the returned PinPolicy in memory. The result arrives
 * asynchronously: the success callback stores it and then notifies the ClientConfigHandler, and a
 * failure only notifies the handler. getClientConfig returns null until a fetch has succeeded, so
 * callers should read it after clientConfigSuccess.
 */
package com.mirovel.mobile.sdk.android.library.model;

import com.mirovel.mobile.sdk.android.library.handlers.ClientConfigHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.PinChallenge;
import com.mirovel.mobile.sdk.android.library.model.entity.PinPolicy;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import unnamed.AuthHeaderBuilder;
import unnamed.OkClientHolder;
import unnamed.MirovelComponents;

/**
 * Fetches client config and stores it
 */
public final class ClientConfigFetcher {

  final private ClientConfigFetcher.ClientConfigApi api;
  final private ClientManager clientManager;
  private PinPolicy clientConfig;

  public ClientConfigFetcher(MirovelClientConfigModel configModel, ClientManager clientManager) {
    // The Retrofit API is built once here from the config model and the OkHttp client, and every
    // fetch reuses it.
    api = MirovelComponents.createAuthRestAdapter(configModel, OkClientHolder.getClient()).create(ClientConfigApi.class);
    this.clientManager = clientManager;
  }

  public final void fetchClientConfig(final ClientConfigHandler clientConfigHandler) {
    // Credentials are null while ClientManager is unregistered, so calling this before
    // registration throws a NullPointerException.
    String clientId = clientManager.getCredentials().getClientId();
    String authHeader = new AuthHeaderBuilder().setUsername(clientId).setPassword(clientManager.getCredentials().getClientSecret()).buildBasicAuth();
    api.getClientConfig(authHeader, clientId, new Callback<PinChallenge>() {
      @Override public final void success(final PinChallenge clientConfigResponse, final Response response) {
        // Overwrites any earlier config, and the field is set before the handler runs so the
        // handler can already read it through getClientConfig.
        clientConfig = clientConfigResponse.getPinPolicy();
        clientConfigHandler.clientConfigSuccess();
      }

      @Override public final void failure(final RetrofitError error) {
        // The previously fetched config, if any, is left in place.
        clientConfigHandler.clientConfigError();
      }
    });
  }

  public final PinPolicy getClientConfig() {
    return clientConfig;
  }

  interface ClientConfigApi {
    /**
     * The client id fills the {client_id} path segment, and the same id is the Basic auth
     * username.
     */
    @GET("/oauth/client/{client_id}/config") void getClientConfig(@Header("Authorization") String authHeader, @Path("client_id") String clientId, Callback<PinChallenge> cb);
  }
}
