/*
 * Acts as the SDK's single entry point. setupInstance wires up the shared components with the
 * application context and publishes the one instance that getInstance returns; getInstance returns
 * null until then. Every other call hands its work to an object obtained from MirovelComponents,
 * and passes browserInitHandler along when a flow may need the sign-in page. The scopes field is
 * the only state carried between calls: authorize records it and enrollForMobileAuthentication
 * reuses it. Revocation results come back through RevokeRequestHandler, which turns request
 * outcomes into the app's revoke callbacks.
 */
package com.mirovel.mobile.sdk.android.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mirovel.mobile.sdk.android.library.handlers.AuthorizationInitHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelRevokeHandler;
import com.mirovel.mobile.sdk.android.library.handlers.PinValidator;
import com.mirovel.mobile.sdk.android.library.handlers.RequestHandler;
import com.mirovel.mobile.sdk.android.library.model.AuthorizationFlow;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientCredentials;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationDialogSelector;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.DialogProvider;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCreatePinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCurrentPinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

import unnamed.MirovelComponents;
import unnamed.TamperDetector;

/**
 * Entry point of the SDK: sign-in, tokens, sign-off, mobile authentication and the dialogs it uses.
 */
public final class MirovelClient {

    /**
     * Set only by setupInstance, and each call replaces it; getInstance returns null before the
     * first call.
     */
    private static MirovelClient instance;

    private final Context context;
    private final MirovelClientConfigModel configModel;
    /**
     * Shared by authorize and enrollForMobileAuthentication: a flow that needs the sign-in page
     * calls it with the page's uri, and the uri opens in whatever activity handles ACTION_VIEW,
     * normally a browser.
     */
    private final AuthorizationInitHandler browserInitHandler;
    // scopes of the latest authorization, used again when enrolment has to authorize
    private String[] scopes;

    private MirovelClient(final Context context, final MirovelClientConfigModel configModel) {
        this.context = context;
        this.configModel = configModel;
        this.browserInitHandler = new AuthorizationInitHandler() {
            @Override
            public void initAuthorization(final Uri uri) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The stored context is normally the application context, and Android throws when
                // an activity is started from outside an Activity without FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MirovelClient.this.context.startActivity(intent);
            }
        };
    }

    public static MirovelClient getInstance() {
        return instance;
    }

    public static MirovelClient setupInstance(final Context context, final MirovelClientConfigModel configModel) {
        // Keeping the application context in the static instance avoids holding an Activity alive;
        // the given context is used as it is only when it has no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TamperDetector.init(appContext);
        MirovelComponents.initialize(configModel, appContext);
        DialogProvider.setInstance();
        // Created after the components and the dialog provider are set up, so the returned
        // instance finds them initialised.
        instance = new MirovelClient(appContext, configModel);
        return instance;
    }

    public MirovelClientConfigModel getConfigModel() {
        return configModel;
    }

    /**
     * Signs the user in: with the PIN when a refresh token is stored, otherwise in the browser.
     */
    public void authorize(final String[] scopes, final MirovelAuthorizationHandler handler) {
        // Remembered before the flow starts so that a later enrolment can authorize with the same
        // scopes; before any authorize on this instance, enrolment gets null.
        this.scopes = scopes;
        MirovelComponents.getAuthorizationFlow().authorize(scopes, handler, browserInitHandler);
    }

    /**
     * Hands the redirect of the sign-in page back to the authorization in progress.
     */
    public void handleAuthorizationCallback(final Uri callbackUri) {
        final AuthorizationFlow authorizationFlow = MirovelComponents.getAuthorizationFlow();
        // Only a uri the flow recognises as its redirect is forwarded; any other uri is ignored
        // and no callback runs.
        if (!authorizationFlow.isNotRedirectUri(callbackUri)) {
            authorizationFlow.handleAuthorizationCallback(callbackUri);
        }
    }

    /**
     * @return the user's access token, null when the user is not signed in
     */
    public String getAccessToken() {
        return MirovelComponents.getUserAuthManager().getAccessToken();
    }

    /**
     * Revokes the user's access token.
     */
    public void logout(final MirovelRevokeHandler handler) {
        final ClientCredentials credentials = MirovelComponents.getClientManager().getCredentials();
        // Without stored client credentials there is nothing to revoke with, so the handler gets
        // revokeError at once and no request is made.
        if (credentials == null) {
            handler.revokeError();
            return;
        }
        // Only the access token is revoked, named by the token type passed here; disconnect
        // deregisters the client instead.
        MirovelComponents.getUserAuthManager().revokeUserToken(credentials, "access_token", new RevokeRequestHandler(handler));
    }

    /**
     * Drops the user's data on this device and revokes the tokens of this client.
     */
    public void disconnect(final MirovelRevokeHandler handler) {
        final ClientCredentials credentials = MirovelComponents.getClientManager().getCredentials();
        if (credentials == null) {
            handler.revokeError();
            return;
        }
        MirovelComponents.getUserAuthManager().deregisterClient(credentials, new RevokeRequestHandler(handler));
    }

    /**
     * Enrols this device for mobile authentication with the given push registration id.
     */
    public void enrollForMobileAuthentication(final String registrationId, final MirovelMobileAuthEnrollmentHandler handler) {
        // Uses the scopes of the latest authorize; browserInitHandler lets enrolment open the
        // sign-in page when it has to authorize first.
        MirovelComponents.getEnrollmentController().startEnrollment(registrationId, scopes, handler, browserInitHandler);
    }

    /**
     * Handles a push message of the mobile authentication.
     */
    public void handlePushNotification(final Bundle data) {
        MirovelComponents.getAuthenticationRequestHandler().handleAuthenticationBundle(data);
    }

    /**
     * Checks a new PIN against the PIN policy fetched from the server, telling the dialog what is wrong.
     */
    public boolean isPinValid(final char[] pin, final MirovelPinValidationDialog dialog) {
        // A new validator is built on each call from the client configuration the fetcher holds at
        // that moment, so a changed policy applies from the next check.
        return new PinValidator(MirovelComponents.getClientConfigFetcher().getClientConfig()).validate(pin, dialog);
    }

    /**
     * These setters keep nothing in this object: the dialogs go to the DialogProvider instance
     * that setupInstance creates.
     */
    public void setCreatePinDialog(final MirovelCreatePinDialog dialog) {
        DialogProvider.getInstance().setMirovelCreatePinDialog(dialog);
    }

    public void setCurrentPinDialog(final MirovelCurrentPinDialog dialog) {
        DialogProvider.getInstance().setMirovelCurrentPinDialog(dialog);
    }

    public void setConfirmationDialogSelector(final ConfirmationDialogSelector selector) {
        DialogProvider.getInstance().setConfirmationDialogSelector(selector);
    }

    public void setConfirmationWithPinDialog(final ConfirmationWithPin dialog) {
        DialogProvider.getInstance().setConfirmationWithPinDialog(dialog);
    }

    /**
     * Maps requestSuccess to revokeSuccess and requestError to revokeError, one call each, for
     * both logout and disconnect.
     */
    private static final class RevokeRequestHandler implements RequestHandler {
        private final MirovelRevokeHandler revokeHandler;

        RevokeRequestHandler(final MirovelRevokeHandler revokeHandler) {
            this.revokeHandler = revokeHandler;
        }

        @Override
        public void requestSuccess() {
            revokeHandler.revokeSuccess();
        }

        @Override
        public void requestError() {
            revokeHandler.revokeError();
        }
    }
}
