package com.dravetro.app.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

	/** A builder with the light or the dark dialog theme. */
	public static AlertDialog.Builder getAlertDialog(Context context, boolean isLight) {
		return new AlertDialog.Builder(context, isLight ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK);
	}
}
