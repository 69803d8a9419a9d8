package iak.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iak.mobile.activities.SplashScreen;

/**
 * Not a test: starts the app as Android's launcher would (SplashScreen under Robolectric) against the
 * server named by the iak.server setting, and prints the screen it reaches. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advances the main looper 1.6 s so delayed work posted by the splash screen runs; a
		// screen started later than that is not reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when nothing was started; the splash screen is then what gets printed.
		if (next != null) {
			screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		// The fallback text is only a label; the setting itself is read elsewhere.
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (server " + System.getProperty("iak.server", "from iak-server.properties") + ")");
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) {
		try {
			// The intent must name an explicit component, or getComponent() returns null here.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
