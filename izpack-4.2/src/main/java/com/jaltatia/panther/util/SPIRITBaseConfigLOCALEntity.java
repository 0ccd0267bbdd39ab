package com.jaltatia.panther.util;

import java.io.File;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves one DTD system id to a local copy of that DTD, so parsing needs no network access.
 */
public class SPIRITBaseConfigLOCALEntity implements EntityResolver {

	private final String systemId;
	private final File localFile;

	public SPIRITBaseConfigLOCALEntity(String systemId, File localFile) {
		this.systemId = systemId;
		this.localFile = localFile;
	}

	/**
	 * Any other system id returns null, which lets the parser resolve it in its default way.
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		// The comparison is exact and case-sensitive.
		if (this.systemId.equals(systemId)) {
			return new InputSource(localFile.toURI().toString());
		}
		return null;
	}
}
