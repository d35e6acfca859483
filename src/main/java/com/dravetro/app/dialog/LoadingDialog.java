package com.dravetro.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dravetro.app.R;

/**
 * The one "loading" dialog of the app: show() replaces whatever it showed before, so a single
 * dismiss() closes it; dismiss() with nothing shown does nothing.
 */
public class LoadingDialog {
	private static LoadingDialog instance;
	private Dialog dialog;

	/**
	 * Created lazily without locking. Every caller shares this one instance and its single dialog.
	 */
	public static LoadingDialog newInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	public void show(Context context, String msg) {
		dismiss();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_dialog);
		((TextView) dialog.findViewById(R.id.tipTextView)).setText(msg);
		// Not cancelable: back presses and outside touches leave it up until dismiss is called.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
