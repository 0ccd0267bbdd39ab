/* Stand-in for the product's user-management EncryptionUtils (outside code that can't be had). */
package com.jaltatia.coreservice.um.domain.helpers;

import java.io.File;
import java.util.Properties;

import stubs.spirit.KeyFileCipher;

/**
 * Stand-in (stubs/spirit) for the product's user-management EncryptionUtils, which the installer
 * listener loads by reflection. For each non-empty variable whose name ends in "password"
 * (any case) it sets {@code <name>_encrypted} to the value encrypted under the key file named by
 * the system property {@code um.keyfile} (default {@code um.key} in the temporary folder).
 */
public class EncryptionUtils {

	public static void encryptUpmVariables(Properties variables) throws Exception {
		File keyFile = new File(System.getProperty("um.keyfile",
				new File(System.getProperty("java.io.tmpdir"), "um.key").getPath()));
		for (String name : variables.stringPropertyNames()) {
			String value = variables.getProperty(name);
			if (name.toLowerCase().endsWith("password") && value.length() > 0) {
				variables.setProperty(name + "_encrypted", KeyFileCipher.encrypt(value, keyFile));
			}
		}
	}
}
