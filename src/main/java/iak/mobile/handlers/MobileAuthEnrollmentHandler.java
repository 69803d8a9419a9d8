/*
 * Receives the results of mobile authentication enrollment from the Mirovel SDK. Success turns off
 * the enrollment-enabled flag in the shared CommonDataModel. Each failure callback only writes an
 * info log naming its cause, so failures change no state here and show nothing to the user.
 */
package iak.mobile.handlers;

import android.content.Context;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthEnrollmentHandler;

import iak.mobile.model.CommonDataModel;

public class MobileAuthEnrollmentHandler implements MirovelMobileAuthEnrollmentHandler {
	public static final String TAG = MobileAuthEnrollmentHandler.class.getSimpleName();

	private Context context = null;

	public MobileAuthEnrollmentHandler(Context context) {
		this.context = context;
	}

	@Override
	public void enrollmentSuccess() {
		Log.i(TAG, "ENROLLMENT SUCCESS");
		CommonDataModel.getInstance(null).setEnrollmentEnabled(false);
	}

	@Override
	public void enrollmentError() {
		Log.i(TAG, "ENROLLMENT FAILED - GENERAL ERROR");
	}
	
	@Override
	public void enrollmentAuthenticationError() {
		Log.i(TAG, "ENROLLMENT FAILED - AUTHENTICATION ERROR");
	}
	
	@Override
	public void enrollmentException(Exception e) {
		// Only the exception message is logged, not the stack trace.
		Log.i(TAG, "ENROLLMENT FAILED - EXCEPTION: " + e.getMessage());
	}

	@Override
	public void enrollmentNotAvailable() {
		Log.i(TAG, "ENROLLMENT FAILED - NOT AVAILABLE");
	}
	
	@Override
	public void enrollmentInvalidRequest() {
		Log.i(TAG, "ENROLLMENT FAILED - INVALID REQUEST");
	}
	
	@Override
	public void enrollmentInvalidClientCredentials() {
		Log.i(TAG, "ENROLLMENT FAILED - INVALID CLIENT CREDENTIALS");
	}
	
	@Override
	public void enrollmentDeviceAlreadyEnrolled() {
		Log.i(TAG, "ENROLLMENT FAILED - DEVICE ALREADY ENROLLED");
	}
	
	@Override
	public void enrollmentUserAlreadyEnrolled() {
		Log.i(TAG, "ENROLLMENT FAILED - USER ALREADY ENROLLED");
	}
	
	@Override
	public void enrollmentInvalidTransaction() {
		Log.i(TAG, "ENROLLMENT FAILED - INVALID TRANSACTION (timeout, try again)");
	}
}
