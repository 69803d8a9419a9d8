/*
 * Runs an app-side authorization flow with two entry points. authorize first makes sure the client
 * is registered and validated, then fetches client configuration and builds an authorization URI
 * for the host app to open; handleAuthorizationCallback later checks the redirect, exchanges its
 * code for tokens and has the user set a PIN for the stored secret. When a refresh token is
 * already held, authorize instead unlocks the secret with the current PIN and refreshes the access
 * token, and changePin reuses that chain before asking for a new PIN. The handler, scopes and
 * state fields are written by authorize or changePin and read by the later callbacks, so the
 * redirect can only be handled after one of those calls on the same instance. Each step is
 * asynchronous, and results reach the caller only through handler callbacks.
 */
package com.mirovel.mobile.sdk.android.library.model;

import android.net.Uri;

import com.mirovel.mobile.sdk.android.library.handlers.AuthorizationInitHandler;
import com.mirovel.mobile.sdk.android.library.handlers.ClientConfigHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.handlers.PinChangeAuthorizationAdapter;
import com.mirovel.mobile.sdk.android.library.handlers.PinValidator;
import com.mirovel.mobile.sdk.android.library.handlers.RegistrationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.SimpleReadHandler;
import com.mirovel.mobile.sdk.android.library.handlers.StorageHandler;
import com.mirovel.mobile.sdk.android.library.handlers.TokenRequestAuthorizationAdapter;
import com.mirovel.mobile.sdk.android.library.handlers.ValidationHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientIdentity;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.DialogProvider;

import java.util.Arrays;

import unnamed.StateGenerator;
import unnamed.UriBuilder;

/**
 * One instance carries one flow at a time: each call to authorize or changePin overwrites the
 * handler fields, so callbacks still pending from an earlier call report to the newest handler.
 */
public final class AuthorizationFlow {

    final ClientManager clientRegistration;
    final UserAuthManager pinManager;
    final MirovelClientConfigModel configModel;
    final ClientConfigFetcher clientConfigProvider;
    /**
     * Receives the built authorization URI; it is set only by authorize.
     */
    AuthorizationInitHandler initHandler;
    /**
     * Set by both authorize and changePin, and used by the redirect handling, the restart paths
     * and isNotRedirectUri; it stays null until one of those two calls is made.
     */
    MirovelAuthorizationHandler authorizationHandler;
    /**
     * Kept so that the paths which register the client again can restart authorize with the same
     * scopes.
     */
    String[] scopes;
    /**
     * Regenerated on each successful init and compared with the state parameter of the redirect;
     * null until the first URI is built, which makes every earlier callback fail the state check.
     */
    String state;

    /**
     * Stores the four collaborators and makes no calls; the handler, scope and state fields stay
     * null until authorize or changePin runs.
     */
    public AuthorizationFlow(final UserAuthManager pinManager, final ClientManager clientRegistration,
                             final MirovelClientConfigModel configModel, final ClientConfigFetcher clientConfigProvider) {
        this.pinManager = pinManager;
        this.clientRegistration = clientRegistration;
        this.configModel = configModel;
        this.clientConfigProvider = clientConfigProvider;
    }

    /**
     * Answers from the presence of an access token alone; the branch in authorize that asks for a
     * PIN tests for a refresh token instead.
     */
    public final boolean isPinRegistered() {
        return pinManager.hasAccessToken();
    }

