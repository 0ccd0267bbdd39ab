/* Stand-in for the trust-management client's TMServiceQuery (outside code that can't be had). */
package com.jaltatia.mgmt.trust.tmclient.service;

/**
 * Stand-in (stubs/spirit) for the trust-management client's answer about one service: its key
 * and trust store settings, as TMServiceQueryFactory read them.
 */
public class TMServiceQuery {

	private final String keyAlias, keyPassword, keyStorePath, keyStorePassword, keyStoreType;
	private final String trustStorePath, trustStorePassword, trustStoreType;

	TMServiceQuery(String keyAlias, String keyPassword, String keyStorePath, String keyStorePassword,
			String keyStoreType, String trustStorePath, String trustStorePassword, String trustStoreType) {
		this.keyAlias = keyAlias;
		this.keyPassword = keyPassword;
		this.keyStorePath = keyStorePath;
		this.keyStorePassword = keyStorePassword;
		this.keyStoreType = keyStoreType;
		this.trustStorePath = trustStorePath;
		this.trustStorePassword = trustStorePassword;
		this.trustStoreType = trustStoreType;
	}

	public String getKeyAlias() { return keyAlias; }
	public String getKeyPassword() { return keyPassword; }
	public String getKeyStorePath() { return keyStorePath; }
	public String getKeyStorePassword() { return keyStorePassword; }
	public String getKeyStoreType() { return keyStoreType; }
	public String getTrustStorePath() { return trustStorePath; }
	public String getTrustStorePassword() { return trustStorePassword; }
	public String getTrustStoreType() { return trustStoreType; }
}
