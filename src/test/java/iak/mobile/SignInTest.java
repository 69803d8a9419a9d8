package iak.mobile;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import iak.mobile.activities.MainActivity;

/** Jobs 2 to 4: signing in. */
public class SignInTest extends AppTestBase {

	@Test
	public void firstSignInReachesMainMenu() throws Exception {
		MainActivity main = signIn("jdevries", "Tulpen2024", "52846");
		assertFalse(main.isFinishing());
	}
}
