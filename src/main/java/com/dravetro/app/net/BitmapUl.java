package com.dravetro.app.net;

import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

/**
 * Pictures from the gallery or the camera: decoded small and turned upright.
 */
public class BitmapUl {

	/**
	 * Decodes the picture file at path, scaled down by powers of two to about w x h, and
	 * turned by its EXIF orientation. Null when the file can't be decoded.
	 */
	public static Bitmap decodeBitmapFixOrientation(Context context, Uri uri, String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= w || options.outHeight / (options.inSampleSize * 2) >= h) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int degree = readPictureDegree(path);
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The clockwise turn (0, 90, 180 or 270) that the picture's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
