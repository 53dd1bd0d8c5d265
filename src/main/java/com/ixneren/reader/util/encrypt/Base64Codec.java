package com.ixneren.reader.util.encrypt;

import android.util.Base64;

/**
 * 密钥文本（Base64）转字节
 */
public class Base64Codec {

	/**
	 * android.util.Base64 throws IllegalArgumentException on malformed input rather than returning
	 * null.
	 */
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
