/*
 * Encrypts request parameters. Encrypt applies this class's key. encrypt, which AESUtil2 also
 * uses, runs AES in ECB mode with PKCS5 padding and returns single-line Base64 text.
 */
package com.belsatix.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Name:AESUtil
 * @说明: 与服务器通信的参数加密（AES，结果为Base64文本）
 */
public class AESUtil {

	private static final String KEY = "GezaCampusKey001";

	public static String Encrypt(String text) throws Exception {
		return encrypt(text, KEY);
	}

	/** AES/ECB/PKCS5Padding with a 16-character key, as NO_WRAP Base64 text. */
	static String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
