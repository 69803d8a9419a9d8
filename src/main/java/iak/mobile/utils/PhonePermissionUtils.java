/*
 * Places a phone call with an ACTION_CALL intent, asking for CALL_PHONE at runtime on Android 6.0
 * and later. When the permission is missing, the number is parked as an extra on the activity's
 * own intent. The activity must forward its permission result to onRequestPermissionsResult, which
 * reads the number back and dials once the permission is granted.
 */
package iak.mobile.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class PhonePermissionUtils {

	/**
	 * Request code that lets onRequestPermissionsResult tell this request apart from others the
	 * activity makes.
	 */
	private static final int CALL_PERMISSION_REQUEST = 1;
	/**
	 * Extra key under which a number waits on the activity's intent while the permission request
	 * is pending.
	 */
	private static final String PHONE_NUMBER = "phoneNumber";

	public static void callWithSupport(AppCompatActivity activity, String number) {
		// Before API 23 permissions are granted at install time, so the call goes straight out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermissionAndCall(activity, number);
		} else {
			call(activity, number);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static void checkPermissionAndCall(AppCompatActivity activity, String phoneNumber) {
		int permissionCheck = ActivityCompat
				.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Stored on the activity's intent because the permission dialog returns asynchronously
			// and the number must survive until the result arrives.
			activity.getIntent().putExtra(PHONE_NUMBER, phoneNumber);
			ActivityCompat
					.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
							CALL_PERMISSION_REQUEST);
		} else {
			call(activity, phoneNumber);
		}
	}

	private static void call(AppCompatActivity activity, String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		activity.startActivity(callIntent);
	}

	public static void onRequestPermissionsResult(AppCompatActivity activity, int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case CALL_PERMISSION_REQUEST: {
				// An empty result array, which Android delivers when the request is interrupted,
				// counts as a denial, and a denial leaves the stored number in place.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					String phoneNumber = activity.getIntent().getStringExtra(PHONE_NUMBER);
					if (phoneNumber != null) {
						// Removing the extra stops a later grant under the same request code from
						// dialing this number again.
						activity.getIntent().removeExtra(PHONE_NUMBER);
						call(activity, phoneNumber);
					}
				}
			}
		}
	}
}
