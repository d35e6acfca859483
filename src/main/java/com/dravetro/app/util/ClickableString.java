package com.dravetro.app.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

/**
 * A clickable name in a reply; a click shows the text it was given.
 */
public class ClickableString extends ClickableSpan {
	private String text;
	private Context context;

	public ClickableString(String text, Context context) {
		this.text = text;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
