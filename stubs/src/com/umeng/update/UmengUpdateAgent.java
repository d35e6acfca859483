/*
 * Stand-in for Umeng's update agent (an outside update service, not rebuilt): an update check
 * says that no update service is reachable. No network.
 */
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	public static void setDefault() {
	}

	public static void forceUpdate(Context context) {
		Toast.makeText(context, "Update service not available", Toast.LENGTH_SHORT).show();
	}
}
