/*
 * Robolectric tests open the EHIC flow from the main menu for several test users and check the
 * policy and card screens. They also check the message shown when a card is missing, cannot be
 * made offline, is not allowed or fails to generate. policyOf signs in, checks the relatives list
 * by name and order, clicks one row and returns the policy screen. A missing card needs confirm,
 * which presses the dialog's OK button, before the card screen opens. shownMessage reads the
 * message dialog, polled where the answer comes from the server.
 */
package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovel.mobile.sdk.android.library.MirovelClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import iak.icmobile.R;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.ehicActivities.EHICActivity_step1;
import iak.mobile.activities.ehicActivities.EHICActivity_step2;
import iak.mobile.activities.ehicActivities.EHICActivity_step3;
import standin.TokenServer;

/** The EHIC card of the user's relatives. */
public class EhicTest extends AppTestBase {

	/** From the main menu to the policy of the relative at that position in the list. */
	private EHICActivity_step2 policyOf(String user, String password, int position, String... relatives) throws Exception {
		MainActivity main = signIn(user, password, "52846");
		click(main, R.id.main_ehic);
		EHICActivity_step1 list = open(EHICActivity_step1.class);
		ListView lv = list.findViewById(R.id.RelativeList);
		// The count must equal the names given, so an extra or missing relative fails before any
		// name is compared.
		assertEquals(relatives.length, lv.getAdapter().getCount());
		for (int i = 0; i < relatives.length; i++) {
			// getView with a null convertView inflates a fresh row for each position, and each
			// row's name view is read from it.
			assertEquals(relatives[i], text(lv.getAdapter().getView(i, null, lv), R.id.adapter_ehic_step1_name));
		}
		// performItemClick fires the list's item listener for that position, which opens the
		// policy screen.
		shadowOf(lv).performItemClick(position);
		return open(EHICActivity_step2.class);
	}

	private static String text(Activity activity, int id) {
		// Searching from the decor view covers the whole window. The View overload asserts the
		// view exists, so a wrong id fails with its number.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		TextView view = root.findViewById(id);
		assertNotNull("view " + id, view);
		return view.getText().toString();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ehic_aletr_dialog_button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the message dialog shown last, or null when the last dialog is another. */
	private static String shownMessage() {
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_message);
		// Returns null when the latest dialog has no message view, such as a confirmation dialog,
		// so callers can poll until a message appears.
		return message == null ? null : message.getText().toString();
	}

	@Test
	public void storedCardIsShown() throws Exception {
		EHICActivity_step2 policy = policyOf("fbakker", "Gracht1990", 0, "Fleur Bakker");
		assertEquals("F. Bakker", text(policy, R.id.ehic_2_name));
		assertEquals("19-01-1990", text(policy, R.id.ehic_2_date));
		assertEquals("321146487", text(policy, R.id.ehic_2_bsn));
		assertEquals("407335218", text(policy, R.id.ehic_2_verze));
		assertEquals("3311", text(policy, R.id.ehic_2_uzo));
		click(policy, R.id.button_show_zorgpass);
		EHICActivity_step3 card = open(EHICActivity_step3.class);
		assertEquals("Bakker", text(card, R.id.ehic3_name));
		assertEquals("Fleur", text(card, R.id.ehic3_givennames));
		assertEquals("19-01-1990", text(card, R.id.ehic3_date_of_birth));
		assertEquals("321146487", text(card, R.id.ehic3_personal_id_number));
		assertEquals("3311 - IAK Verzekeringen", text(card, R.id.ehic3_uozi_number));
		assertEquals("31-12-2028", text(card, R.id.ehic3_exp_date));
		assertEquals("80528331100407335218", text(card, R.id.ehic3_card_id));
	}

	@Test
	public void missingCardIsGeneratedAfterConfirmation() throws Exception {
		EHICActivity_step2 policy = policyOf("jdevries", "Tulpen2024", 2,
				"Jan Pieter de Vries", "Anna Maria de Vries-Bakker", "Sem de Vries");
		assertEquals("691682483", text(policy, R.id.ehic_2_bsn));
		click(policy, R.id.button_show_zorgpass);
		// A relative without a stored card first gets a confirmation. OK generates the card, and
		// then the card screen opens.
		confirm();
		EHICActivity_step3 card = open(EHICActivity_step3.class);
		assertEquals("de Vries", text(card, R.id.ehic3_name));
		assertEquals("Sem", text(card, R.id.ehic3_givennames));
		assertEquals("80528331100204718589", text(card, R.id.ehic3_card_id));
	}

	@Test
	public void offlineCardCannotBeGenerated() throws Exception {
		EHICActivity_step2 policy = policyOf("jdevries", "Tulpen2024", 0,
				"Jan Pieter de Vries", "Anna Maria de Vries-Bakker", "Sem de Vries");
		setOffline();
		click(policy, R.id.button_show_zorgpass);
		// Offline, the show button yields the error_ehic message instead of a generation request.
		assertEquals(policy.getString(R.string.error_ehic), shownMessage());
	}

	@Test
	public void userWhoMayNotHaveACardIsTold() throws Exception {
		EHICActivity_step2 policy = policyOf("pjanssen", "Molen1987", 0, "Pieter Janssen");
		click(policy, R.id.button_show_zorgpass);
		assertEquals(policy.getString(R.string.cant_create_ehic), shownMessage());
	}

	@Test
	public void failedGenerationGivesInternalError() throws Exception {
		EHICActivity_step2 policy = policyOf("jdevries", "Tulpen2024", 1,
				"Jan Pieter de Vries", "Anna Maria de Vries-Bakker", "Sem de Vries");
		click(policy, R.id.button_show_zorgpass);
		// the access token has expired meanwhile: the gateway refuses the call
		Field expires = TokenServer.Grant.class.getDeclaredField("expires");
		expires.setAccessible(true);
		expires.setLong(server.tokens().grant(MirovelClient.getInstance().getAccessToken()), 0);
		confirm();
		String internalError = policy.getString(R.string.internal_error);
		// The error comes only after the server's refusal, so the message is polled.
		waitFor("internal error", () -> internalError.equals(shownMessage()));
	}
}
