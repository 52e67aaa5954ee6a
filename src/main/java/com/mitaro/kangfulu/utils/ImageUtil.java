/*
 * Two bitmap helpers: drawing a QR code from text with ZXing, and inserting a bitmap into the
 * shared image collection through MediaStore.
 */
package com.mitaro.kangfulu.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil {
	private static final int QR_SIZE = 400;

	/** A black-on-white QR code of the text, or null when it cannot be encoded. */
	public static Bitmap createQRImage(String content) {
		if (content == null || content.length() == 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			// UTF-8 lets non-ASCII text such as Chinese be encoded, and a margin of 1 keeps a thin
			// quiet zone around the code.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// Row-major fill: pixel (x, y) goes to index y*400+x, matching the stride of
					// 400 that setPixels is given below.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
			return bitmap;
		} catch (WriterException e) {
			// Encoding failures, such as text too long for a QR code, are only printed, and the
			// caller gets null just as for empty input.
			e.printStackTrace();
			return null;
		}
	}

	/** Adds the bitmap to the gallery as a JPEG, written through the media store's own Uri. */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// Named after the current millisecond time, so two saves within the same millisecond get
		// the same display name.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
			// Quality 100 is the maximum; try-with-resources closes the stream, and a write
			// failure is only printed.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
