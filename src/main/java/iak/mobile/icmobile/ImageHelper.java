package iak.mobile.icmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads photos scaled down to the size needed and stores them in the app's files
 */
public class ImageHelper
{
	private static final String TAG = "ImageHelper";

	/**
	 * Decodes the image at the uri, sampled down by powers of two as long as it stays at least reqWidth x reqHeight
	 */
	public static Bitmap decodeSampledBitmapFromStream(Uri uri, double reqWidth, double reqHeight, Context context) throws FileNotFoundException, IOException
	{
		// first read the dimensions only
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, double reqWidth, double reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Stores the bitmap as JPEG in the app's files under the given name (read back with getFileStreamPath)
	 */
	public static boolean storeImage(Bitmap bitmap, Context context, String filename, int quality)
	{
		try {
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			boolean stored = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return stored;
		} catch (IOException e) {
			Log.e(TAG, "Cannot store image " + filename, e);
			return false;
		}
	}
}
