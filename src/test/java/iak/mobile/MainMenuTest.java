/*
 * Clicking each entry in turn on one signed-in main menu must start that entry's screen; the
 * intents are taken in the order they were launched. The log-off entry must only show its
 * confirmation question.
 */
package iak.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import iak.icmobile.R;
import iak.mobile.activities.ArchiveActivity;
import iak.mobile.activities.ContactActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step1;
import iak.mobile.activities.ehicActivities.EHICActivity_step1;
import iak.mobile.activities.sosActivity;

/** The main menu (a saved unsent invoice opening the send-later screen: see DeclarationTest). */
public class MainMenuTest extends AppTestBase {

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		MainActivity main = signIn("jdevries", "Tulpen2024", "52846");
		click(main, R.id.main_new_declaration);
		nextStarted(NewDeclActivity_step1.class);
		click(main, R.id.main_ehic);
		nextStarted(EHICActivity_step1.class);
		click(main, R.id.menu_declaraties);
		nextStarted(ArchiveActivity.class);
		click(main, R.id.menu_service);
		nextStarted(ContactActivity.class);
		click(main, R.id.menu_sos);
		nextStarted(sosActivity.class);
		// The log-off confirmation is checked but not confirmed here; ContactSosLogOffTest
		// confirms it.
		click(main, R.id.menu_logout);
		Dialog logOff = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.are_you_sure_to_logoff),
				((TextView) logOff.findViewById(R.id.dialog_two_buttons_alert_text)).getText().toString());
	}
}
