/*
 * Drives the SDK's PIN change and anonymous resource call directly, outside any screen, and checks
 * which handler callback fires. Both calls are made after a full sign-in through the inherited
 * helpers. Each handler writes the name of its callback into the shared field `heard`, and
 * `waitFor` polls that field until it is set. The converter and preference-store tests need no
 * sign-in.
 */
package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelChangePinHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;
import com.mirovel.mobile.sdk.android.library.handlers.PinChangeAuthorizationAdapter;

import iak.icmobile.R;
import iak.mobile.activities.LoginActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.dialogActivites.PinDialogActivity;
import iak.mobile.helpers.AnonymousResourceClient;
import iak.mobile.model.AnonymousResponse;
import retrofit.client.Header;
import retrofit.mime.TypedByteArray;
import unnamed.MirovelComponents;
import unnamed.PrefsStore;
import unnamed.StringConverter;

/** The SDK calls no screen makes (PIN change, anonymous resource), made as a caller of the SDK would. */
public class SdkCallsTest extends AppTestBase {

	/**
	 * Name of the last SDK callback that fired, or null until one does. JUnit builds a new test
	 * instance for each test, so every test starts with null here.
	 */
	private String heard;
	/**
	 * Set only by `resourceSuccess`, so it stays null on any error path.
	 */
	private AnonymousResponse resource;

	@Test
	public void pinChangeTakesNewPinAndRefusesOld() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		// The PIN change starts once here, and the typed PINs below feed its dialogs in order: the
		// current PIN, then the new PIN to choose, then the new PIN again to verify.
		changePin();
		typePin("52846");
		assertEquals(app.getString(R.string.choose_pin_text), message(typePin("11223")));
		// The choose dialog refuses 11223 with the blacklist message, so 70394 has to be typed
		// twice more: once to choose it and once to confirm it.
		assertEquals("Pin op de zwarte lijst", message(typePin("70394")));
		assertEquals(app.getString(R.string.verify_pin_text), message(typePin("70394")));
		waitFor("pinChanged", () -> heard != null);
		assertEquals("pinChanged", heard);

		// the next sign-in, in a new run of the app: the old PIN is refused, the new one signs in
		startApp();
		// Drains the queue of activities started during the previous run, so that `startAtLogin`
		// and `open` only see what the new run starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the previous run started is gone with it
		}
		click(startAtLogin().get(), R.id.login_layout);
		typePin("52846");
		PinDialogActivity again = open(PinDialogActivity.class);
		// The old PIN 52846 counts as one failure, so the dialog shows the wrong-PIN text with 2
		// attempts left.
		assertEquals(app.getString(R.string.wrong_pin_text) + 2, ((TextView) again.findViewById(R.id.pin_wrong_text)).getText().toString());
		((TextView) again.findViewById(R.id.pin_input)).setText("70394");
		click(again, R.id.pin_ok);
		open(MainActivity.class);
	}

	@Test
	public void wrongCurrentPinReachesInvalidCurrentPin() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		changePin();
		// 90210 is not the current PIN, so the flow reports it through `invalidCurrentPin` rather
		// than asking for a new PIN.
		typePin("90210");
		waitFor("invalidCurrentPin", () -> heard != null);
		assertEquals("invalidCurrentPin", heard);
	}

	@Test
	public void anonymousResourceAnswersWithClientToken() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		callAnonymousResource("read");
		waitFor("resource", () -> heard != null);
		assertEquals("resourceSuccess", heard);
		// The body comes from the anonymous endpoint and names the app, not the signed-in user.
		assertEquals("IAKICMobile", resource.getApplicationIdentifier());
	}

	@Test
	public void refusedClientTokenReachesScopeError() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		// The client token is not granted the "openid" scope, so the handler gets `getScopeError`
		// instead of a body.
		callAnonymousResource("openid");
		waitFor("error", () -> heard != null);
		assertEquals("getScopeError", heard);
		assertNull(resource);
	}

	@Test
	public void stringBodyIsReadInTheCharsetItNames() throws Exception {
		TypedByteArray body = new TypedByteArray("application/json; charset=ISO-8859-1", "{\"naam\":\"Zo\u00eb\"}".getBytes("ISO-8859-1"));
		// In ISO-8859-1, ë is the single byte 0xEB, which is not valid UTF-8 on its own. The text
		// only comes back equal if the converter decodes the body in the charset named in the
		// content type.
		assertEquals("{\"naam\":\"Zo\u00eb\"}", ((String) new StringConverter().fromBody(body, String.class)).trim());
	}

	@Test
	public void prefsStoreContainsAKeySavedWithPutInt() {
		PrefsStore store = new PrefsStore(app, "sdkcalls");
		store.putInt("pin_failures", 1);
		assertTrue(store.contains("pin_failures"));
	}

	private static String message(PinDialogActivity dialog) {
		return ((TextView) dialog.findViewById(R.id.pin_message)).getText().toString();
	}

	private void changePin() {
		// `PinChangeAuthorizationAdapter` wraps the handler, and each of its four callbacks
		// records its own name, so the assertions can tell the outcomes apart.
		MirovelComponents.getAuthorizationFlow().changePin(new PinChangeAuthorizationAdapter(new MirovelChangePinHandler() {
			public void pinChanged() { heard = "pinChanged"; }
			public void pinChangeError() { heard = "pinChangeError"; }
			public void pinChangeException(Exception ex) { heard = "pinChangeException " + ex; }
			public void invalidCurrentPin() { heard = "invalidCurrentPin"; }
		}));
	}

	private void callAnonymousResource(String scope) {
		// The scope is passed as a one-element array. Each handler callback records its name, and
		// the retry flag is kept per handler instance.
		new AnonymousResourceClient(MirovelClient.getInstance()).performResourceAction(new MirovelResourceHandler<AnonymousResponse>() {
			boolean retry;
			public void resourceSuccess(AnonymousResponse body, List<Header> headers) { resource = body; heard = "resourceSuccess"; }
			public void setRetry(boolean retry) { this.retry = retry; }
			public boolean isRetry() { return retry; }
			public void resourceCallError() { heard = "resourceCallError"; }
			public void getScopeError() { heard = "getScopeError"; }
			public void getInvalidGrantType() { heard = "getInvalidGrantType"; }
			public void resourceCallBadRequest() { heard = "resourceCallBadRequest"; }
			public void getUnauthorizedClient() { heard = "getUnauthorizedClient"; }
			public void resourceCallErrorAuthenticationFailed() { heard = "resourceCallErrorAuthenticationFailed"; }
		}, new String[] {scope});
	}
}
