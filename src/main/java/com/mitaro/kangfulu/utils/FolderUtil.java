/*
 * File-system helpers: the external storage root, the app's photo directory under it, and a
 * Word-file test by extension.
 */
package com.mitaro.kangfulu.utils;

import android.os.Environment;

import java.io.File;

public class FolderUtil {
	/** External storage root, without a trailing "/". */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The folder for photos taken or picked, created when missing. */
	public static File createFile() {
		// Returns the directory itself, not a file in it; mkdirs also creates the kangfulu parent
		// when it is missing.
		File dir = new File(getRootPath() + "/kangfulu/images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** True for a Word document (.doc or .docx); false for null. */
	public static boolean isWord(String path) {
		if (path == null) {
			return false;
		}
		// Lower-cased first, so "Report.DOCX" also counts.
		String p = path.toLowerCase();
		return p.endsWith(".doc") || p.endsWith(".docx");
	}
}
