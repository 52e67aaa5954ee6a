/*
 * Loads a photo file at reduced size in two decodes: first bounds only, then pixels with a
 * power-of-two sample.
 */
package com.mitaro.kangfulu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	private static final int MAX_SIDE = 1024;

	/** Decodes the image file scaled down (by powers of 2) so its longer side is at most MAX_SIDE. */
	public static Bitmap Zoom2Bitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// E.g. 4000x3000: 4000 and 2000 exceed 1024 but 1000 does not, so sample is 4 and the
		// result is about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