    /**
     * The arguments are stored before any branch runs because nested callbacks and
     * handleAuthorizationCallback read them from the fields. The branches are tried in order: an
     * unregistered client is registered first, a held refresh token leads to the PIN unlock, and
     * otherwise the client is validated and the init URI is built.
     */
    public final void authorize(final String[] scopes, final MirovelAuthorizationHandler handler,
                          final AuthorizationInitHandler initHandler) {
        this.authorizationHandler = handler;
        this.initHandler = initHandler;
        this.scopes = scopes;
        // On successful registration, authorize calls itself again with the same arguments, so the
        // flow re-enters and falls through to the next branch.
        if (clientRegistration.isUnregistered()) {
            //CLIENT REGISTRATION CASE
            clientRegistration.registerClient(new RegistrationHandler() {
                @Override
                public void registrationSuccess() {
                    authorize(scopes, handler, initHandler);
                }

                @Override
                public void registrationError() {
                    handler.authorizationErrorClientRegistrationFailed();
                }
            });
        } else if (pinManager.hasRefreshToken()) {
            // The entered PIN is used twice, to read the stored secret and, after the refresh
            // succeeds, to save the secret again.
            DialogProvider.getInstance().getMirovelCurrentPinDialog().getCurrentPin(new MirovelPinProvidedHandler() {
                @Override
                public void onPinProvided(final char[] pin) {
                    pinManager.readUserSecret(pin, new UserAuthManager.SimpleHandler(pinManager, new SimpleReadHandler() {
                        @Override
                        public void readSuccess() {
                            // The second argument is a fixed string that decodeString builds from
                            // the table; the same call appears in changePin.
                            pinManager.refreshAccessToken(
                                    clientRegistration.getCredentials(), decodeString(lookupTable[18], (short) 55, (short) 56),
                                    new TokenRequestAuthorizationAdapter(handler) {
                                        @Override
                                        public void requestSuccess() {
                                            // The caller hears of success only after the secret
                                            // has been saved again; a storage failure is reported
                                            // as a general authorization error even though the
                                            // refresh worked.
                                            pinManager.saveUserSecret(pin, new StorageHandler() {
                                                @Override
                                                public void storageSuccess() {
                                                    handler.authorizationSuccess();
                                                }

                                                @Override
                                                public void storageError() {
                                                    handler.authorizationError();
                                                }
                                            });
                                        }

                                        @Override
                                        public void requestErrorNotAuthenticated() {
                                            // A refresh the server rejects as not authenticated
                                            // wipes the stored user data and registers the client
                                            // anew, so the restarted authorize finds no refresh
                                            // token and goes through validation and the init URI.
                                            pinManager.clearUserData();
                                            clientRegistration.registerClient(new RegistrationHandler() {
                                                @Override
                                                public void registrationSuccess() {
                                                    // Restarts with the handler fields rather than the
                                                    // captured arguments, so a newer call's handlers
                                                    // receive the outcome.
                                                    authorize(scopes, authorizationHandler, initHandler);
                                                }

                                                @Override
                                                public void registrationError() {
                                                    authorizationHandler.authorizationErrorClientRegistrationFailed();
                                                }
                                            });
                                        }
                                    });
                        }

                        @Override
                        public void readException(final Exception e) {
                            handler.authorizationException(e);
                        }
                    }));
                }
            });
        } else {
            // Runs only with a registered client and no refresh token; the three validation
            // outcomes are handled below.
            clientRegistration.validateClient(new ValidationHandler() {
                @Override
                public void validationSuccess() {
                    clientConfigProvider.fetchClientConfig(new ClientConfigHandler() {
                        @Override
                        public void clientConfigSuccess() {
                            // A new state on every init replaces the previous one, so only a
                            // redirect answering the most recent URI passes the check in
                            // handleAuthorizationCallback.
                            state = new StateGenerator().generate();
                            //INIT OPERATION CASE
                            String spaceSeparatedScopes;
                            if (configModel.shouldGetIdToken()) {
                                // Copies the scopes into an array one slot longer and leaves the
                                // caller's array untouched; for example, two scopes become three
                                // entries, the last filled with a fixed decoded scope.
                                String[] scopesWithIdToken = Arrays.copyOf(scopes, scopes.length + 1);
                                scopesWithIdToken[scopesWithIdToken.length - 1] =
                                        decodeString(lookupTable[30], (byte) (lookupTable[30] | 0x2c), (short) 53);
                                spaceSeparatedScopes = PinValidator.join(scopesWithIdToken);
                            } else {
                                spaceSeparatedScopes = PinValidator.join(scopes);
                            }
                            // Reads the client ID from the registered credentials and the redirect
                            // URI from getRedirectUri; the code exchange later calls
                            // getRedirectUri again, so both requests carry the same value.
                            Uri uri = new UriBuilder().setBaseUrl(configModel.getBaseUrl()).useDefaultHost().setClientId(clientRegistration
                                    .getCredentials().getClientId()).setRedirectUri(getRedirectUri()).setScope(spaceSeparatedScopes).setState(state)
                                    .buildUri();
                            // The flow then waits for the host app to pass the resulting redirect
                            // to handleAuthorizationCallback.
                            initHandler.initAuthorization(uri);
                            //END OF INIT OPERATION CASE
                        }

                        @Override
                        public void clientConfigError() {
                            handler.authorizationClientConfigFailed();
                        }
                    });
                }

                @Override
                public void validationError() {
                    // Registration and a restart happen only when validation left the client
                    // unregistered; otherwise the caller gets the registration-failed callback and
                    // the flow stops.
                    if (!clientRegistration.isUnregistered()) {
                        // the server was not reached: the client stands, registering again can wait
                        handler.authorizationErrorClientRegistrationFailed();
                        return;
                    }
                    clientRegistration.registerClient(new RegistrationHandler() {
                        @Override
                        public void registrationSuccess() {
                            authorize(scopes, handler, initHandler);
                        }

                        @Override
                        public void registrationError() {
                            handler.authorizationErrorClientRegistrationFailed();
                        }
                    });
                }

                @Override
                public void validationLoopDetected() {
                    // A detected loop ends the flow with the same failure callback as a failed
                    // registration.
                    handler.authorizationErrorClientRegistrationFailed();
                }
            });
        }
    }

