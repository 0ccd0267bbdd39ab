/*
 * Contract for response-file handling: writing an output response file from the install data, and
 * comparing it with the input response file.
 */
package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.IOException;
import java.net.MalformedURLException;

public interface IResponseFileHandler {
	public void compareInputOutputResponseFile() throws MalformedURLException, IOException;
	public void writeOutputResponseFile(AutomatedInstallData idata) throws Exception;
}
