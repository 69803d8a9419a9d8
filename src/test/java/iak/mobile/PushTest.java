/*
 * Robolectric tests cover the mobile-authentication enrolment that sign-in starts, and the pushes
 * the server sends afterwards. signInEnrolled waits until the enrolment flag clears. deliver plays
 * the push service by passing the server's extras to the app's receiver and running the intent
 * service it starts. Each push opens a dialog activity, and its answer is read back with
 * nextAnswer from the server's answer list, which grows by one per answer within a test.
 * revokeAccessToken plays the server side of token expiry. The last test builds an OpenPGP message
 * without an integrity packet and checks that PgpCrypto refuses it.
 */
package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPEncryptedData;
import org.spongycastle.openpgp.PGPEncryptedDataGenerator;
import org.spongycastle.openpgp.PGPLiteralData;
import org.spongycastle.openpgp.PGPLiteralDataGenerator;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.spongycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.model.entity.ClientCredentials;

import iak.icmobile.R;
import iak.mobile.activities.dialogActivites.AcceptWithPinDialogActivity;
import iak.mobile.activities.dialogActivites.AuthenticationAlertActivity;
import iak.mobile.activities.dialogActivites.AuthorizeAlertActivity;
import iak.mobile.activities.dialogActivites.NotificationAlertActivity;
import iak.mobile.gcm.GcmBroadcastReceiver;
import iak.mobile.gcm.GcmIntentService;
import iak.mobile.helpers.GCMHelper;
import iak.mobile.model.CommonDataModel;
import unnamed.CryptoRuntimeException;
import unnamed.KeyBundle;
import unnamed.MirovelComponents;
import unnamed.PgpCrypto;
import unnamed.PgpSecretKeyGenerator;

/** Mobile-authentication enrolment after sign-in, and answering the pushes. */
public class PushTest extends AppTestBase {

	private static final String PIN = "52846";

	@Test
	public void signInEnrolsForPush() throws Exception {
		signInEnrolled();
		String registrationId = app.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("registration_id", null);
		// The stored id is also the assertion's message, so a wrong prefix shows the whole value.
		assertTrue(registrationId, registrationId.startsWith("APA91b"));
		// The push content carries a transaction id, which shows the server has the device's
		// registration.
		assertTrue(server.push("jdevries", "Inloggen?", "authenticate_push", 0).get("content").contains("og_transaction_id"));
	}

	@Test
	public void expiredTokenReauthorisesThenDeviceAlreadyEnrolled() throws Exception {
		signInEnrolled();
		String expired = MirovelClient.getInstance().getAccessToken();
		revokeAccessToken(expired);
		// a new run of the app enrols again: the expired token is refused (2002), the PIN renews it, init answers 2005
		CommonDataModel.getInstance(app).setEnrollmentEnabled(true);
		// Registering again starts a new enrolment with the revoked token. That request is
		// refused, the PIN typed next renews the token, and enrolment is then retried.
		new GCMHelper(app).registerGCMService();
		typePin(PIN);
		// The handler's log line is the only sign of that outcome, so the exact message text is
		// matched.
		waitFor("2005", () -> ShadowLog.getLogsForTag("MobileAuthEnrollmentHandler").stream()
				.anyMatch(log -> log.msg.equals("ENROLLMENT FAILED - DEVICE ALREADY ENROLLED")));
		// Renewal must have replaced the revoked token.
		assertNotEquals(expired, MirovelClient.getInstance().getAccessToken());
	}

	@Test
	public void pushesOpenTheirScreenAndAnswersReachServer() throws Exception {
		signInEnrolled();
		deliver(server.push("jdevries", "Inloggen bij Mijn IAK?", "authenticate_push", 0));
		AuthenticationAlertActivity login = open(AuthenticationAlertActivity.class);
		assertEquals("Inloggen bij Mijn IAK?", text(login, R.id.alertText));
		click(login, R.id.alertPositiveButton);
		// The expected count rises with each push because answers accumulate over the whole test.
		assertEquals("accepted", nextAnswer(1).get("result"));

		deliver(server.push("jdevries", "Declaratie indienen?", "authorize_push", 0));
		AuthorizeAlertActivity authorize = open(AuthorizeAlertActivity.class);
		assertEquals("Declaratie indienen?", text(authorize, R.id.alertText));
		click(authorize, R.id.alertPositiveButton);
		assertEquals("accepted", nextAnswer(2).get("result"));

		// A non-zero last argument brings up the PIN dialog instead of a plain alert, as
		// answerWithPin expects.
		deliver(server.push("jdevries", "Bevestig met uw PIN", "authorize_push", 3));
		answerWithPin(PIN, "Bevestig met uw PIN");
		Map<String, Object> answer = nextAnswer(3);
		assertEquals("accepted", answer.get("result"));
		// A correct PIN answer reports the refresh token as valid.
		assertEquals(Boolean.TRUE, answer.get("refresh_token_valid"));
	}

