/*
 * Resolves a Uri to a file path. Document Uris are split by provider, other content Uris are
 * queried for their _data column, and file Uris give their own path. Anything else yields null.
 */
package com.mitaro.kangfulu.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a Uri from the camera, gallery or file picker into a file path.
 */
public class UriUtils {
	/** The file path behind the Uri, or null when none is known. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids look like type:rest, e.g. "image:42" or "primary:DCIM/a.jpg".
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the storage root
				// plus "/DCIM/a.jpg", and other volumes give null.
				return split.length > 1 && "primary".equalsIgnoreCase(split[0])
						? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					// A raw id already carries the path after its 4-character "raw:" prefix.
					return docId.substring(4);
				}
				try {
					Uri content = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, content, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri content;
				if ("image".equals(split[0])) {
					content = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					content = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					content = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					content = MediaStore.Files.getContentUri("external");
				}
				// E.g. "video:7" queries the video table for the row whose _id is 7.
				return getDataColumn(context, content, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Reads the _data column of the first row. No cursor, no row or any query error gives null,
	 * and the cursor is always closed.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
