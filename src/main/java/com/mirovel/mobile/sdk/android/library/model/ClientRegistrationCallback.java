/*
 * Completes the registration started by ClientManager.registerClient. On success it stores the
 * issued client id and secret under the same storage keys the manager reads at construction, makes
 * the response the manager's current credentials, updates the JWT verifier's key set from it, and
 * only then notifies the handler. On failure it just reports the error, and the manager stays
 * unregistered because registerClient already cleared its credentials.
 */
package com.mirovel.mobile.sdk.android.library.model;

import com.mirovel.mobile.sdk.android.library.handlers.RegistrationHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.OpenIdConfiguration;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ClientRegistrationCallback implements Callback<OpenIdConfiguration> {
  final ClientManager clientManager;
  final RegistrationHandler registrationHandler;

  ClientRegistrationCallback(ClientManager clientManager, RegistrationHandler registrationHandler) {
    this.clientManager = clientManager;
    this.registrationHandler = registrationHandler;
  }

  @Override
  public final void success(OpenIdConfiguration dcrResponse, Response response) {
    clientManager.storage.putString(ClientManager.decodeString((short) 137, (byte) (ClientManager.keyBytes[171] - 1), (byte) ((ClientManager.keyBytes[171] - 1) >>> 1)), dcrResponse.getClientId());
    clientManager.storage.putString(ClientManager.decodeString((short) 95, (byte) (ClientManager.keyBytes[171] - 1), (short) 19), dcrResponse.getClientSecret());
    // The response is assigned as ClientCredentials, and it is also what getCredentials returns
    // until the next reset.
    clientManager.credentials = dcrResponse;
    clientManager.jwtSignatureVerifier.updateJwks(dcrResponse);
    // Called last so the handler sees stored credentials and updated keys.
    registrationHandler.registrationSuccess();
  }

  @Override public final void failure(RetrofitError error) {
    registrationHandler.registrationError();
  }
}
