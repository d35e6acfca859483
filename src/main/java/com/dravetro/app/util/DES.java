package com.dravetro.app.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {

	/**
	 * DES/CBC/PKCS5Padding of the UTF-8 bytes of data; the key and the IV are both the first 8
	 * bytes of key. The result is lowercase hex, so that it can stand in a URL.
	 */
	public static String encryptCBC(String data, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return toHex(cipher.doFinal(data.getBytes("UTF-8")));
	}

	static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return hex.toString();
	}
}
