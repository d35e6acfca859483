/*
 * Stand-in for Umeng's analytics agent (an outside analytics service, not rebuilt): the screens
 * report their resume and pause to it; nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
