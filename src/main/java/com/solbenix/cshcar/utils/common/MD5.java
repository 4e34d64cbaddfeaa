/*
 * Hashes the string's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two hex
 * digits. FileUpload builds its mcode field with it.
 */
package com.solbenix.cshcar.utils.common;

import java.security.MessageDigest;

public class MD5 {

	/** 32 位小写十六进制 MD5 (UTF-8) */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Turns the checked exceptions of getInstance and getBytes into an unchecked one, so
			// callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
