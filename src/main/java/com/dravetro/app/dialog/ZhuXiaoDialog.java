/*
 * Dialog asking "是否要注销该用户" (whether to deregister this user), with confirm and cancel image
 * buttons. Each button only forwards to the DialogClickListener, which decides what happens and
 * whether the dialog is dismissed. setDialogClickListener must be called before any tap, because
 * onClick calls the listener without a check.
 */
package com.dravetro.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravetro.app.R;

public class ZhuXiaoDialog extends Dialog implements View.OnClickListener{
	private ImageButton ensureBtn,cancelBtn;
	private TextView content;
	private DialogClickListener listener;
	
	public ZhuXiaoDialog(Context context) {
		super(context);
	}
	
	public void setDialogClickListener(DialogClickListener listener){
		this.listener	=	listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_dialog);
		init();
	}

	private void init() {
		ensureBtn	=	(ImageButton) findViewById(R.id.qrBtn);
		ensureBtn.setOnClickListener(this);
		cancelBtn	=	(ImageButton) findViewById(R.id.qxBtn);
		cancelBtn.setOnClickListener(this);
		this.content = (TextView) findViewById(R.id.msgTxt);
		content.setText("是否要注销该用户");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.qrBtn:
			// Only forwards the tap; the dialog stays open unless the listener dismisses it.
			listener.ensure();
			break;
		case R.id.qxBtn:
			listener.cancel();
			break;
		}
	}
	
	//点击事件的处理接口  
	public interface DialogClickListener {
	    //确定按钮的回调方法  
	    void ensure();  
	    //取消按钮的回调方法  
	     void cancel();  
	} 	
}
