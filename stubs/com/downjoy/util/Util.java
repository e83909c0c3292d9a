// Stand-in for the sign-in SDK's utilities, which can't be had here: only the double-tap check.
package com.downjoy.util;

import android.os.SystemClock;

public class Util {

	private static final long DOUBLE_CLICK_INTERVAL = 500;
	private static long lastClickTime = -DOUBLE_CLICK_INTERVAL;

	/** True when called again within DOUBLE_CLICK_INTERVAL ms of its last call. */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = now >= lastClickTime && now - lastClickTime < DOUBLE_CLICK_INTERVAL;
		lastClickTime = now;
		return fast;
	}
}
