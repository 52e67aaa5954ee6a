/*
 * Builds the image-loader display options the screens use; each call returns a new options object.
 */
package com.mitaro.kangfulu.utils;

import com.mitaro.kangfulu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Image loader options shared by the screens. */
public class Options {
	/** Cached in memory and on disk; an empty or failed image shows iv_error_loading. */
	public static DisplayImageOptions getListOptions() {
		// An empty address and a failed load both fall back to the same drawable.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.iv_error_loading)
				.showImageOnFail(R.drawable.iv_error_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
