/*
 * Drives the login screen: tapping the login area either runs an online authorization through the
 * authorization client or, when offline with a stored password, goes straight to offline mode. A
 * successful authorization registers for GCM push messages, writes the logged-in flag to the local
 * user table, sets the shared DeclarationGlobal flags and then fetches the profile, whose login
 * result is handed to UserLoginTask. Authorization results come back through the handler passed to
 * authorize, and redirect URIs arriving in onNewIntent are passed back to the client to finish
 * that flow. Failures are shown in custom dialogs, while an invalid grant records the remaining
 * attempts and restarts authorization.
 */
package iak.mobile.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;

import iak.icmobile.R;
import iak.mobile.IcMobileApplication;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.User;
import iak.mobile.helpers.GCMHelper;
import iak.mobile.icmobile.CommonData;
import iak.mobile.icmobile.DeclarationGlobal;
import iak.mobile.icmobile.UserLoginTask;
import iak.mobile.model.CommonDataModel;
import iak.mobile.onegini.Constants;
import iak.mobile.onegini.OneginiUtils;
import iak.mobile.rest.GetProfileClient;
import iak.mobile.rest.ProfileRequest;
import iak.mobile.rest.ProfileResponse;

import java.util.List;

import retrofit.client.Header;

public class LoginActivity extends AppCompatActivity
{

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Scopes requested for the profile resource call in loginWithBaseResource; the authorization
     * itself uses the scopes from Constants instead.
     */
    public static final String[] DEFAULT_SCOPES = {
            "read",
    };
    /**
     * Set by the first back press and cleared by a delayed runnable two seconds later; a second
     * press while it is true closes the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The content view is set after requestWindowFeature, because window features can't be
        // requested once content has been added.
        setContentView(R.layout.activity_login);

        // Reports a screen view named /login to the application's app tracker each time the
        // activity is created.
        Tracker t = ((IcMobileApplication) getApplication()).getTracker(
                IcMobileApplication.TrackerName.APP_TRACKER);
        t.setScreenName("/login");
        t.send(new HitBuilders.AppViewBuilder().build());

        setupButtons();
    }

    private void setupButtons()
    {

        // The SOS button opens the logged-off emergency screen and finishes this activity, which
        // is why that screen's back handler starts a new LoginActivity itself.
        findViewById(R.id.sos_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(LoginActivity.this, SosActivityWhenLoggedOff.class));
                finish();
            }
        });

        findViewById(R.id.login_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginActivity.this.login();
            }
        });
    }

    private void login()
    {

        // Progress is turned off again at the end of this method, once authentication or offline
        // mode has been started.
        CommonData.showProgress(true, this, this);

        // Authorization runs when there is a connection or when no password is stored; only being
        // offline with a stored password leads to offline mode. For example, no connection and a
        // non-empty stored password gives false || !true, which is false, so performOfflineMode
        // runs.
        if (CommonData.hasConnection(this) || !isDataLogged())
        {
            //Do authenticate
            this.performAuthentication();
        }
        else
        {
            //Login with last user and pass in offline mode.
            this.performOfflineMode();
        }
        CommonData.showProgress(false, this, this);
    }

    private void performAuthentication()
    {
        // Each outcome of the authorization arrives as one of the handler's callbacks below; most
        // failures just show the error dialog with a fixed message.
        OneginiUtils.getMirovelClient(this).authorize(Constants.DEFAULT_SCOPES, new MirovelAuthorizationHandler()
        {
            @Override
            public void authorizationSuccess()
            {
                // Push registration happens only after a successful authorization, before the
                // login flags are written and the profile is fetched.
                GCMHelper gcm = new GCMHelper(LoginActivity.this);
                gcm.registerGCMService();
                onLoginSuccess();
            }

            @Override
            public void authorizationError()
            {
                showError("Authorization Error");
            }

            @Override
            public void authorizationException(Exception e)
            {
                showError(e.getMessage());
            }

            @Override
            public void authorizationErrorInvalidRequest()
            {
                showError("Authorization Error Invalid Request");
            }

            @Override
            public void authorizationErrorClientRegistrationFailed()
            {
                // Client registration failure is the only case offered a retry; the dialog either
                // reruns performAuthentication or finishes the activity.
                showTryAlertDialog(getString(R.string.registration_failed));
            }

            @Override
            public void authorizationErrorInvalidState()
            {
                showError("Authorization Error Invalid State");
            }

            @Override
            public void authorizationErrorInvalidGrant(int remainingAttempts)
            {
                // Stores the attempts left as reported by the callback and starts authorization
                // again straight away; no error is shown here.
                CommonDataModel.getInstance(LoginActivity.this).setRemainingAttempts(remainingAttempts);
                performAuthentication();
            }

            @Override
            public void authorizationErrorNotAuthenticated()
            {
                showError("Authorization Error Not Authenticated");
            }

            @Override
            public void authorizationErrorInvalidScope()
            {
                showError("Authorization Error Invalid Scope");
            }

            @Override
            public void authorizationErrorNotAuthorized()
            {
                showError("Authorization Error Not Authorized");
            }

            @Override
            public void authorizationErrorInvalidGrantType()
            {
                showError("Authorization Error Invalid Grant Type");
            }

            @Override
            public void authorizationErrorTooManyPinFailures()
            {
                showError("Authorization Error Too Many Pin Failures");
            }

            @Override
            public void authorizationClientConfigFailed()
            {
                showError("Authorization Client Config Failed");
            }
        });
    }

    /**
     * Offline login marks the stored user as logged in, sets the global logged-out and offline
     * flags to true and opens MainActivity without contacting the server. Starting MainActivity
     * pauses this activity, and onPause then sets the logged-out flag back to false.
     */
    private void performOfflineMode()
    {
        setUserIsLogged(true);
        DeclarationGlobal.getInstance().setLoggedOut(true);
        DeclarationGlobal.getInstance().setOffline(true);
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
    }

