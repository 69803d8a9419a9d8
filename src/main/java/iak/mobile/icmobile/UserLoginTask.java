/*
 * Turns a login response JSON string, already fetched and passed in, into stored account data and
 * then into navigation on the screen. doInBackground parses the response. On an OK code it wipes
 * the local database and saves the insurance cards, policies, relatives and credentials from it.
 * onPostExecute then opens the main screen or shows an alert. onPreExecute posts a delayed wait
 * dialog through the Handler; that dialog can cancel the task. ResponseCode and jsonResponseisNull
 * are written on the worker thread and read later by onPostExecute and the dialog buttons. A null
 * response counts as offline: the user gets in only if stored data exists and the token matches
 * the saved password.
 */
package iak.mobile.icmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import iak.icmobile.R;
import iak.mobile.activities.LoginActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.db.IAKdbManage;
import iak.mobile.db.dataObjects.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Server status read from the response; stays 0 if the response is null or parsing fails
	 * before the key is read.
	 */
	private int ResponseCode;
	/**
	 * Decides between the online and offline branches in onPostExecute and in the wait dialog's
	 * no-wait button.
	 */
	private Boolean jsonResponseisNull;
	/**
	 * Bound to the looper of the thread that builds the task, so showWaitMessage runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private Context context;
	/**
	 * Saved as the password on success, and compared with the stored password on the offline path.
	 */
	private String mToken;
	/**
	 * Replaced during parsing by each policy's InsuredNr, so the value saved as login comes from
	 * the last policy.
	 */
	private String mLogin;
	private final String TAG = "UserLoginTask   ";
	private final String jsonResponse;
	private Activity origin;
	private IAKdbManage db;
	private String ResponseMessage;

	public UserLoginTask(Context c, String token, String login, Activity o,
			String jsonResponse) {
		context = c;
		origin = o;
		mToken = token;
		mLogin = login;
		this.jsonResponse = jsonResponse;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		CommonData.showProgress(true, context, origin);

		// offer the wait dialog if the login takes longer than 8 seconds
		handler.removeCallbacks(showWaitMessage);
		// The post is removed again in onPostExecute and in doInBackground's null branch.
		handler.postDelayed(showWaitMessage, CommonData.DIALOG_DURATION);
		// Offline is the default; doInBackground clears it only when a response string was passed
		// in.
		jsonResponseisNull = true;
	}

	@Override
	protected Boolean doInBackground(Void... args) {

		// With no response nothing is parsed and the method still returns true, leaving
		// onPostExecute to try the stored credentials.
		if (jsonResponse != null) {

			jsonResponseisNull = false;
			try {
				JSONObject LoginResult = new JSONObject(jsonResponse);
				Log.d("LOGIN RSPONSE=", "ResponseCode " + LoginResult.opt("ResponseCode"));
				// A missing ResponseCode throws JSONException, which is caught below and turned
				// into false.
				ResponseCode = LoginResult.getInt("ResponseCode");

				if (ResponseCode == CommonData.OK) {

					// save user details on DB
					db = new IAKdbManage(context);
					db.open();
					// Every stored table is cleared before inserting, so the tables end up holding
					// only rows from this response.
					db.cleanDB();// clean all data before store new user
					// action

					// InsuranceCard

					JSONArray ja = LoginResult.getJSONArray("InsuranceCard");
					// isNull(0) is true for an empty array or a JSON null first entry, so the card
					// list is skipped in either case.
					if (!ja.isNull(0)) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);

							ContentValues vals = new ContentValues();
							vals.put("Name", jo.getString("Name"));
							vals.put("GivenName", jo.getString("GivenName"));
							vals.put("BirthDate", jo.getString("BirthDate"));
							vals.put("Id", jo.getString("Id"));
							vals.put("Institution", jo.getString("Institution"));
							vals.put("Expire", jo.getString("Expire"));
							vals.put("CardNr", jo.getString("CardNr"));

							db.SaveInsuranceCard(vals);

						}
					}
					// Policy
					ja = LoginResult.getJSONArray("Policy");
					// An empty Policy array runs zero times and leaves mLogin as passed to the
					// constructor.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);

						ContentValues vals = new ContentValues();
						// For example, with policies numbered A then B, the login saved below is
						// B.
						mLogin = jo.getString("InsuredNr");
						vals.put("Insured", jo.getString("Insured"));
						vals.put("BornDate", jo.getString("BornDate"));
						vals.put("InsuredNr", jo.getString("InsuredNr"));
						vals.put("BSN", jo.getString("BSN"));
						vals.put("UZOVI", jo.getString("UZOVI"));
						vals.put("Insurer", jo.getString("Insurer"));

						db.SavePolicy(vals);

					}
					// Relative
					ja = LoginResult.getJSONArray("Relatives");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);

						ContentValues vals = new ContentValues();
						vals.put("InsuredNumber", jo.getString("InsuredNumber"));
						vals.put("Name", jo.getString("Name"));
						vals.put("Date", jo.getString("Date"));

						db.SaveRelative(vals);

					}

					// User Credentials
					ContentValues vals = new ContentValues();
					vals.put("login", mLogin);
					vals.put("password", mToken);
					// Stored as 1 only for the exact string "true"; "True" or "yes" would both
					// store 0.
					vals.put(
							"CanEHICBEGenerated",
							LoginResult.getString("CanEHICBeGenerated").equals(
									"true") ? 1 : 0);

					db.SetUserCred(vals);
					db.close();
				} else {
					ResponseMessage = LoginResult.getString("ResponseMessage");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Any failure returns false, but ResponseCode keeps whatever was read before the
				// exception.
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// db is assigned only on the OK branch, so this close runs only for an OK
				// response, including when an exception stopped the import partway.
				if (db != null) {
					db.close();
				}
			}
		} else {
			handler.removeCallbacks(showWaitMessage);
			jsonResponseisNull = true;
		}

		return true;
	}

	@Override
	protected void onPostExecute(final Boolean success) {

		// Stops the wait dialog if its delay has not expired yet.
		handler.removeCallbacks(showWaitMessage);

		CommonData.showProgress(false, context, origin);

		// If the task was cancelled or isLoggedOut() is false, only the shared cancel flag is set.
		if (!isCancelled() && DeclarationGlobal.getInstance().isLoggedOut()) {

			if (!jsonResponseisNull) {
				// Both are needed: a parse failure after an OK code falls through to the later
				// branches.
				if (success && ResponseCode == CommonData.OK) {

					CommonData.dataUpToDate = true;

					// Compares simple class names, so only a task started from the login screen
					// navigates; from other screens it just refreshes the data.
					if (origin.getClass().getSimpleName()
							.equals(LoginActivity.class.getSimpleName())) {
						IAKdbManage db = new IAKdbManage(context);
						db.open();
						db.UserLogged();
						db.close();

						Intent newIntent = new Intent(origin,
								MainActivity.class);

						origin.startActivity(newIntent);
						origin.finish();
					}

				} else if (success && ResponseCode == CommonData.InvalidApplicationVersion) { // Application
															// version
															// is INVALID

					showCustomAlertDialogInvalidVersion(context.getResources()
							.getString(R.string.old_application_version));

				} else if (ResponseCode == CommonData.LoginFailed) { // Token is INVALID
					// Checked without success, so a LoginFailed code read before a parse error
					// still shows the token message.
					showCustomAlertDialog(
							context.getResources()
									.getString(R.string.bad_auth_token), true);
				} else {

					showCustomAlertDialog(
							context.getResources()
									.getString(R.string.wrong_login_or_pass), true);
				}

			} else {

				// Offline fallback: the stored credentials are read so the token can be compared
				// with the saved password.
				db = new IAKdbManage(context);
				db.open();
				User user = db.GetUserCred();
				db.close();
				if (CommonData.hasData(context) && mToken.equals(user.pswd)) {
					IAKdbManage db = new IAKdbManage(context);
					db.open();
					db.UserLogged();
					db.close();

					Intent newIntent = new Intent(origin, MainActivity.class);
					origin.startActivity(newIntent);
					origin.finish();
				} else {
					showCustomAlertDialog(
							context.getResources().getString(
									R.string.connection_error_no_data_to_display),
							false);
				}

			}
		} else {
			markCanceled();
		}

	}

	private void markCanceled() {
		DeclarationGlobal.getInstance().setCanceledFlag(true);
	}

	/**
	 * endActivity decides whether OK also finishes origin. The dialog is shown only on the login
	 * screen; otherwise it is dismissed unshown.
	 */
	private void showCustomAlertDialog(String msg, final boolean endActivity) {

		final Dialog dialog;
		dialog = new Dialog(origin);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);

		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView tv_message = (TextView) dialog
				.findViewById(R.id.alert_dialog_message);

		tv_message.setText(msg);

		Button bt_cancel = (Button) dialog
				.findViewById(R.id.aletr_dialog_button_OK);

		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (endActivity) {
					origin.finish();
				}
				dialog.dismiss();
			}
		});
		try {
			if (origin.getClass().getSimpleName()
					.equals(LoginActivity.class.getSimpleName())) {
				dialog.show();
			}else{
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set after show() so the dialog spans the full width and fits its content height.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.horizontalMargin = 5;
		window.setAttributes(lp);

	}

	/**
	 * OK opens the store listing for the package id below; NO still continues to the main screen
	 * and closes origin.
	 */
	private void showCustomAlertDialogInvalidVersion(String msg) {
		final Dialog dialog;
		dialog = new Dialog(origin);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_old_version);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tv_message = (TextView) dialog
				.findViewById(R.id.old_version_alert_dialog_message);
		tv_message.setText(msg);

		Button bt_OK = (Button) dialog.findViewById(R.id.old_version_dialog_OK);

		bt_OK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				String appName = "iak.ikmobile";
				Intent newIntent = new Intent(Intent.ACTION_VIEW);
				newIntent.setData(Uri.parse("market://details?id=" + appName));
				origin.startActivity(newIntent);

			}
		});

		Button bt_NO = (Button) dialog.findViewById(R.id.old_version_dialog_NO);
		bt_NO.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(origin, MainActivity.class);

				origin.startActivity(newIntent);
				origin.finish();

			}
		});

		if (origin.getClass().getSimpleName()
				.equals(LoginActivity.class.getSimpleName())) {
			dialog.show();
		}else{
			dialog.dismiss();
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.horizontalMargin = 5;
		window.setAttributes(lp);
	}

	/**
	 * Runs on the handler after CommonData.DIALOG_DURATION. Wait just closes the dialog and lets
	 * the task continue. No-wait sets the cancel flag and cancels the task.
	 */
	private void waitThreadMessage() {

		final Dialog dialog;
		dialog = new Dialog(origin);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_wait_dialog);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button bt_wait = (Button) dialog.findViewById(R.id.wait_dialog_wait);
		bt_wait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button bt_NO_wait = (Button) dialog
				.findViewById(R.id.wait_dialog_NO_wait);
		bt_NO_wait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonData.showProgress(false, context, origin);
				DeclarationGlobal.getInstance().setCanceledFlag(true);
				IAKdbManage db = new IAKdbManage(context);
				db.open();
				User user = db.GetUserCred();
				db.close();

				// With a response present, the main screen opens without waiting for the parse
				// result.
				if (!jsonResponseisNull) {

					dialog.dismiss();
					Intent newIntent = new Intent(origin, MainActivity.class);

					origin.startActivity(newIntent);
					origin.finish();
				} else {
					// Offline, the same rule as onPostExecute applies: stored data must exist and
					// the token must match the saved password.
					if (CommonData.hasData(context)
							&& mToken.equals(user.pswd)) {

						Intent newIntent = new Intent(origin, MainActivity.class);
						origin.startActivity(newIntent);
						origin.finish();
					}

				}
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so none of
				// the result dialogs appear.
				cancel(true);
				dialog.dismiss();
			}
		});

		if (origin.getClass().getSimpleName()
				.equals(LoginActivity.class.getSimpleName())) {
			
			// Offered only on the login screen and only when CommonData.hasData reports stored
			// data to fall back on.
			if (CommonData.hasData(origin)) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		} else {
			dialog.dismiss();
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.horizontalMargin = 5;
		window.setAttributes(lp);

	}

	/**
	 * Posted in onPreExecute and removed in onPostExecute or when the response is null.
	 */
	private Runnable showWaitMessage = new Runnable() {
		@Override
		public void run() {
			waitThreadMessage();
		}
	};

	/**
	 * Mirrors the cancelled branch of onPostExecute: sets the shared cancel flag and hides the
	 * progress view.
	 */
	@Override
	protected void onCancelled() {
		markCanceled();
		CommonData.showProgress(false, this.context, origin);
	}

}
