/*
 * Holds the output and input response-file paths, with the output file placed directly under the
 * install path; it has no other behaviour.
 */
package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;

public class ResponseFileHandler {
	String inputFile;
	String outputFile;

	public ResponseFileHandler(AutomatedInstallData idata) {
		outputFile = idata.getInstallPath() + File.separatorChar
				+ JaltatiaInstaller.panther.getOutputResponseFile();
		inputFile = JaltatiaInstaller.panther.getResFileLoc();
	}

}