    /**
     * Writes the loggedin column of the stored user credentials as 1 or 0, so true stores 1. The
     * database is opened here and closed before returning.
     */
    private void setUserIsLogged(boolean isLogged)
    {
        // Register DB
        IAKdbManage db = new IAKdbManage(getApplicationContext());

        // Set up ContentValues object
        ContentValues vals = new ContentValues();

        // Open DB
        db.open();

        //Update Flag "LOGGED IN".
        db.UserLogged();
        // UserLogged is called on the open database before the update, and the ContentValues holds
        // only this one column, so SetUserCred receives just the flag.
        vals.put("loggedin", isLogged ? 1 : 0);
        db.SetUserCred(vals);

        // Close DB
        db.close();
    }

    /**
     * Fetches the user profile with the current client instance; if no instance exists yet,
     * nothing is requested and no message is shown.
     */
    private void loginWithBaseResource()
    {

        final MirovelClient mirovelClient = MirovelClient.getInstance();
        if (mirovelClient != null)
        {
            final GetProfileClient profile = new GetProfileClient(this, mirovelClient, ProfileRequest.getInstance());

            profile.performResourceAction(new MirovelResourceHandler<ProfileResponse>()
            {

                // Per-request retry flag: a fresh handler is created for each call, so it starts
                // false and is changed only through setRetry.
                private boolean retry = false;

                @Override
                public void resourceSuccess(ProfileResponse profileResponse, List<Header> list)
                {
                    // The access token comes from the authorization client rather than from the
                    // profile response; it is passed with an empty string, this activity and the
                    // profile's login result.
                    UserLoginTask mAuthTask = new UserLoginTask(getApplicationContext(),
                            OneginiUtils.getMirovelClient(LoginActivity.this).getAccessToken(), "",
                            LoginActivity.this, profileResponse.getLoginResult());

                    mAuthTask.execute((Void) null);
                }

                @Override
                public void resourceCallError()
                {
                    // Resource failures only show a long toast; the login screen stays open and no
                    // retry is attempted here.
                    Toast.makeText(getApplicationContext(), "Resource call error.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void resourceCallBadRequest()
                {
                    Toast.makeText(getApplicationContext(), "Bad request.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void resourceCallErrorAuthenticationFailed()
                {
                    Toast.makeText(getApplicationContext(), "Authentication failed.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void getScopeError()
                {
                    Toast.makeText(getApplicationContext(), "Scope error.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void setRetry(boolean b)
                {
                    retry = b;
                }

                @Override
                public boolean isRetry()
                {
                    return retry;
                }

                @Override
                public void getUnauthorizedClient()
                {
                    Toast.makeText(getApplicationContext(), "Client Unauthorized.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void getInvalidGrantType()
                {
                    Toast.makeText(getApplicationContext(), "Invalid grant type.", Toast.LENGTH_LONG).show();
                }
            }, DEFAULT_SCOPES, new String[0]);
        }
    }

    @Override
    protected void onPause()
    {
        // Every pause, including the one caused by starting another activity from here, sets the
        // shared logged-out flag to false.
        DeclarationGlobal.getInstance().setLoggedOut(false);
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Second press within two seconds of the first: runs the default back handling, clears the
        // logged-out flag, reads the stored credentials and finishes.
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
            DeclarationGlobal.getInstance().setLoggedOut(false);
            IAKdbManage db = new IAKdbManage(LoginActivity.this);
            db.open();
            db.GetUserCred();
            db.close();
            finish();
        }
        else
        {
            // First press: arm the flag, tell the user to press again, and disarm it 2000 ms later
            // so that a slow second press starts over.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.click_back_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Returns true only when the stored user has a non-empty password; any exception while
     * reading, for example from a null user, yields false.
     */
    private boolean isDataLogged()
    {
        boolean ret = false;
        try
        {
            IAKdbManage db = new IAKdbManage(getApplicationContext());
            db.open();

            //Load user information.
            User u = db.GetUserCred();

            //Check if a password is stored locally.
            boolean hasPassword = u.pswd != null && !u.pswd.isEmpty();

            db.close();

            ret = hasPassword;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return ret;
    }

    // Returns the given token, or the stored password when it is empty.
    private String getToken(String t)
    {

        // A null or empty token is replaced by the stored password; any other value is returned
        // unchanged.
        if (t == null || t.isEmpty())
        {
            // Register DB
            IAKdbManage db = new IAKdbManage(getApplicationContext());
            db.open();
            User u = db.GetUserCred();
            db.close();
            //Get password from local database.
            t = u.pswd;
        }

        return t;
    }

    /**
     * Returns the stored login name, or an empty string when no user record comes back.
     */
    private String getLastLogin()
    {
        IAKdbManage db = new IAKdbManage(LoginActivity.this);
        db.open();
        User u = db.GetUserCred();
        db.close();
        return (u != null ? u.login : "");
    }

    /**
     * When a user logs in with network active, mark the flags.
     */
    private void onLoginSuccess()
    {
        // Marks the user logged in, sets logged-out to true and offline to false, starts the
        // profile fetch and then resets the remaining attempt count to 0.
        this.setUserIsLogged(true);
        DeclarationGlobal.getInstance().setLoggedOut(true);
        DeclarationGlobal.getInstance().setOffline(false);
        this.loginWithBaseResource();
        CommonDataModel.getInstance(this).setRemainingAttempts(0);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Authorization redirects come back as a new intent. Only a URI whose scheme equals the
        // client's configured app scheme is handed to the client to complete authorization; other
        // intents are ignored.
        super.onNewIntent(intent);
        Uri uri = intent.getData();

        MirovelClient mirovelClient = OneginiUtils.getMirovelClient(this);

        if (uri != null && uri.getScheme().equals(mirovelClient.getConfigModel().getAppScheme()))
        {
            mirovelClient.handleAuthorizationCallback(uri);
        }
    }

    private void showError(String errorMsg)
    {
        // The message is inserted into the default_error string resource with String.format, so
        // that resource supplies the surrounding text.
        showCustomAlertDialog(String.format(getApplicationContext().getResources().getString(R.string.default_error), errorMsg));
    }

    /**
     * One-button dialog: a transparent window background lets the custom layout draw its own
     * shape, and OK only dismisses it.
     */
    private void showCustomAlertDialog(String msg)
    {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.alert_dialog_message);
        tv_message.setText(msg);

        Button bt_cancel = (Button) dialog.findViewById(R.id.aletr_dialog_button_OK);
        bt_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();

        // Size is applied after show: copying the current attributes keeps everything else, then
        // the width becomes the full screen and the height wraps the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 5.0f;
        window.setAttributes(lp);
    }

    /**
     * Two-button, non-cancelable dialog: back presses and outside touches are disabled, so the
     * user must choose either to retry authorization or to finish the activity.
     */
    private void showTryAlertDialog(String msg)
    {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text);
        tv_message.setText(msg);

        Button bt_ok = (Button) dialog.findViewById(R.id.dialog_two_buttons_positive);
        bt_ok.setText(getString(R.string.try_agian));

        Button bt_cancel = (Button) dialog.findViewById(R.id.dialog_two_buttons_negative);
        bt_cancel.setText(getString(R.string.btn_break));

        bt_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Authorization is restarted before the dialog is dismissed; the new attempt
                // reports through a fresh handler.
                performAuthentication();
                dialog.dismiss();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 5.0f;
        window.setAttributes(lp);
    }
}
