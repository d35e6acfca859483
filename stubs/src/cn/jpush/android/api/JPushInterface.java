/*
 * Stand-in for JPush's JPushInterface (the JPush push service is not rebuilt): it keeps the last
 * tags it was given in its static field and answers code 0 on the main thread. No network, no
 * pushes.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	public static Set<String> tags;

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, null, tags, callback);
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.tags = tags;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always 0; JPush itself can report failure codes.
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
