package com.jaltatia.panther.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Edits text files in place.
 */
public class FileModifier {

	/**
	 * Replaces every occurrence of the literal text (not a regular expression) in the file.
	 */
	public static void replaceAll(String filePath, String literal, String replacement) throws IOException {
		File file = new File(filePath);
		// The whole file is read into memory and decoded with the platform default charset;
		// getBytes encodes it back with the same charset.
		String text = new String(Files.readAllBytes(file.toPath()));
		Files.write(file.toPath(), text.replace(literal, replacement).getBytes());
	}
}
