/*
 * Relays the answer from the simple confirmation dialog back to the server through the handler's
 * sendAnswer, with the request's transaction id and token.
 * AuthenticationRequestHandler.processRequest shows that dialog when the request type has no
 * remaining attempts.
 */
package com.mirovel.mobile.sdk.android.library.model;

import com.mirovel.mobile.sdk.android.library.model.entity.TransactionRequest;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationDialog;

/**
 * Callback for simple questions
 */
final class ConfirmationDialogCallback implements ConfirmationDialog.ConfirmationDialogHandler {

    final TransactionRequest authenticationRequest;
    final AuthenticationRequestHandler handler;

    /**
     * ctor
     */
    ConfirmationDialogCallback(final AuthenticationRequestHandler handler, final TransactionRequest authenticationRequest) {

        this.handler = handler;
        this.authenticationRequest = authenticationRequest;
    }

    @Override
    public final void confirmed() {
        // Confirming answers true, and sendAnswer encrypts the token before posting it.
        handler.sendAnswer(authenticationRequest.getTransactionId(), authenticationRequest.getToken(), true);
    }

    @Override
    public final void canceled() {
        // Cancelling still posts an answer, with false, so the transaction gets a reply either
        // way.
        handler.sendAnswer(authenticationRequest.getTransactionId(), authenticationRequest.getToken(), false);
    }

}
