package com.jaltatia.panther.util;

/**
 * The bit size of the running operating system, as the JVM reports its architecture.
 */
public class OsBitSize {

	/**
	 * @return 64 on a 64-bit architecture, else 32
	 */
	public static Integer getBitSize() {
		String arch = System.getProperty("os.arch", "");
		// Any arch containing "64", such as amd64 or aarch64, counts as 64-bit; an unset property
		// counts as 32.
		return arch.contains("64") ? 64 : 32;
	}
}
