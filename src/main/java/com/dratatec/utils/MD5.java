/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package com.dratatec.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * @param string 原文（按UTF-8编码）
	 * @return 32位小写十六进制的MD5值
	 */
	public static String md5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff; %02x
				// pads 10 to 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen; the
			// exception is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
