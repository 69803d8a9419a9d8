package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import iak.icmobile.R;
import iak.mobile.activities.ArchiveActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step1;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step2;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step3;

/** The archive of sent declarations. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveTest extends AppTestBase {

	/** Sends a declaration from the album, then goes from the confirmation to the menu and the archive. */
	private ArchiveActivity archiveAfterSending() throws Exception {
		click(signIn("jdevries", "Tulpen2024", "52846"), R.id.main_new_declaration);
		NewDeclActivity_step1 step1 = open(NewDeclActivity_step1.class);
		DeclarationTest.choose(step1, DeclarationTest.MEMBER);
		DeclarationTest.pickFromAlbum(step1, 1200, 1600);
		click(open(NewDeclActivity_step2.class), R.id.new_dec2_send);
		// Kept as a controller so the screen can be recreated on the next line.
		ActivityController<NewDeclActivity_step3> confirmation = openController(NewDeclActivity_step3.class);
		confirmation.recreate(); // the phone turned: the invoice is archived once
		click(confirmation.get(), R.id.new_declaration_3_menu);
		// Leaving the confirmation starts the main menu, and the archive is opened from there.
		click(open(MainActivity.class), R.id.menu_declaraties);
		return open(ArchiveActivity.class);
	}

	private static ListView list(ArchiveActivity archive) {
		return archive.findViewById(R.id.ArchiveList);
	}

	private static View row(ArchiveActivity archive) {
		// Inflates the first row afresh with no view to reuse; the row is not attached to the
		// list, but the tests read and click its views directly.
		return list(archive).getAdapter().getView(0, null, list(archive));
	}

	@Test
	public void sentInvoiceIsListedWithThumbnailNameAndDate() throws Exception {
		ArchiveActivity archive = archiveAfterSending();
		assertEquals(1, list(archive).getAdapter().getCount());
		View row = row(archive);
		assertEquals(DeclarationTest.MEMBER, ((TextView) row.findViewById(R.id.adapter_archive_name)).getText().toString());
		String date = ((TextView) row.findViewById(R.id.adapter_archive_date)).getText().toString();
		// Only the start of the text is compared with today's date in the default format, so
		// anything the row shows after the date is not checked.
		assertEquals(DateFormat.getDateInstance().format(new Date()), date.substring(0, DateFormat.getDateInstance().format(new Date()).length()));
		BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) row.findViewById(R.id.adapter_archive_image)).getDrawable();
		// The thumbnail is expected to be 300 pixels wide.
		assertEquals(300, thumbnail.getBitmap().getWidth());
	}

	@Test
	public void oneInvoiceIsDeletedAfterConfirmation() throws Exception {
		ArchiveActivity archive = archiveAfterSending();
		// Deleting a single row asks for confirmation first; the dialog checked is the latest one
		// shown.
		row(archive).findViewById(R.id.adapter_archive_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(archive.getString(R.string.removal_note), DeclarationTest.text(confirm, R.id.dialog_two_buttons_alert_text));
		confirm.findViewById(R.id.dialog_two_buttons_positive).performClick();
		assertEquals(0, list(archive).getAdapter().getCount());
		// A fresh ArchiveActivity reads the archive again, which shows the removal was stored and
		// not only dropped from the adapter.
		assertEquals(0, list(launch(ArchiveActivity.class, new Intent(app, ArchiveActivity.class))).getAdapter().getCount());
	}

	@Test
	public void allInvoicesAreDeletedAfterConfirmation() throws Exception {
		ArchiveActivity archive = archiveAfterSending();
		click(archive, R.id.button_clear_all_invoices);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(archive.getString(R.string.delete_all_notes), DeclarationTest.text(confirm, R.id.dialog_two_buttons_alert_text));
		// Declining closes the dialog and keeps the one entry.
		confirm.findViewById(R.id.dialog_two_buttons_negative).performClick();
		assertFalse(confirm.isShowing());
		assertEquals(1, list(archive).getAdapter().getCount());

		click(archive, R.id.button_clear_all_invoices);
		// The second attempt confirms, which empties both the open list and a newly launched
		// archive.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_buttons_positive).performClick();
		assertEquals(0, list(archive).getAdapter().getCount());
		assertEquals(0, list(launch(ArchiveActivity.class, new Intent(app, ArchiveActivity.class))).getAdapter().getCount());
	}

	@Test
	public void emptyArchiveGetsMessage() throws Exception {
		// No declaration is sent, so the archive starts empty.
		click(signIn("jdevries", "Tulpen2024", "52846"), R.id.menu_declaraties);
		ArchiveActivity archive = open(ArchiveActivity.class);
		assertEquals(0, list(archive).getAdapter().getCount());
		// Clearing an empty archive shows an alert, read from alert_dialog_message rather than the
		// two-button confirmation's text, instead of asking.
		click(archive, R.id.button_clear_all_invoices);
		assertEquals(archive.getString(R.string.archive_is_already_empty),
				DeclarationTest.text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_message));
	}
}
