package com.jaltatia.panther.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads a password from the console while an EraserThread masks what is typed.
 */
public class HidePassword {

	/**
	 * Reads one line from standard input, byte by byte so that later readers still get the rest.
	 * Returns null at end of input.
	 */
	public static String readPassword(String prompt) {
		EraserThread et = new EraserThread(prompt);
		Thread mask = new Thread(et);
		mask.setDaemon(true);
		mask.start();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = -1;
		try {
			while ((c = System.in.read()) != -1 && c != '\n') {
				if (c != '\r') {
					line.write(c);
				}
			}
		} catch (IOException e) {
			c = -1;
		} finally {
			et.stopMasking();
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString();
	}
}
