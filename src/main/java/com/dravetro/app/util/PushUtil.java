package com.dravetro.app.util;

import android.content.Context;

/**
 * Helpers of the push service.
 */
public class PushUtil {

	/** Whether the push tags can be sent again: the network is up. */
	public static boolean isConnected(Context context) {
		return NetworkUtil.isNetworkConnected(context);
	}
}
