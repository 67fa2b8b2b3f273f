package com.tq.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class Md5Utils {

	/**
	 * One digest and one builder are shared by all callers, so md5() calls are
	 * synchronized.
	 */
	private static MessageDigest digest;

	private static StringBuilder hexBuilder;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// ignore
		}
		hexBuilder = new StringBuilder();
	}

	/**
	 * 生成字符串的MD5摘要
	 */
	public static synchronized String md5(String data) {
		digest.reset();
		// getBytes() uses the platform default charset, so non-ASCII input hashes according to it.
		digest.update(data.getBytes());
		return toHex(digest.digest());
	}

	/**
	 * 二进制转十六进制
	 */
	private static String toHex(byte[] data) {
		hexBuilder.setLength(0);
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xFF;
			// Pads each byte to two hex digits, e.g. 0x0a gives "0a". An MD5 result is always 32
			// characters.
			if (b < 16) {
				hexBuilder.append('0');
			}
			hexBuilder.append(Integer.toHexString(b));
		}
		return hexBuilder.toString();
	}

}
