package com.dravetro.app.util;

import java.security.MessageDigest;

public class MD5Util {

	/** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return DES.toHex(digest);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
