/*
 * Generates a 1024-bit RSA key pair, exports each key as single-line Base64, and encrypts bytes
 * with a Base64 private key. genKeyPair returns a map keyed by the PUBLIC_KEY and PRIVATE_KEY
 * strings, and both getters read that same map, so they expect a map that genKeyPair built.
 * encryptByPrivateKey takes the string that getPrivateKey produces, rebuilds the key from it, and
 * encrypts the plaintext block by block, joining the cipher blocks into one array.
 */
package RSA;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA 工具：生成密钥对(Base64 编码导出)，用私钥分段加密
 */
public class RSAUtils {

	public static final String KEY_ALGORITHM = "RSA";
	/** 显式写出填充方式，各平台 "RSA" 的默认填充不同 */
	public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	/**
	 * Map keys shared by genKeyPair and the two getters; a map built another way must use these
	 * same strings.
	 */
	private static final String PUBLIC_KEY = "RSAPublicKey";
	private static final String PRIVATE_KEY = "RSAPrivateKey";
	private static final int KEY_SIZE = 1024;
	/** 1024位密钥、PKCS1填充时每段明文最多 128-11 字节 */
	private static final int MAX_ENCRYPT_BLOCK = 117;

	/**
	 * 生成密钥对，公钥、私钥分别存于返回的 Map
	 */
	public static Map<String, Object> genKeyPair() throws Exception {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		keyPairGen.initialize(KEY_SIZE);
		KeyPair keyPair = keyPairGen.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
		// Sized for the two entries put below.
		Map<String, Object> keyMap = new HashMap<String, Object>(2);
		keyMap.put(PUBLIC_KEY, publicKey);
		keyMap.put(PRIVATE_KEY, privateKey);
		return keyMap;
	}

	/**
	 * 取公钥(X.509 编码再 Base64)
	 */
	public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
		Key key = (Key) keyMap.get(PUBLIC_KEY);
		// NO_WRAP keeps the Base64 text on one line, and encryptByPrivateKey decodes it with the
		// same flag.
		return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * 取私钥(PKCS#8 编码再 Base64)
	 */
	public static String getPrivateKey(Map<String, Object> keyMap) throws Exception {
		Key key = (Key) keyMap.get(PRIVATE_KEY);
		return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * 私钥加密，明文按 MAX_ENCRYPT_BLOCK 分段
	 * @param data 明文
	 * @param privateKey Base64 编码的私钥
	 */
	public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		byte[] keyBytes = Base64.decode(privateKey, Base64.NO_WRAP);
		// The key text must be the PKCS#8 encoding that getPrivateKey exports, or generatePrivate
		// throws.
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		Key privateK = keyFactory.generatePrivate(pkcs8KeySpec);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, privateK);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For example, 250 bytes of plaintext give blocks of 117, 117 and 16 bytes, which become 3
		// × 128 = 384 bytes of ciphertext; empty input skips the loop and returns an empty array.
		for (int offSet = 0; offSet < data.length; offSet += MAX_ENCRYPT_BLOCK) {
			int length = Math.min(MAX_ENCRYPT_BLOCK, data.length - offSet);
			// Each doFinal call encrypts one block and resets the cipher for the next block.
			out.write(cipher.doFinal(data, offSet, length));
		}
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every byte
		// written.
		out.close();
		return out.toByteArray();
	}
}
