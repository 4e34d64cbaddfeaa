package com.solbenix.cshcar.utils.common;

/**
 * Base64 with the URL and file-name safe alphabet ('-' and '_' instead of '+' and '/'), with '='
 * padding, so the text can be part of a file name.
 */
public class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

	public static String encode(byte[] data) {
		// Four characters for every three bytes, rounded up. Example: 5 bytes give 8 characters,
		// and an empty array gives "".
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			sb.append(ALPHABET[b0 >> 2]);
			sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			// One leftover byte gives two characters and "==". Two leftover bytes give three
			// characters and "=".
			sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=');
		}
		return sb.toString();
	}
}
