/*
 * Holds the three strings of a registration payload (key, salt and encrypted data), which are
 * fixed in the constructor and read through getters.
 */
package com.izforge.izpack.util;

public class RegistrationData {
	private String key;
	private String salt;
	private String data;

	public RegistrationData(String key, String salt, String data) {
		this.key = key;
		this.salt = salt;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public String getSalt() {
		return salt;
	}

	public String getData() {
		return data;
	}
}
