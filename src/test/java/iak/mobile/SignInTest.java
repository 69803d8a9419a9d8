/*
 * Runs the app's sign-in paths end to end against the test server. These are the first sign-in
 * through the browser with a PIN chosen, the returning sign-in with the PIN, wrong PINs, and
 * offline use. `serverWith` changes the server's data before a sign-in, which steers the flow into
 * each error dialog. `startApp` simulates a process restart between two sign-ins. Assertions read
 * dialog and view texts through the two helpers at the end.
 */
package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mirovel.mobile.sdk.android.library.MirovelClient;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import iak.icmobile.R;
import iak.mobile.activities.LoginActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.dialogActivites.PinDialogActivity;
import iak.mobile.db.IAKdbManage;
import iak.mobile.icmobile.DeclarationGlobal;
import unnamed.MirovelComponents;

/** First sign-in, returning sign-in with the PIN, wrong PIN, offline; and the sign-in errors. */
public class SignInTest extends AppTestBase {

	@Test
	public void firstSignInStoresProfileAndOpensMainMenu() throws Exception {
		ActivityController<LoginActivity> login = startAtLogin();
		click(login.get(), R.id.login_layout);
		// The login click starts the browser, and the test waits until that activity is queued.
		// The browser's answer then comes back to `LoginActivity` as a new `ACTION_VIEW` intent.
		waitFor("browser", () -> shadowOf(app).peekNextStartedActivity() != null);
		login.newIntent(new Intent(Intent.ACTION_VIEW, browserSignIn("fbakker", "Gracht1990")));
		assertEquals(app.getString(R.string.choose_pin_text), shown(typePin("11223"), R.id.pin_message));
		// 11223 is refused with the blacklist message, so 52846 is typed once to choose it and
		// once to confirm it.
		assertEquals("Pin op de zwarte lijst", shown(typePin("52846"), R.id.pin_message));
		typePin("52846");
		assertFalse(open(MainActivity.class).isFinishing());

		String accessToken = MirovelClient.getInstance().getAccessToken();
		// The server maps the access token held by the SDK back to the user who signed in in the
		// browser.
		assertEquals("fbakker", server.tokens().grant(accessToken).user);
		IAKdbManage db = new IAKdbManage(app);
		db.open();
		assertEquals("80528331100407335218", db.GetInsuranceCards().get(0).getCardNr());
		assertEquals("407335218", db.GetPolicies().get(0).getInsuredNr());
		assertEquals("Fleur Bakker", db.GetRelatives().get(0).getName());
		// The access token is also stored in the database, in the `pswd` field of the user
		// credentials.
		assertEquals(accessToken, db.GetUserCred().pswd);
		db.close();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse("no citizen number in the log", item.msg.contains("321146487"));
		}
		// Push registration runs asynchronously after sign-in and is done once a non-empty
		// `registration_id` is saved in the "gcm" preferences.
		waitFor("push registration", () -> !app.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("registration_id", "").isEmpty());
	}

	@Test
	public void returningSignInRefreshesTheTokenStoredUnderThePin() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		String firstToken = MirovelClient.getInstance().getAccessToken();
		startApp(); // a process restart: the singletons go, what the app stored stays
		click(startAtLogin().get(), R.id.login_layout);
		// On a returning sign-in the PIN dialog asks for the existing PIN instead of a new one.
		assertEquals(app.getString(R.string.enter_pin_text), shown(typePin("52846"), R.id.pin_message));
		open(MainActivity.class);
		String token = MirovelClient.getInstance().getAccessToken();
		// The token differs from the first one but belongs to the same user, so it was refreshed
		// rather than reused.
		assertNotEquals(firstToken, token);
		assertEquals("jdevries", server.tokens().grant(token).user);
	}

	@Test
	public void wrongPinShowsAttemptsLeftAndTheLastClearsThePin() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		startApp(); // a process restart: the singletons go, what the app stored stays
		LoginActivity login = startAtLogin().get();
		click(login, R.id.login_layout);
		typePin("86420");
		// After the first wrong PIN the dialog shows 2 attempts left, and after the second it
		// shows 1. The third wrong PIN then gives the too-many-failures error below.
		assertEquals(app.getString(R.string.wrong_pin_text) + 2, shown(typePin("86421"), R.id.pin_wrong_text));
		assertEquals(app.getString(R.string.wrong_pin_text) + 1, shown(typePin("86422"), R.id.pin_wrong_text));
		assertEquals(app.getString(R.string.default_error, "Authorization Error Too Many Pin Failures"),
				dialogText(R.id.alert_dialog_message));
		ShadowDialog.getLatestDialog().dismiss();
		// The test waits one second and then checks that no browser sign-in started on its own
		// after the dialog was dismissed.
		long second = System.currentTimeMillis() + 1000;
		waitFor("a second", () -> System.currentTimeMillis() > second);
		assertNull("no new sign-in until the user asks", shadowOf(app).peekNextStartedActivity());
		click(login, R.id.login_layout);
		waitFor("browser", () -> shadowOf(app).peekNextStartedActivity() != null);
		// Only a new click starts a fresh browser sign-in.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void offlineSignInWithStoredDataOpensMainMenuOffline() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		startApp(); // a process restart: the singletons go, what the app stored stays
		// With stored data from the earlier sign-in, the app opens the main menu and marks the
		// session offline.
		setOffline();
		click(startAtLogin().get(), R.id.login_layout);
		assertFalse(open(MainActivity.class).isFinishing());
		assertTrue(DeclarationGlobal.getInstance().isOffline());
	}

	@Test
	public void registrationRefusedOffersTryAgain() throws Exception {
		serverWith(data -> data.app.secret = "00000000000000000000000000000000");
		click(startAtLogin().get(), R.id.login_layout);
		assertEquals(app.getString(R.string.registration_failed), dialogText(R.id.dialog_two_buttons_alert_text));
	}

	@Test
	public void oldAppVersionGetsTheOldVersionDialog() throws Exception {
		// The server demands a protocol version newer than the app's, which leads to the
		// old-version dialog once the profile is fetched.
		serverWith(data -> data.minimumProtocolVersion = "2.0");
		signInToProfile();
		assertEquals(app.getString(R.string.old_application_version), dialogText(R.id.old_version_alert_dialog_message));
	}

	@Test
	public void tokenUnknownToGatewayGetsBadTokenMessage() throws Exception {
		// A zero-second access token is already expired when the profile call uses it, so the app
		// shows the bad-token message.
		serverWith(data -> data.accessTokenSeconds = 0);
		signInToProfile();
		assertEquals(app.getString(R.string.bad_auth_token), dialogText(R.id.alert_dialog_message));
	}

	@Test
	public void otherProfileCodeGetsWrongLoginMessage() throws Exception {
		// A user without policies gets the same wrong-login message as a user with the wrong
		// profile code.
		serverWith(data -> data.user("jdevries").policies.clear());
		signInToProfile();
		assertEquals(app.getString(R.string.wrong_login_or_pass), dialogText(R.id.alert_dialog_message));
	}

	@Test
	public void profileMissingAFieldIsNoSignIn() throws Exception {
		// One relative without a date makes the whole profile count as no sign-in, and no activity
		// is started.
		serverWith(data -> data.user("jdevries").relatives.get(0).date = null);
		signInToProfile();
		assertEquals(app.getString(R.string.wrong_login_or_pass), dialogText(R.id.alert_dialog_message));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/** First sign-in up to the profile call (browser, PIN chosen and confirmed). */
	private void signInToProfile() throws Exception {
		ActivityController<LoginActivity> login = startAtLogin();
		click(login.get(), R.id.login_layout);
		waitFor("browser", () -> shadowOf(app).peekNextStartedActivity() != null);
		login.newIntent(new Intent(Intent.ACTION_VIEW, browserSignIn("jdevries", "Tulpen2024")));
		// The same PIN is typed twice, to choose it and to confirm it.
		typePin("52846");
		typePin("52846");
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) {
		// Dialogs may appear after the triggering step has returned, so this waits until the
		// latest dialog holds the wanted view.
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void idTokenSignedWithTheNewKeyOfARotatedKeySetSignsIn() throws Exception {
		// The key is rotated before sign-in, so the ID token is signed with the new key of the
		// published key set.
		server.tokens().rotateSigningKey();
		assertFalse(signIn("jdevries", "Tulpen2024", "52846").isFinishing());
	}

	@Test
	public void serverOutageDuringClientValidationKeepsTheClient() throws Exception {
		click(startAtLogin().get(), R.id.login_layout);
		// `getNextStartedActivity` takes the browser intent off the queue, leaving the sign-in
		// unfinished.
		waitFor("browser", () -> shadowOf(app).getNextStartedActivity() != null);
		// The client id is captured while the server is still up, so it can be compared after the
		// failed validation.
		String clientId = MirovelComponents.getClientManager().getCredentials().getClientId();
		server.stop();
		startApp(); // the sign-in left unfinished, the app starts again while the server is out
		click(startAtLogin().get(), R.id.login_layout);
		assertEquals(app.getString(R.string.registration_failed), dialogText(R.id.dialog_two_buttons_alert_text));
		// An outage during validation must not make the app discard or replace its registered
		// client.
		assertEquals(clientId, MirovelComponents.getClientManager().getCredentials().getClientId());
	}
}
