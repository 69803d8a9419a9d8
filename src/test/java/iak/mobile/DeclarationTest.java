/*
 * Robolectric tests walk a new declaration from the main menu through choosing a member, taking or
 * picking a photo and the preview. From there it is either sent at once, checked against the
 * server's invoice list, or kept while offline and sent or dropped later. Helpers play the outside
 * parts: choose selects the spinner entry, jpeg makes a one-colour JPEG of a given size, and
 * pickFromAlbum serves those bytes under a content URI as the album's result. keepForLater and
 * offlineModePreview build longer starting states that several tests continue from. Counts taken
 * before each flow are compared with server.invoices() afterwards, and the new invoice is read at
 * the old size as index.
 */
package iak.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import iak.icmobile.R;
import iak.mobile.activities.ArchiveActivity;
import iak.mobile.activities.LoginActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step1;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step2;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step2_later;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step3;
import iak.mobile.icmobile.DeclarationGlobal;
import iak.mobile.icmobile.GlobalData;
import iak.mobile.icmobile.SendPhotoUtils;
import iak.mobile.model.InvoiceImage;
import standin.Gateway;

/** A new declaration, sent now or kept to send later (and the main menu's opening of the send-later screen). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeclarationTest extends AppTestBase {

	/**
	 * The member name the spinner must offer. The same string is expected on the preview, on the
	 * send-later screen and in the invoice the server receives.
	 */
	static final String MEMBER = "Anna Maria de Vries-Bakker";

	/** Signs in and opens a new declaration from the main menu. */
	private NewDeclActivity_step1 newDeclaration() throws Exception {
		MainActivity main = signIn("jdevries", "Tulpen2024", "52846");
		click(main, R.id.main_new_declaration);
		return open(NewDeclActivity_step1.class);
	}

	static void choose(Activity step1, String member) {
		Spinner spinner = step1.findViewById(R.id.spinner);
		// Every entry is compared and any equal one is selected. With no match the selection stays
		// as it was, the state noInsuredChosenGetsMessage reaches by never calling choose.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (member.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// Idling lets the spinner's selection listener run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static byte[] jpeg(int width, int height) {
		// The size is what the app's size check sees. 1200 by 1600 passes as a normal photo, while
		// 900 by 600 raises the too-small dialog in tooSmallPhotoAsksBackOrContinue.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.YELLOW);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 of 100; the pixels are all one colour, so only the dimensions matter to the
		// tests.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The album's part: the user picks a photo of that size. */
	static void pickFromAlbum(Activity step1, int width, int height) {
		pickFromAlbum(step1, jpeg(width, height));
	}

	static void pickFromAlbum(Activity step1, byte[] bytes) {
		// The URI is fixed, so a second pick in the same test registers new bytes for the same
		// URI.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(step1.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
		click(step1, R.id.photoAlbum_btn);
		// The album request is the next started activity. Its result is delivered straight to step
		// 1's onActivityResult with the photo URI as data.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(step1).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void setOnline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One connected wifi network is set as both the wifi entry and the active network, so both
		// kinds of connectivity lookup see the device online.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	@Test
	public void cameraPhotoIsPreviewedAndSent() throws Exception {
		int before = server.invoices().size();
		// MediaScanner is registered under the media store authority because the camera path with
		// a named output file calls into it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(signIn("jdevries", "Tulpen2024", "52846"), R.id.main_new_declaration);
		ActivityController<NewDeclActivity_step1> declaration = openController(NewDeclActivity_step1.class);
		NewDeclActivity_step1 step1 = declaration.get();
		choose(step1, MEMBER);
		click(step1, R.id.camera_btn);
		Intent ask = shadowOf(app).getNextStartedActivity();
		// In Robolectric, the permission request appears as a started activity whose extras list
		// the names. The order is storage write first, then camera.
		String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(asked));
		shadowOf(app).grantPermissions(asked);
		// The result is reported by hand with one GRANTED entry per asked name, in the same order.
		// Only then does the camera intent follow.
		step1.onRequestPermissionsResult(shadowOf(step1).getLastRequestedPermission().requestCode, asked,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app's part: write a 1200 by 1600 JPEG to the exact file path the intent named
		// as output.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), jpeg(1200, 1600));
		declaration.recreate(); // Android may recreate the screen while the camera app is open
		// The result goes to the recreated activity with a null data intent. The preview can only
		// show the photo if the output location survived recreation.
		shadowOf(declaration.get()).receiveResult(camera, Activity.RESULT_OK, null);

		NewDeclActivity_step2 step2 = open(NewDeclActivity_step2.class);
		assertEquals(MEMBER, ((TextView) step2.findViewById(R.id.new_dec2_name)).getText().toString());
		assertNotNull(((ImageView) step2.findViewById(R.id.new_dec2_image)).getDrawable());
		click(step2, R.id.new_dec2_send);
		nextStarted(NewDeclActivity_step3.class);
		// Exactly one invoice is added, at index before, and it must carry the user, the member
		// and the name prefix below.
		assertEquals(before + 1, server.invoices().size());
		Gateway.Invoice sent = server.invoices().get(before);
		assertEquals("jdevries", sent.user);
		assertEquals(MEMBER, sent.member);
		assertTrue(sent.name.startsWith("204718571_"));
	}

	@Test
	public void noInsuredChosenGetsMessage() throws Exception {
		NewDeclActivity_step1 step1 = newDeclaration();
		click(step1, R.id.camera_btn);
		// With no member chosen, the camera button only shows a message and starts nothing, not
		// even a permission request.
		assertEquals(step1.getString(R.string.new_decl_no_relative_dialog_msg), text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_message));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void albumItemThatCannotBeReadGets201Message() throws Exception {
		NewDeclActivity_step1 step1 = newDeclaration();
		choose(step1, MEMBER);
		// These bytes are not an image, so reading the picked item fails and the error_201 message
		// is shown instead of a preview.
		pickFromAlbum(step1, "geen foto".getBytes("UTF-8"));
		assertEquals(step1.getString(R.string.error_201), text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_message));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void previewLeftAndReturnedToIsStillSent() throws Exception {
		int before = server.invoices().size();
		NewDeclActivity_step1 step1 = newDeclaration();
		choose(step1, MEMBER);
		pickFromAlbum(step1, 1200, 1600);
		ActivityController<NewDeclActivity_step2> preview = openController(NewDeclActivity_step2.class);
		preview.pause().stop().restart().start().resume(); // the user went home and came back
		click(preview.get(), R.id.new_dec2_send);
		nextStarted(NewDeclActivity_step3.class);
		assertEquals(before + 1, server.invoices().size());
	}

	@Test
	public void tooSmallPhotoAsksBackOrContinue() throws Exception {
		NewDeclActivity_step1 step1 = newDeclaration();
		choose(step1, MEMBER);
		pickFromAlbum(step1, 900, 600);
		Dialog tooSmall = ShadowDialog.getLatestDialog();
		assertEquals(step1.getString(R.string.photo_to_small), text(tooSmall, R.id.dialog_two_buttons_alert_text));
		// The positive button closes the dialog and stays on step 1 without starting anything.
		click(tooSmall.findViewById(R.id.dialog_two_buttons_positive));
		assertFalse(tooSmall.isShowing());
		assertNull(shadowOf(app).peekNextStartedActivity());

		// The first photo was abandoned, so it is picked again. This time the negative button
		// continues to the preview despite the size.
		pickFromAlbum(step1, 900, 600);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_buttons_negative));
		nextStarted(NewDeclActivity_step2.class);
	}

	/**
	 * The app re-encodes every photo it sends as a JPEG, so no photo taken or picked reaches the gateway unreadable:
	 * the preview's own sender gets an image that is not a JPEG.
	 */
	@Test
	public void imageGatewayCannotReadGets201Message() throws Exception {
		int before = server.invoices().size();
		NewDeclActivity_step1 step1 = newDeclaration();
		choose(step1, MEMBER);
		pickFromAlbum(step1, 1200, 1600);
		NewDeclActivity_step2 step2 = open(NewDeclActivity_step2.class);
		// Index 0 records that onStop ran and index 1 its success flag. An array lets the
		// anonymous callback write them.
		boolean[] stopped = new boolean[2];
		// send is called directly with an image string that is not a JPEG, passing over the
		// re-encoding the app does for photos it took or picked.
		SendPhotoUtils.send(step2, new InvoiceImage("204718571_x", "bm90IGEgcGhvdG8=", MEMBER, 0, true, "0", true),
				new SendPhotoUtils.StateCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onStop(boolean success) {
						stopped[0] = true;
						stopped[1] = success;
					}
				});
		// The callback arrives after the server answers, so the flag is polled.
		waitFor("answer", () -> stopped[0]);
		assertFalse(stopped[1]);
		assertEquals(step2.getString(R.string.error_201), text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_message));
		// The refused image adds no invoice.
		assertEquals(before, server.invoices().size());
	}

	/** Offline, the send-later dialog keeps the invoice; back at the main menu it opens the send-later screen. */
	private ActivityController<NewDeclActivity_step2_later> keepForLater() throws Exception {
		NewDeclActivity_step1 step1 = newDeclaration();
		choose(step1, MEMBER);
		pickFromAlbum(step1, 1200, 1600);
		NewDeclActivity_step2 step2 = open(NewDeclActivity_step2.class);
		// Going offline after the preview is built makes the send button show the send-later
		// dialog instead of sending.
		setOffline();
		click(step2, R.id.new_dec2_send);
		Dialog later = ShadowDialog.getLatestDialog();
		assertEquals(step2.getString(R.string.new_decl_send_later), text(later, R.id.alert_dialog_message_later));
		// Choosing later opens the archive screen. Backing out of it returns to the main menu,
		// which then opens the send-later screen for the kept invoice.
		click(later.findViewById(R.id.aletr_dialog_button_later));
		open(ArchiveActivity.class).onBackPressed();
		open(MainActivity.class);
		ActivityController<NewDeclActivity_step2_later> sendLater = openController(NewDeclActivity_step2_later.class);
		assertEquals(MEMBER, ((TextView) sendLater.get().findViewById(R.id.new_dec2_name_later)).getText().toString());
		return sendLater;
	}

	@Test
	public void invoiceKeptOfflineIsSentLater() throws Exception {
		int before = server.invoices().size();
		ActivityController<NewDeclActivity_step2_later> sendLater = keepForLater();
		sendLater.pause().stop().restart().start().resume(); // the user went home and came back
		// The network must be back before sending; the kept invoice then goes out and step 3
		// follows.
		setOnline();
		click(sendLater.get(), R.id.new_dec2_send_later);
		nextStarted(NewDeclActivity_step3.class);
		assertEquals(before + 1, server.invoices().size());
		assertEquals(MEMBER, server.invoices().get(before).member);
	}

	@Test
	public void invoiceKeptOfflineCanBeDropped() throws Exception {
		click(keepForLater().get(), R.id.new_dec2_back_later);
		// Dropping the kept invoice returns to a main menu that is not finishing, and no other
		// screen is started.
		assertFalse(open(MainActivity.class).isFinishing());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/** Signs in, then in offline mode after a restart without network, up to the preview of a new declaration. */
	private ActivityController<NewDeclActivity_step2> offlineModePreview() throws Exception {
		signIn("jdevries", "Tulpen2024", "52846");
		startApp(); // the app started again, without network
		setOffline();
		// With no network, tapping the login screen opens the main menu in offline mode, as the
		// next line expects.
		click(startAtLogin().get(), R.id.login_layout);
		click(open(MainActivity.class), R.id.main_new_declaration);
		NewDeclActivity_step1 step1 = open(NewDeclActivity_step1.class);
		choose(step1, MEMBER);
		pickFromAlbum(step1, 1200, 1600);
		return openController(NewDeclActivity_step2.class);
	}

	@Test
	public void offlineSignInAuthorisesBeforeSending() throws Exception {
		int before = server.invoices().size();
		NewDeclActivity_step2 step2 = offlineModePreview().get();
		// Back online, send first asks for the PIN to authorise the offline session. Only after
		// the right PIN does the invoice go out.
		setOnline();
		click(step2, R.id.new_dec2_send);
		typePin("52846");
		nextStarted(NewDeclActivity_step3.class);
		assertEquals(before + 1, server.invoices().size());
	}

	@Test
	public void authorisationErrorBeforeSendingWaitsForTheNextSend() throws Exception {
		NewDeclActivity_step2 step2 = offlineModePreview().get();
		setOnline();
		click(step2, R.id.new_dec2_send);
		// A wrong PIN ends in a message dialog. The wait matches only a dialog that has the
		// message view.
		typePin("86420");
		waitFor("error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_message) != null);
		ShadowDialog.getLatestDialog().dismiss();
		// A real second passes with nothing started, so no authorisation is retried on its own;
		// only the next send asks for the PIN again.
		long second = System.currentTimeMillis() + 1000;
		waitFor("a second", () -> System.currentTimeMillis() > second);
		assertNull("no new authorisation until the user sends", shadowOf(app).peekNextStartedActivity());
		click(step2, R.id.new_dec2_send);
		typePin("52846");
		nextStarted(NewDeclActivity_step3.class);
	}

	/** Android ends the process while the preview is in the background, and starts the preview again from its saved state. */
	@Test
	public void previewAfterProcessDeathKeepsTheOfflineDeclaration() throws Exception {
		Bundle state = new Bundle();
		// pause and stop come before saving state, as Android does before ending a background
		// process.
		offlineModePreview().pause().stop().saveInstanceState(state);
		// A parcel round trip keeps only what survives parceling, as a new process would receive
		// it.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle saved = Bundle.CREATOR.createFromParcel(parcel);
		// The app's class loader lets the bundle unparcel the app's own classes.
		saved.setClassLoader(GlobalData.class.getClassLoader());
		DeclarationGlobal.getInstance().setGlobalData(new GlobalData()); // what the new process holds
		// setup with the saved bundle creates the preview as if restored from saved state.
		NewDeclActivity_step2 step2 = Robolectric.buildActivity(NewDeclActivity_step2.class).setup(saved).get();
		assertEquals(MEMBER, ((TextView) step2.findViewById(R.id.new_dec2_name)).getText().toString());
		assertNotNull(((ImageView) step2.findViewById(R.id.new_dec2_image)).getDrawable());
		// The global holder was replaced, so the offline flag can only come from the saved state.
		assertTrue(DeclarationGlobal.getInstance().isOffline());
	}

	/** The device's media store, as far as Android asks it when a camera intent names a file: it scans the file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Clicks a view that is not an activity entry, such as a dialog button, then drains the looper
	 * so its effects run.
	 */
	private static void click(android.view.View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
