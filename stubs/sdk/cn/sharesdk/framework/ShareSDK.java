// Stand-in for ShareSDK's framework entry point (no registry serves it): init only, sharing goes through OnekeyShare.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** Nothing to set up: OnekeyShare uses the system share chooser. */
	public static void initSDK(Context context) {
	}
}
