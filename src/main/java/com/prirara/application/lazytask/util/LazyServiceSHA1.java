package com.prirara.application.lazytask.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest used to sign requests to the service.
 */
public class LazyServiceSHA1 {

	/**
	 * @return the SHA-1 of the UTF-8 bytes of data as 40 lowercase hex digits
	 */
	public static String SHA1Digest(String data) {
		try {
			// Every Java platform must provide SHA-1 and UTF-8, so the checked exceptions below
			// are rethrown unchecked.
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0-255, and %02x keeps a leading zero: -1
				// gives "ff", 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
