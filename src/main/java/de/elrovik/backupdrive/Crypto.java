/*
 * Encrypts with AES-128 in CBC mode, using the first 16 bytes of the SHA-256 hash of the text key
 * as the AES key. encrypt puts a fresh random 16-byte IV in front of the ciphertext and
 * Base64-encodes the whole. decrypt decodes, splits off the first 16 bytes as the IV and deciphers
 * the rest. It can therefore read back only what encrypt produced with the same text key. Failures
 * in either direction come out as IllegalStateException.
 */
package de.elrovik.backupdrive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts. The AES key is derived from a text key of any length, and the
 * result is Base64, so it holds no ':', '|' or line break.
 */
public class Crypto {

	private static final String transformation = "AES/CBC/PKCS5Padding";

	public static String encrypt(String text, String key) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// The output holds the IV followed by the ciphertext: a 5-byte text pads to 16 bytes,
			// giving 32 bytes and 44 Base64 characters.
			byte[] output = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(output);
		} catch (Exception e) {
			throw new IllegalStateException("Encryption failed!", e);
		}
	}

	public static String decrypt(String text, String key) {
		try {
			byte[] input = Base64.getDecoder().decode(text);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(input, 0, 16));
			// A text too short to hold the IV, or one whose padding does not check out under this
			// key, fails here and is rethrown as IllegalStateException.
			return new String(cipher.doFinal(input, 16, input.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("Decryption failed!", e);
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		// Keeping 16 of the 32 hash bytes selects AES-128.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
