/*
 * Takes the result of the PIN dialog that AuthenticationRequestHandler.handleRequest opens. A
 * confirmed PIN goes to the user auth manager to read the stored user secret, and a
 * RefreshTokenReadHandler built from the same handler and request takes the outcome. Cancelling
 * posts a negative answer for the transaction.
 */
package com.mirovel.mobile.sdk.android.library.model;

import com.mirovel.mobile.sdk.android.library.handlers.PinConfirmationHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.TransactionRequest;

/**
 * Handle pin for pin-based authentication
 */
final class PinEntryHandler implements PinConfirmationHandler {

    /**
     * Authentication request to handle
     */
    final TransactionRequest authenticationRequest;

    /**
     * Callback registering with handler
     */
    final AuthenticationRequestHandler handler;

    /**
     * ctor
     * @param handler
     * @param authenticationRequest
     */
    PinEntryHandler(AuthenticationRequestHandler handler, TransactionRequest authenticationRequest) {
        this.handler = handler;
        this.authenticationRequest = authenticationRequest;
    }

    @Override
    public final void confirmed(char[] pin) {
        // Confirming sends no answer here; the PIN and the request pass on to readUserSecret and
        // its callback.
        this.handler.userAuthManager.readUserSecret(pin, new RefreshTokenReadHandler(this.handler, this.authenticationRequest));
    }

    @Override
    public final void canceled() {
        // This is the same false answer that handleRequest sends when no refresh token is stored.
        this.handler.sendAnswer(this.authenticationRequest.getTransactionId(), this.authenticationRequest.getToken(), false);
    }
}
