/*
 * Stand-in for Umeng's feedback agent (an outside feedback service, not rebuilt): instead of the
 * service's conversation screen it says that feedback can't be sent here. No network.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "Feedback service not available", Toast.LENGTH_SHORT).show();
	}
}
