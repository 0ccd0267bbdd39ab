package com.jaltatia.panther.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads a password from the console while an EraserThread masks what is typed.
 */
public class HidePassword {

	/**
	 * Reads one line from standard input, byte by byte so that later readers still get the rest;
	 * at the end of input, what was read (an empty key when nothing was).
	 */
	public static String readPassword(String prompt) {
		EraserThread et = new EraserThread(prompt);
		Thread mask = new Thread(et);
		mask.setDaemon(true);
		mask.start();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int c;
			// Reading stops at end of input or at a newline. A carriage return is dropped, so a
			// Windows line ending gives the same key as a Unix one.
			while ((c = System.in.read()) != -1 && c != '\n') {
				if (c != '\r') {
					line.write(c);
				}
			}
		} catch (IOException e) {
			// the key read so far
		} finally {
			// Masking stops however the loop ends, including after an IOException.
			et.stopMasking();
		}
		return line.toString();
	}
}
