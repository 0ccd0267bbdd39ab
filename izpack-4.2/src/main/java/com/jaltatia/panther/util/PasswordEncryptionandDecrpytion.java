package com.jaltatia.panther.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts password fields of response files with AES-GCM under a key derived from the
 * key the user enters. An encrypted value is SUB_STRING_FOR_ENCRYPTION followed by the URL-safe
 * Base64 of salt, IV and cipher text, so it survives a .properties round trip.
 */
public class PasswordEncryptionandDecrpytion {

	/** The key the user entered; null until asked for. */
	public static String USER_INPUT_KEY = null;

	/** Prefix that marks an encrypted value. */
	public static final String SUB_STRING_FOR_ENCRYPTION = "ENC_";

	/**
	 * These lengths fix the layout: bytes 0-15 are the salt, 16-27 the IV, and the rest the cipher
	 * text ending in the 16-byte GCM tag.
	 */
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;

	private final String key;

	private PasswordEncryptionandDecrpytion(String key) {
		this.key = key;
	}

	/** The key may be null: encrypt and decrypt then return null. */
	public static PasswordEncryptionandDecrpytion instance(String key) {
		return new PasswordEncryptionandDecrpytion(key);
	}

	public String encrypt(String value) {
		if (key == null || key.isEmpty() || value == null) {
			return null;
		}
		try {
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(salt);
			// A fresh salt and IV on every call make the same password encrypt differently each
			// time. GCM requires that an IV never repeat under one key.
			random.nextBytes(iv);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[SALT_LENGTH + IV_LENGTH + sealed.length];
			System.arraycopy(salt, 0, all, 0, SALT_LENGTH);
			System.arraycopy(iv, 0, all, SALT_LENGTH, IV_LENGTH);
			System.arraycopy(sealed, 0, all, SALT_LENGTH + IV_LENGTH, sealed.length);
			// Size example: an 8-byte password gives 16+12+8+16 = 52 bytes, which is 70 Base64
			// characters without padding, plus the prefix.
			return SUB_STRING_FOR_ENCRYPTION + Base64.getUrlEncoder().withoutPadding().encodeToString(all);
		} catch (Exception e) {
			// Any failure returns null; the callers then leave the variable as it was.
			return null;
		}
	}

	/** Returns null when the value is not encrypted or the key does not open it. */
	public String decrypt(String value) {
		if (key == null || key.isEmpty() || value == null || !value.startsWith(SUB_STRING_FOR_ENCRYPTION)) {
			return null;
		}
		try {
			byte[] all = Base64.getUrlDecoder().decode(value.substring(SUB_STRING_FOR_ENCRYPTION.length()));
			byte[] salt = Arrays.copyOfRange(all, 0, SALT_LENGTH);
			byte[] iv = Arrays.copyOfRange(all, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
			// GCM checks the tag before returning, so a wrong key, altered text or too-short input
			// throws, and decrypt returns null.
			byte[] clear = cipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(all, SALT_LENGTH + IV_LENGTH,
					all.length - SALT_LENGTH - IV_LENGTH);
			return new String(clear, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode, byte[] salt, byte[] iv) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// PBKDF2 with 65536 iterations yields a 128-bit AES key. Encryption and decryption must
		// keep these parameters alike, or stored values no longer open.
		byte[] derived = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt, 65536, 128)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(derived, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
