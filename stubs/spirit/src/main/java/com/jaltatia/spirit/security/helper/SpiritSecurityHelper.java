/* Stand-in for the SPIRIT security helper (outside code that can't be had). */
package com.jaltatia.spirit.security.helper;

import java.io.File;
import java.nio.file.Files;

import stubs.spirit.KeyFileCipher;

/**
 * Stand-in (stubs/spirit) for the SPIRIT security helper, which can't be had. It encrypts the
 * identity key store password under the key in {@code identity.key} of the SPIRIT security folder
 * (made on first use) and writes it to {@code identityKeyStore.pwd} there.
 */
public class SpiritSecurityHelper {

	public static void encryptPasswordForIdentityKeyStore(String password, String securityDir) throws Exception {
		File dir = new File(securityDir);
		String encrypted = KeyFileCipher.encrypt(password, new File(dir, "identity.key"));
		Files.write(new File(dir, "identityKeyStore.pwd").toPath(), encrypted.getBytes("UTF-8"));
	}
}
