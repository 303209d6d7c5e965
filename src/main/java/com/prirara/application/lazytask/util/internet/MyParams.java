/*
 * Request parameters whose values are encrypted with an RSA private key before they are stored. A
 * key pair is produced once, in the static block. Both put overloads encrypt their value with the
 * private key and hand the resulting bytes, turned into a String, to the parent RequestParams.
 */
package com.prirara.application.lazytask.util.internet;

import RSA.RSAUtils;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class MyParams extends RequestParams {

	static String publicKey;// 公钥
	static String privateKey;// 私钥

	static {
		Map<String, Object> keyMap;// 密钥对
		try {
			keyMap = RSAUtils.genKeyPair();
			publicKey = RSAUtils.getPublicKey(keyMap);
			privateKey = RSAUtils.getPrivateKey(keyMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void put(String key, int value) {
		byte[] b = null;
		try {
			b = RSAUtils.encryptByPrivateKey(intToBytes(value), privateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.put(key, new String(b));
	}

	@Override
	public void put(String key, String value) {
		byte[] b = null;
		try {
			b = RSAUtils.encryptByPrivateKey(value.getBytes(), privateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.put(key, new String(b));
	}

	/**
	 * Little-endian, with the lowest byte first, so 258 (0x00000102) becomes {2, 1, 0, 0}.
	 */
	private static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		src[3] = (byte) ((value >> 24) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		return src;
	}
}
