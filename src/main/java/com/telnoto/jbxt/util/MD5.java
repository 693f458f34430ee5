/*
 * Turns a byte array into its MD5 digest written as hex text.
 */
package com.telnoto.jbxt.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口参数签名
 */
public class MD5 {

	/**
	 * MD5 of the bytes as 32 lowercase hex digits.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// Masking with 0xff makes a negative byte such as -1 print as ff rather than as a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
