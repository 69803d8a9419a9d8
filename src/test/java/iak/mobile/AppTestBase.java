package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import iak.icmobile.R;
import iak.mobile.activities.LoginActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.SplashScreen;
import iak.mobile.activities.dialogActivites.PinDialogActivity;
import standin.Data;
import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-ins of stubs/ (a fresh server for each test,
 * pointed at by the iak.server setting) and does the device's part: the browser, typing the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StandInServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so tests never contend for one.
		server = StandInServer.start(0);
		System.setProperty("iak.server", server.url());
	}

	@Before
	public void startApp() throws Exception {
		// the app's singletons outlive a test under Robolectric: start each test as a fresh process would
		for (String name : new String[] {"com.mirovel.mobile.sdk.android.library.MirovelClient", "unnamed.MirovelComponents",
				"unnamed.TamperDetector", "com.mirovel.mobile.sdk.android.library.utils.dialogs.DialogProvider",
				"iak.mobile.model.CommonDataModel"}) {
			// Each class listed must keep a static field named exactly "instance". Otherwise the
			// lookup throws and every test fails in setup.
			Field f = Class.forName(name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		// In dry-run mode Google Analytics sends no hits from the tests.
		GoogleAnalytics.getInstance(app).setDryRun(true);
	}

	@After
	public void settle() {
		// Runs what is still posted to the main looper before the server goes away.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** Points the app at a stand-in of its own, with the data file changed as given. */
	protected void serverWith(Consumer<Data> change) throws Exception {
		// Starts from the default data file each time, so no change carries over between tests.
		Data data = Data.load(Data.defaultFile());
		change.accept(data);
		Path file = Files.createTempFile("standin", ".json");
		file.toFile().deleteOnExit();
		Files.writeString(file, new Gson().toJson(data));
		// The server started for the test is replaced. The property must follow the new port, or
		// the app keeps calling the stopped server.
		server.stop();
		server = StandInServer.start(0, file);
		System.setProperty("iak.server", server.url());
	}

	/** Runs the main looper until the condition holds (the network calls answer on other threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Waits 30 s at most and checks every 10 ms. The main looper is idled on each turn so
		// callbacks posted from network threads get to run.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity the app starts, checks its class and returns the intent. */
	protected Intent nextStarted(Class<?> activity) {
		// The wait only peeks, so it leaves the intent queued. The get below takes it off the
		// queue.
		waitFor(activity.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
		// setup takes the screen through create, start, resume and visible.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> activity) {
		return launch(activity, nextStarted(activity));
	}

	/** As open, for a test that drives the screen's lifecycle itself. */
	protected <T extends Activity> ActivityController<T> openController(Class<T> activity) {
		return Robolectric.buildActivity(activity, nextStarted(activity)).setup();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
		// Idles so whatever the click posted to the main looper has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void setOffline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears both network types and the active network, so the app finds no connection
		// whichever way it asks.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** SplashScreen, as Android's launcher starts it, until the login screen. */
	protected ActivityController<LoginActivity> startAtLogin() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Moves the main looper's clock 1.6 s ahead, far enough for the splash screen to go on to
		// the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		return openController(LoginActivity.class);
	}

	/** The browser's part: posts the sign-in form of the page the app opened and returns the redirect. */
	protected Uri browserSignIn(String user, String password) throws Exception {
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri page = browser.getData();
		// User and password are sent unencoded, so they must hold no '&', '=', '+' or '%'. Every
		// query parameter of the page the app opened is sent back along with them.
		StringBuilder form = new StringBuilder("username=" + user + "&password=" + password);
		for (String name : page.getQueryParameterNames()) {
			form.append('&').append(name).append('=').append(URLEncoder.encode(page.getQueryParameter(name), "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(server.url() + "/oauth/authorize").openConnection();
		// Redirects are not followed, so the 302 and its Location, the app's redirect, can be
		// read.
		con.setInstanceFollowRedirects(false);
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		assertEquals(302, con.getResponseCode());
		return Uri.parse(con.getHeaderField("Location"));
	}

	/** Types a PIN into the PIN screen the app opens. */
	protected PinDialogActivity typePin(String pin) {
		PinDialogActivity dialog = open(PinDialogActivity.class);
		((EditText) dialog.findViewById(R.id.pin_input)).setText(pin);
		click(dialog, R.id.pin_ok);
		return dialog;
	}

	/** First sign-in from the login screen: browser, PIN chosen and confirmed, profile; returns the main menu. */
	protected MainActivity signIn(String user, String password, String pin) throws Exception {
		ActivityController<LoginActivity> login = startAtLogin();
		click(login.get(), R.id.login_layout);
		waitFor("browser", () -> shadowOf(app).peekNextStartedActivity() != null);
		// Hands the redirect to the login screen the way the browser would.
		login.newIntent(new Intent(Intent.ACTION_VIEW, browserSignIn(user, password)));
		// The first PIN entry chooses the PIN and the second confirms it.
		typePin(pin);
		typePin(pin);
		return open(MainActivity.class);
	}
}