	@Test
	public void deniedPushIsAnsweredDenied() throws Exception {
		signInEnrolled();
		deliver(server.push("jdevries", "Nieuw adres bevestigen?", "notification", 0));
		NotificationAlertActivity alert = open(NotificationAlertActivity.class);
		assertEquals("Nieuw adres bevestigen?", text(alert, R.id.alertText));
		click(alert, R.id.alertNegativeButton);
		Map<String, Object> answer = nextAnswer(1);
		assertEquals("denied", answer.get("result"));
		// Denying answers denied and reports the user as not authenticated.
		assertEquals(Boolean.FALSE, answer.get("authenticated"));
	}

	@Test
	public void wrongPinIsAskedAgainUntilAttemptsRunOut() throws Exception {
		signInEnrolled();
		deliver(server.push("jdevries", "Bevestig met uw PIN", "authorize_push", 2));
		answerWithPin("90210", "Bevestig met uw PIN");
		// The first wrong PIN is answered wrong_pin, and the PIN dialog opens again for the next
		// try.
		assertEquals("wrong_pin", nextAnswer(1).get("result"));
		AcceptWithPinDialogActivity again = answerWithPin("90211", "Bevestig met uw PIN");
		// The reopened dialog shows the wrong-PIN text followed by 1. The second wrong PIN is
		// answered failed.
		assertEquals(again.getString(R.string.wrong_pin_text) + 1, text(again, R.id.pin_wrong_text));
		assertEquals("failed", nextAnswer(2).get("result"));
		// After a further second, no third PIN dialog or other screen has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Signs in and waits until the enrolment the sign-in started has been heard by the app's handler. */
	private void signInEnrolled() throws Exception {
		assertFalse(signIn("jdevries", "Tulpen2024", PIN).isFinishing());
		// The app's enrolment handler clears the flag when it hears the enrolment, so the wait
		// ends only after the server has answered.
		waitFor("enrolment", () -> !CommonDataModel.getInstance(app).isEnrollmentEnabled());
	}

	/** The push service's part: the extras reach the app's receiver, which hands them to GcmIntentService. */
	private void deliver(Map<String, String> extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Each extra is copied as a string, as the push service delivers them.
		extras.forEach(push::putExtra);
		new GcmBroadcastReceiver().onReceive(app, push);
		// The receiver must start GcmIntentService. The service is then run at once with
		// handleIntent, so the dialog activity is queued when deliver returns.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();
	}

	private AcceptWithPinDialogActivity answerWithPin(String pin, String message) {
		AcceptWithPinDialogActivity dialog = open(AcceptWithPinDialogActivity.class);
		assertEquals(message, text(dialog, R.id.pin_message));
		((EditText) dialog.findViewById(R.id.pin_input)).setText(pin);
		click(dialog, R.id.pin_ok);
		return dialog;
	}

	private Map<String, Object> nextAnswer(int count) {
		waitFor("answer " + count, () -> server.answers().size() >= count);
		List<Map<String, Object>> answers = server.answers();
		// After the wait, the exact count also rules out extra answers.
		assertEquals(count, answers.size());
		return answers.get(count - 1);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The server's part: the user's access token expires (revoked as the app's client). */
	private void revokeAccessToken(String token) throws Exception {
		// The app's own client credentials are sent as HTTP Basic, since the revoke endpoint
		// accepts the client that holds the token.
		ClientCredentials client = MirovelComponents.getClientManager().getCredentials();
		HttpURLConnection con = (HttpURLConnection) new URL(server.url() + "/oauth/revoke").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
				.encodeToString((client.getClientId() + ":" + client.getClientSecret()).getBytes("UTF-8")));
		try (OutputStream out = con.getOutputStream()) {
			out.write(("token=" + token).getBytes("UTF-8"));
		}
		// Anything but 200 means the token was not revoked, and the test expecting renewal would
		// prove nothing.
		assertEquals(200, con.getResponseCode());
	}

	/** Transaction data must carry its integrity packet: without one, PgpCrypto refuses it. */
	@Test
	public void transactionDataWithoutIntegrityPacketIsRefused() throws Exception {
		// A key pair protected by the passphrase that decrypt is given below.
		KeyBundle keys = PgpSecretKeyGenerator.createSecretKey("app", "secret".toCharArray());
		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		OutputStream data = new PGPLiteralDataGenerator().open(literal, PGPLiteralData.BINARY, "", 2, new Date());
		data.write("{}".getBytes("UTF-8"));
		data.close();
		// CAST5 with setWithIntegrityPacket(false) builds exactly the message shape that must be
		// refused.
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(PGPEncryptedData.CAST5)
				.setWithIntegrityPacket(false).setSecureRandom(new SecureRandom()).setProvider(new BouncyCastleProvider()));
		generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(new PGPPublicKeyRing(keys.getPublicRing(),
				new JcaKeyFingerprintCalculator()).getPublicKey()).setProvider(new BouncyCastleProvider()));
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		// The length is known up front, so the encrypted packet is written with a definite size.
		OutputStream encrypted = generator.open(message, literal.size());
		encrypted.write(literal.toByteArray());
		encrypted.close();
		try {
			// decrypt must throw CryptoRuntimeException; reaching fail means the message was
			// accepted without an integrity packet.
			PgpCrypto.decrypt(message.toByteArray(), keys.getSecretRing(), "secret".toCharArray());
			fail("decrypted without integrity packet");
		} catch (CryptoRuntimeException e) {
			// refused
		}
	}
}
