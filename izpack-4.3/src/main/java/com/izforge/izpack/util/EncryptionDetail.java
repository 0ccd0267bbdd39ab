/*
 * Immutable value holder: the constructor sets all four strings once, only getters read them, and
 * each is taken as given, null included.
 */
package com.izforge.izpack.util;

/**
 * A registration's stored key, salt (both Base64), unique code and registered installation path.
 */
public class EncryptionDetail {
	private final String key;
	private final String salt;
	private final String uniqueCode;
	private final String installationPath;

	/**
	 * No checks or conversion: the key and salt must already be Base64 text when passed in.
	 */
	public EncryptionDetail(String key, String salt, String uniqueCode, String installationPath) {
		this.key = key;
		this.salt = salt;
		this.uniqueCode = uniqueCode;
		this.installationPath = installationPath;
	}

	public String getKey() {
		return key;
	}

	public String getSalt() {
		return salt;
	}

	public String getUniqueCode() {
		return uniqueCode;
	}

	public String getInstallationPath() {
		return installationPath;
	}
}
