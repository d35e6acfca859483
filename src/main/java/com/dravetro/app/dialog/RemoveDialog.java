/*
 * Confirmation dialog for removing a favourite. Its two buttons call a caller-supplied
 * DialogClickListener, and the dialog never dismisses itself, so ensure and cancel must close it.
 * The listener must be set before either button is tapped.
 */
package com.dravetro.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dravetro.app.R;

/**
 * 删除收藏的确认框，确定与取消交给 DialogClickListener，由它关闭对话框
 */
public class RemoveDialog extends Dialog implements View.OnClickListener {
	private DialogClickListener listener;

	public RemoveDialog(Context context) {
		super(context);
	}

	public void setDialogClickListener(DialogClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remove_dialog);
		findViewById(R.id.remove_ensure).setOnClickListener(this);
		findViewById(R.id.remove_cannel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_ensure:
			listener.ensure();
			break;
		case R.id.remove_cannel:
			listener.cancel();
			break;
		}
	}

	// 点击事件的处理接口
	public interface DialogClickListener {
		void ensure();

		void cancel();
	}
}
