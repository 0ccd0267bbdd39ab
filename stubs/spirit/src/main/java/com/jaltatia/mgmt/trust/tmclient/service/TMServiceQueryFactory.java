/* Stand-in for the trust-management client's TMServiceQueryFactory (outside code that can't be had). */
package com.jaltatia.mgmt.trust.tmclient.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in (stubs/spirit) for the trust-management client's query factory, which can't be had.
 * A service's key and trust store settings are read from {@code <service>.properties} in the
 * trust-management configuration folder (keys: keyAlias, keyPassword, keyStore, keyStorePassword,
 * keyStoreType, trustStore, trustStorePassword, trustStoreType); store paths are taken relative
 * to that folder and must exist.
 */
public class TMServiceQueryFactory {

	public TMServiceQuery getTMServiceQuery(String serviceName, String tmConfigurationLocation) throws IOException {
		File config = new File(tmConfigurationLocation, serviceName + ".properties");
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(config)) {
			p.load(in);
		}
		return new TMServiceQuery(p.getProperty("keyAlias"), p.getProperty("keyPassword"),
				store(tmConfigurationLocation, p.getProperty("keyStore")), p.getProperty("keyStorePassword"),
				p.getProperty("keyStoreType", "JKS"),
				store(tmConfigurationLocation, p.getProperty("trustStore")), p.getProperty("trustStorePassword"),
				p.getProperty("trustStoreType", "JKS"));
	}

	private static String store(String location, String path) throws IOException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(location, path);
		}
		if (!file.isFile()) {
			throw new IOException("No store at " + file);
		}
		return file.getAbsolutePath();
	}
}
