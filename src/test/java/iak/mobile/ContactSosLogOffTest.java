/*
 * Robolectric tests drive the contact screen and both SOS screens (signed in and signed off)
 * through their two-button confirmation dialogs, and check the call or mail intent each one
 * starts. They also cover log-off and the double back press on the main menu. confirm clicks an
 * entry, checks the dialog's question, presses the positive button and drains the main looper, so
 * the intent exists before it is asserted. started pops the started-activity queue in launch
 * order. The log-off test reads the server's token store before and after, so it shares token
 * state with the app through the base class's server.
 */
package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.mirovel.mobile.sdk.android.library.MirovelClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import iak.icmobile.R;
import iak.mobile.activities.ContactActivity;
import iak.mobile.activities.LoginActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.SosActivityWhenLoggedOff;
import iak.mobile.activities.sosActivity;
import standin.TokenServer;

/** Contact, SOS signed in and signed off, log off. */
public class ContactSosLogOffTest extends AppTestBase {

	/** Clicks the entry, checks the confirmation's text and confirms it. */
	private static void confirm(Activity activity, int entry, String question) {
		click(activity, entry);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_two_buttons_alert_text)).getText().toString());
		dialog.findViewById(R.id.dialog_two_buttons_positive).performClick();
		// Draining the main looper runs whatever the positive button posted, so the call intent,
		// chooser or permission request exists before the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next intent the app started: the phone's or the mail app's part. */
	private Intent started(String action) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call moves to
		// the next launch. If nothing was started, this fails with a NullPointerException on
		// getAction rather than an assertion message.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void contactCallsAndMailsAfterConfirmation() throws Exception {
		click(signIn("jdevries", "Tulpen2024", "52846"), R.id.menu_service);
		ContactActivity contact = open(ContactActivity.class);
		// CALL_PHONE is granted up front, so confirming leads straight to an ACTION_CALL intent.
		// The signed-off SOS test covers the case where the permission is still missing.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		String zorg = contact.getString(R.string.zorg_phone_number);
		confirm(contact, R.id.contact_activity_call_zorg, contact.getString(R.string.zorg_call, zorg));
		assertEquals("tel:" + zorg, started(Intent.ACTION_CALL).getDataString());
		String schade = contact.getString(R.string.schade_mail_address);
		confirm(contact, R.id.contact_activity_mail_schade, contact.getString(R.string.schade_mail, schade));
		// The mail intent comes wrapped in a chooser, so the SENDTO intent is read from the
		// chooser's EXTRA_INTENT. Its mailto scheme-specific part must equal the address resource
		// exactly.
		Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(schade, mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void sosSignedInCallsAfterConfirmation() throws Exception {
		click(signIn("jdevries", "Tulpen2024", "52846"), R.id.menu_sos);
		sosActivity sos = open(sosActivity.class);
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		confirm(sos, R.id.sos_activity_internationale_centrale, "SOS International Centrale kiezen op +31206515151 ?");
		assertEquals("tel:+31206515151", started(Intent.ACTION_CALL).getDataString());
	}

	@Test
	public void sosSignedOffAsksForCallPermissionThenCalls() throws Exception {
		click(startAtLogin().get(), R.id.sos_button);
		SosActivityWhenLoggedOff sos = open(SosActivityWhenLoggedOff.class);
		confirm(sos, R.id.sos_activity_ambulance_lo, "Ambulance kiezen op 112?");
		// Without the permission, confirming only requests CALL_PHONE. The request itself is the
		// first started activity, and it is discarded on the next line before checking that no
		// call followed.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(sos).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).getNextStartedActivity(); // the system's permission screen
		assertNull("no call before the permission", shadowOf(app).getNextStartedActivity());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		// Robolectric does not answer permission requests on its own, so the grant is reported by
		// hand with the activity's own request code. Only after this is a tel:112 call expected.
		sos.onRequestPermissionsResult(shadowOf(sos).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("tel:112", started(Intent.ACTION_CALL).getDataString());
	}

	@Test
	public void logOffRevokesAndReturnsToBrowserSignIn() throws Exception {
		MainActivity main = signIn("jdevries", "Tulpen2024", "52846");
		// The registration id must be present first; otherwise the later check could not tell that
		// log-off removed it from a registration that never happened.
		waitFor("push registration", () -> !app.getSharedPreferences("gcm", 0).getString("registration_id", "").isEmpty());
		String accessToken = MirovelClient.getInstance().getAccessToken();
		// The grant behind the access token supplies the client id needed to find the user's live
		// refresh token. Both must exist before log-off for the later waits to mean anything.
		TokenServer.Grant grant = server.tokens().grant(accessToken);
		assertTrue(grant != null && server.tokens().liveRefreshToken(grant.clientId, "jdevries") != null);

		confirm(main, R.id.menu_logout, main.getString(R.string.are_you_sure_to_logoff));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Revocation, disconnection and removal of both push registration stores are polled with
		// waitFor rather than asserted at once. Each must be gone in the end.
		waitFor("access token revoked", () -> server.tokens().grant(accessToken) == null);
		waitFor("client disconnected", () -> server.tokens().liveRefreshToken(grant.clientId, "jdevries") == null);
		waitFor("push registration dropped", () -> !app.getSharedPreferences("gcm", 0).contains("registration_id")
				&& !app.getSharedPreferences("com.google.android.gms.gcm", 0).contains("registration_id"));
		Intent toLogin = nextStarted(LoginActivity.class);
		// Masking keeps only these two flags, so both must be set and any other flags are ignored.
		// Together they clear the signed-in screens from the task.
		assertEquals("the signed-in screens go", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				toLogin.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		// peek leaves the queue unchanged; any second queued launch after the LoginActivity intent
		// fails here.
		assertNull("one login screen", shadowOf(app).peekNextStartedActivity());
		LoginActivity login = launch(LoginActivity.class, toLogin);

		click(login, R.id.login_layout);
		// Tapping the login layout leads to a browser launch. peek leaves that intent queued for
		// browserSignIn to take.
		waitFor("browser", () -> shadowOf(app).peekNextStartedActivity() != null);
		browserSignIn("jdevries", "Tulpen2024");
	}

	@Test
	public void backPressedTwiceLeavesTheApp() throws Exception {
		MainActivity main = signIn("jdevries", "Tulpen2024", "52846");
		// The first back press only shows the exit toast and keeps the activity alive; the second
		// press right after finishes it.
		main.onBackPressed();
		assertEquals(main.getString(R.string.click_back_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
