/*
 * Uses the same cipher as AESUtil, applied with this class's own key for the advice server.
 */
package com.belsatix.utils;

/**
 * @Name:AESUtil2
 * @说明: 意见反馈服务器的参数加密，密钥与AESUtil不同
 */
public class AESUtil2 {

	private static final String KEY = "GezaAdviceKey002";

	public static String Encrypt(String text) throws Exception {
		return AESUtil.encrypt(text, KEY);
	}
}
