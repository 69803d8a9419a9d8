/*
 * Launches the camera app to take a photo written to a given file path, asking for CAMERA and
 * WRITE_EXTERNAL_STORAGE at runtime on Android 6.0 and later. While permission is pending, the
 * path waits as an extra on the activity's intent. The activity must pass its permission result to
 * onRequestPermissionsResult, which launches the camera with that path only after both permissions
 * are granted.
 */
package iak.mobile.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

public class PhotoPermissionUtils {
	private static final String IMAGE_PATH = "imagePath";

	private static final int CAMERA_REQUEST = 2;

	public static void checkPermissionAndMakePhoto(AppCompatActivity activity, String currentImg) {
		int permissionCheck = ActivityCompat
				.checkSelfPermission(activity, Manifest.permission.CAMERA);
		int writeExternalPermission = ActivityCompat
				.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Both permissions are required, so if either is missing both are requested again.
		boolean hasPermission =
				permissionCheck == PackageManager.PERMISSION_GRANTED
						&& writeExternalPermission == PackageManager.PERMISSION_GRANTED;

		if (!hasPermission) {
			activity.getIntent().putExtra(IMAGE_PATH, currentImg);
			String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA};
			ActivityCompat
					.requestPermissions(activity, requestedPermissions,
							CAMERA_REQUEST);
		} else {
			makePhoto(activity, currentImg);
		}
	}

	private static void makePhoto(AppCompatActivity activity, String currentImg) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image to this file rather than return a
		// small bitmap in the result intent.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentImg)));

		// Request code 0 is the value the activity's onActivityResult receives for the finished
		// capture, distinct from CAMERA_REQUEST, which is used for the permission request.
		activity.startActivityForResult(takePictureIntent, 0);
	}

	public static void makePhotoWithSupport(AppCompatActivity activity, String currentImg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermissionAndMakePhoto(activity, currentImg);
		} else {
			makePhoto(activity, currentImg);
		}
	}

	public static void onRequestPermissionsResult(AppCompatActivity activity, int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case CAMERA_REQUEST:
				// grantResults follows the order of requestedPermissions, storage first and camera
				// second, so both entries must be granted; fewer than two results counts as a
				// denial.
				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					String currentImg = activity.getIntent().getStringExtra(IMAGE_PATH);
					makePhoto(activity, currentImg);
					// The extra is cleared only after the camera is launched, and only on a full
					// grant; a denial leaves the path stored.
					activity.getIntent().removeExtra(IMAGE_PATH);
				}
		}
	}
}