    /**
     * Does nothing without a refresh token: no dialog opens and no callback fires. Both outcomes
     * of the configuration fetch run the same unlock, refresh and new-PIN sequence, so a failed
     * fetch does not stop a PIN change.
     */
    public final void changePin(final PinChangeAuthorizationAdapter handler) {
        this.authorizationHandler = handler;

        if (pinManager.hasRefreshToken()) {
            clientConfigProvider.fetchClientConfig(new ClientConfigHandler() {
                @Override
                public void clientConfigSuccess() {
                    DialogProvider.getInstance().getMirovelCurrentPinDialog().getCurrentPin(new MirovelPinProvidedHandler() {
                        @Override
                        public void onPinProvided(final char[] pin) {
                            pinManager.readUserSecret(pin, new UserAuthManager.SimpleHandler(pinManager, new SimpleReadHandler() {
                                @Override
                                public void readSuccess() {
                                    pinManager.refreshAccessToken(
                                            clientRegistration.getCredentials(), decodeString(lookupTable[18], (short) 55, (short) 56),
                                            new TokenRequestAuthorizationAdapter(handler) {
                                                @Override
                                                public void requestSuccess() {
                                                    // The outcome of this save is not reported, and the
                                                    // create-PIN dialog opens right away instead of
                                                    // waiting for it.
                                                    pinManager.saveUserSecret(pin, new StorageHandler() {
                                                        @Override
                                                        public void storageSuccess() {
                                                        }

                                                        @Override
                                                        public void storageError() {
                                                        }
                                                    });
                                                    //PIN VALIDATION CASE
                                                    DialogProvider.getInstance().getMirovelCreatePinDialog().createPin(new MirovelPinProvidedHandler() {
                                                        @Override
                                                        public void onPinProvided(final char[] newPin) {
                                                            // The validator is built from whatever configuration
                                                            // the fetcher holds at this moment and is given the
                                                            // create-PIN dialog; when validate returns false,
                                                            // nothing further happens here and no callback
                                                            // fires.
                                                            PinValidator pinValidator = new PinValidator(clientConfigProvider.getClientConfig());
                                                            if (pinValidator.validate(newPin, DialogProvider.getInstance().getMirovelCreatePinDialog())) {
                                                                pinManager.saveUserSecret(newPin, new StorageHandler() {
                                                                    @Override
                                                                    public void storageSuccess() {
                                                                        // Success is reported only once the secret has been
                                                                        // stored under the new PIN.
                                                                        authorizationHandler.authorizationSuccess();
                                                                    }

                                                                    @Override
                                                                    public void storageError() {
                                                                        authorizationHandler.authorizationError();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                    //END OF PIN VALIDATION CASE
                                                }

                                                @Override
                                                public void requestErrorNotAuthenticated() {
                                                    // Here a rejected refresh goes straight to the
                                                    // caller; unlike authorize, no data is cleared and
                                                    // no registration is attempted.
                                                    handler.authorizationErrorNotAuthenticated();
                                                }
                                            });
                                }

                                @Override
                                public void readException(final Exception e) {
                                    handler.authorizationException(e);
                                }
                            }));
                        }
                    });
                }

                @Override
                public void clientConfigError() {
                    // Runs the same chain as the success branch above, including the new-PIN
                    // validation against the fetcher's current configuration.
                    DialogProvider.getInstance().getMirovelCurrentPinDialog().getCurrentPin(new MirovelPinProvidedHandler() {
                        @Override
                        public void onPinProvided(final char[] pin) {
                            pinManager.readUserSecret(pin, new UserAuthManager.SimpleHandler(pinManager, new SimpleReadHandler() {
                                @Override
                                public void readSuccess() {
                                    pinManager.refreshAccessToken(
                                            clientRegistration.getCredentials(), decodeString(lookupTable[18], (short) 55, (short) 56),
                                            new TokenRequestAuthorizationAdapter(handler) {
                                                @Override
                                                public void requestSuccess() {
                                                    pinManager.saveUserSecret(pin, new StorageHandler() {
                                                        @Override
                                                        public void storageSuccess() {
                                                        }

                                                        @Override
                                                        public void storageError() {
                                                        }
                                                    });
                                                    //PIN VALIDATION CASE
                                                    DialogProvider.getInstance().getMirovelCreatePinDialog().createPin(new MirovelPinProvidedHandler() {
                                                        @Override
                                                        public void onPinProvided(final char[] newPin) {
                                                            PinValidator pinValidator = new PinValidator(clientConfigProvider.getClientConfig());
                                                            if (pinValidator.validate(newPin, DialogProvider.getInstance().getMirovelCreatePinDialog())) {
                                                                pinManager.saveUserSecret(newPin, new StorageHandler() {
                                                                    @Override
                                                                    public void storageSuccess() {
                                                                        authorizationHandler.authorizationSuccess();
                                                                    }

                                                                    @Override
                                                                    public void storageError() {
                                                                        authorizationHandler.authorizationError();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                    //END OF PIN VALIDATION CASE
                                                }

                                                @Override
                                                public void requestErrorNotAuthenticated() {
                                                    handler.authorizationErrorNotAuthenticated();
                                                }
                                            });
                                }

                                @Override
                                public void readException(final Exception e) {
                                    handler.authorizationException(e);
                                }
                            }));
                        }
                    });
                }
            });
        }

    }

    /**
     * The state is checked before anything else is read. A null state (no init done yet) or a
     * mismatch ends with the invalid-state callback, so error and code parameters are ignored on
     * any redirect that does not answer the current init.
     */
    public final void handleAuthorizationCallback(final Uri callbackUri) {
        if (state == null || !state.equals(callbackUri.getQueryParameter(
                decodeString(lookupTable[11], (byte) (lookupTable[11] | 0x29), (short) 57)))) {
            authorizationHandler.authorizationErrorInvalidState();
        } else {
            // The parameter name and the two error values compared below are strings derived by
            // decodeString from table entries.
            String error = callbackUri.getQueryParameter(decodeString(lookupTable[11], (byte) (lookupTable[11] | 0x25),
                    (byte) ((lookupTable[11] | 0x25) + 4)));
            // Only two error values get a callback of their own; any other non-null error ends
            // with the general error callback.
            if (error != null) {
                if (error.equals(decodeString(lookupTable[18], (byte) (lookupTable[18] | 0x11), (short) 47))) {
                    authorizationHandler.authorizationErrorInvalidScope();
                } else if (error.equals(decodeString((byte) (lookupTable[20] - 1), lookupTable[20], (byte) (lookupTable[20] | 0x22)))) {
                    authorizationHandler.authorizationErrorInvalidRequest();
                } else {
                    authorizationHandler.authorizationError();
                }
            } else {
                //AUTHORIZE CALLBACK
                String authCode = callbackUri.getQueryParameter(decodeString(lookupTable[72], (short) 52, (short) 41));
                // A missing or empty code ends with the general error, and no token request is
                // made.
                if (authCode != null && !authCode.equals("")) {
                    // The identity pairs a fixed decoded string with the same redirect URI used in
                    // the init URI and with the received code.
                    ClientIdentity identity = new ClientIdentity(decodeString(lookupTable[0], (short) 67, (short) 39), getRedirectUri(), authCode);
                    pinManager.requestAccessToken(identity, clientRegistration.getCredentials(), new TokenRequestAuthorizationAdapter(authorizationHandler) {
                        @Override
                        public void requestSuccess() {
                            //AUTHORIZE CALLBACK SUCCESS CASE
                            if (pinManager.hasRefreshToken()) {
                                DialogProvider.getInstance().getMirovelCreatePinDialog().createPin(new MirovelPinProvidedHandler() {
                                    @Override
                                    public void onPinProvided(final char[] pin) {
                                        PinValidator pinValidator = new PinValidator(clientConfigProvider.getClientConfig());
                                        // An invalid PIN leaves the flow without a callback here;
                                        // validate is also given the dialog.
                                        if (pinValidator.validate(pin, DialogProvider.getInstance().getMirovelCreatePinDialog())) {
                                            pinManager.saveUserSecret(pin, new StorageHandler() {
                                                @Override
                                                public void storageSuccess() {
                                                    authorizationHandler.authorizationSuccess();
                                                }

                                                @Override
                                                public void storageError() {
                                                    authorizationHandler.authorizationError();
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                authorizationHandler.authorizationSuccess();
                            }
                            //END OF AUTHORIZE CALLBACK SUCCESS CASE
                        }

                        @Override
                        public void requestErrorNotAuthenticated() {
                            // Same recovery as in authorize: user data is cleared, the client is
                            // registered again, and authorize restarts with the scopes and init
                            // handler stored from the last call.
                            pinManager.clearUserData();
                            clientRegistration.registerClient(new RegistrationHandler() {
                                @Override
                                public void registrationSuccess() {
                                    authorize(scopes, authorizationHandler, initHandler);
                                }

                                @Override
                                public void registrationError() {
                                    authorizationHandler.authorizationErrorClientRegistrationFailed();
                                }
                            });
                        }
                    });
                } else {
                    authorizationHandler.authorizationError();
                }
            }
        }
    }

    /**
     * Returns false only when the scheme equals the configured app scheme, the host equals the
     * decoded host string, and a handler has been set. Everything else returns true: for example,
     * a correct scheme and host that arrive before any authorize or changePin call, or a null URI.
     * Because equals is called on the configured scheme, a URI with no scheme also returns true.
     */
    public final boolean isNotRedirectUri(final Uri uri) {
        if (uri == null) {
            return true;
        }
        return !(configModel.getAppScheme().equals(uri.getScheme()) &&
                decodeString(lookupTable[74], (byte) (lookupTable[72] - 1), (byte) ((lookupTable[72] - 1) | 0x32)).equals(uri.getHost()))
                || authorizationHandler == null;

    }

    /**
     * Built from the app scheme, a decoded separator and the same decoded host that
     * isNotRedirectUri compares against, so a URI built from this value passes that check.
     */
    final String getRedirectUri() {
        return configModel.getAppScheme() +
                decodeString((byte) (lookupTable[72] - 1), lookupTable[53], (byte) (lookupTable[72] - 1)) +
                decodeString(lookupTable[74], (byte) (lookupTable[72] - 1), (byte) ((lookupTable[72] - 1) | 0x32));
    }

    /**
     * Supplies both the arguments at the decodeString call sites and the step values decodeString
     * walks through, so changing one entry changes every string derived from it, including the
     * ones matched against incoming URIs.
     */
    static final byte[] lookupTable = {15, 111, -86, 111, 5, -6, 4, 7, 7, 4, -16, 2, 4, 16, 2, -9, 2, 7, 10, -19, 13, -1, -3, -3,
            21, -11, 14, 6, -14, 16, 3, 7, 10, -19, 13, -1, -3, -3, 22, -14, 14, 3, -9, 15, 2, -1, 5, 3, -17, 21, -13,
            3, -9, 11, -3, -3, 14, -9, 3, -11, 3, 14, -11, 16, -9, -7, 23, -3, -2, -4, 11, 22, 1, -10, 9, 5, -7, 19,
            -23, 21, -9, 8, 1, -13, 6, 14, -9, 3};

    /**
     * Produces length + 3 characters, so a length of 0 still yields three. Each character is the
     * low byte of a running key; after each character except the last, the next table entry minus
     * 2 is added to the key. The call reads length + 2 entries starting at index + 4, and they
     * must lie inside the table, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private static String decodeString(byte length, short index, short key) {
        byte[] chars = new byte[length + 3];
        int arrayIndex = 0;

        // These offsets apply to every call, so the arguments at the call sites are never the raw
        // start position or starting key.
        index += 4;
        key += 58;

        do {
            // Only the low 8 bits of the short key are kept, so a key above 127 wraps to a
            // negative byte.
            chars[arrayIndex] = (byte) key;
            if (arrayIndex == chars.length - 1) {
                // This String constructor takes each byte as the low half of a char with a high
                // byte of 0, so a negative byte becomes a char from 128 to 255; intern returns the
                // shared instance for equal text.
                return new String(chars, 0).intern();
            }
            // The index moves one entry per character, and the key carries over from the previous
            // character, so each character depends on all the steps before it.
            key += lookupTable[index++] - 2;
            ++arrayIndex;
        } while (true);
    }
}
