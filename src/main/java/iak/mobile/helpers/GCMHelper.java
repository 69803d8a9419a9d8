/*
 * Keeps the push registration id in private shared preferences. While CommonDataModel allows
 * enrollment, a background task reuses the stored id or gets one from the push service. It then
 * starts the SDK's mobile authentication enrollment on the main thread, reporting to
 * MobileAuthEnrollmentHandler. performDisconnect reverses this: it forgets the id, re-enables
 * enrollment and unregisters in the background.
 */
package iak.mobile.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mirovel.mobile.sdk.android.library.MirovelClient;

import iak.mobile.handlers.MobileAuthEnrollmentHandler;
import iak.mobile.model.CommonDataModel;

import java.io.IOException;

/**
 * Registers the app at the push service and enrolls it for mobile authentication with the registration id
 */
public class GCMHelper {
	private static final String TAG = GCMHelper.class.getSimpleName();
	private static final String PREFERENCES_NAME = "gcm";
	private static final String PROPERTY_REG_ID = "registration_id";
	// project number of the app at the push service
	private static final String SENDER_ID = "413907562180";

	private final Context context;

	public GCMHelper(Context context) {
		// Only the application context is kept, so the helper and its tasks hold no activity.
		this.context = context.getApplicationContext();
	}

	public void registerGCMService() {
		// When enrollment is switched off in the shared model, nothing is registered or enrolled;
		// performDisconnect sets it back to true.
		if (!CommonDataModel.getInstance(context).isEnrollmentEnabled()) {
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// An empty stored id, the default when none is saved, triggers a new registration.
				// A stored id is reused without contacting the push service.
				String regid = getPreferences(context).getString(PROPERTY_REG_ID, "");
				if (regid.isEmpty()) {
					try {
						regid = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					} catch (IOException e) {
						Log.e(TAG, "Push registration failed: " + e.getMessage());
						// Returning null makes onPostExecute skip enrollment, and nothing is
						// stored, so the next call tries again.
						return null;
					}
					// The new id is saved with a synchronous commit, which runs here off the main
					// thread.
					getPreferences(context).edit().putString(PROPERTY_REG_ID, regid).commit();
				}
				return regid;
			}

			@Override
			protected void onPostExecute(String regid) {
				// onPostExecute runs on the main thread, so enrollment starts from there with the
				// id just found.
				if (regid != null) {
					MirovelClient.getInstance().enrollForMobileAuthentication(regid, new MobileAuthEnrollmentHandler(context));
				}
			}
		}.execute();
	}

	/**
	 * Drops the push registration; a next sign-in registers and enrolls again
	 */
	public static void performDisconnect(Context context) {
		final Context appContext = context.getApplicationContext();
		// The id is removed and enrollment re-enabled before unregistering, so a later
		// registerGCMService asks for a new id even if unregistering fails.
		getPreferences(appContext).edit().remove(PROPERTY_REG_ID).commit();
		CommonDataModel.getInstance(appContext).setEnrollmentEnabled(true);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					GoogleCloudMessaging.getInstance(appContext).unregister();
				} catch (IOException e) {
					// A failure is only logged, because the local state was reset before this ran.
					Log.e(TAG, "Push unregistration failed: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
