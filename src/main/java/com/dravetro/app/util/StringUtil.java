package com.dravetro.app.util;

import java.util.List;

import android.text.TextUtils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The strings joined with ",", as the server's id and name lists take them. */
	public static String connectString(List<String> list) {
		return TextUtils.join(",", list);
	}
}
