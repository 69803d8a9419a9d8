package iak.mobile;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import iak.icmobile.R;
import iak.mobile.activities.LoginActivity;

/** The launcher's SplashScreen opens the login screen with its sign-in button. */
public class StartTest extends AppTestBase {

	@Test
	public void splashScreenOpensLoginWithSignInButton() {
		LoginActivity login = startAtLogin().get();
		// Every sign-in test clicks this view to start the sign-in.
		assertNotNull(login.findViewById(R.id.login_layout));
	}
}
