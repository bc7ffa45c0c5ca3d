/*
 * Wraps one AES cipher in CBC mode with no built-in padding, built once from a key string and an
 * IV string and reused by encrypt and decrypt. encrypt pads the text with spaces to whole 16-byte
 * blocks and encrypts it. decrypt turns hex text into bytes through TxPaySdk.hexToBytes and
 * returns the plaintext bytes with the pad spaces still on. Each call re-inits the one shared
 * cipher, so calls on one instance share its state. Failures come out as unchecked exceptions
 * through sneakyThrow.
 */
package com.peldenix.base;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

	private String iv = ""; // 偏移量,字符串必须是16位
	private String key = ""; // 密钥
	private Cipher cipher;
	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;
	
	public AesCipher(String key,String iv) {
		super();
		this.iv=iv;
		this.key=key;
		// The IV must give 16 bytes and the key 16, 24 or 32 bytes under the default charset, or
		// cipher.init in encrypt and decrypt fails.
		ivSpec = new IvParameterSpec(this.iv.getBytes());
		keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
		try {
			// If this lookup fails the error is only printed, cipher stays null, and later calls
			// fail inside their try.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	private static String padWithSpaces(String str) {
		// Example: 20 bytes gives 20 % 16 = 4, so d = 12 and the result is 32 bytes; a length
		// already on a block boundary gets a full 16 spaces.
		int d = 16 - str.getBytes().length % 16;
		for (int i = 0; i < d; i++) {
			str += ' ';
		}
		return str;
	}

	public byte[] encrypt(String srcText) {
		try {
			// Null or empty input is rejected before the cipher is touched.
			if (srcText == null || srcText.length() == 0)
				throw new Exception("Empty string");

			try {
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
				// The padded text is whole blocks, which NoPadding needs.
				return cipher.doFinal(padWithSpaces(srcText).getBytes());
			} catch (Exception e) {
				throw new Exception("[encrypt] " + e.getMessage());
			}
		}catch(Throwable k){ throw sneakyThrow(k); }
	}

	public byte[] decrypt(String encryptData) {
		try {
			if (encryptData == null || encryptData.length() == 0)
				throw new Exception("Empty string");

			try {
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
				// The hex must decode to a multiple of 16 bytes.
				return cipher.doFinal(TxPaySdk.hexToBytes(encryptData));
			} catch (Exception e) {
				throw new Exception("[decrypt] " + e.getMessage());
			}
		}catch(Throwable k){ throw sneakyThrow(k); }
	}
	
	// 不声明受检异常而直接抛出
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
}
