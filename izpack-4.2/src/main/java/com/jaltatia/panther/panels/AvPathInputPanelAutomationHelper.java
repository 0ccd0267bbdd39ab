/*
 * Rejects an install path when any of its directory names contains a character from a fixed list
 * of punctuation; a null or empty path is accepted.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The path input panel automation helper class.
 */
public class AvPathInputPanelAutomationHelper extends JaltatiaPanelAutomation
{ 
	
	private final String windowsSpecialChars   =   "<>,?'\":;][{}|=+)(*&^%$#@!~`";
	private final String otherOSSpecialChars	= "<>,?'\":;][{}|=+)(*&^%$#@!~`";   

	public boolean isValidated(AutomatedInstallData automatedInstallData, String chosenPath) {
		if (chosenPath != null && chosenPath.length() > 0) {
			File file = new File(chosenPath);
			// Resolving to an absolute path means a relative input is checked together with the
			// names of the working directory it resolves against.
			chosenPath = file.getAbsolutePath();

			String os = System.getProperty("os.name");

			if (os != null && os.contains("Windows")) {
				String pathWithoutDriveInfo = chosenPath;
				// Everything before the first backslash is dropped, so a drive prefix such as "C:"
				// is not checked against the list, which contains ':'.
				if (chosenPath.indexOf("\\") > -1) {
					pathWithoutDriveInfo = chosenPath.substring(chosenPath
							.indexOf("\\"));
				}

				StringTokenizer directoryItr = new StringTokenizer(
						pathWithoutDriveInfo, "\\");
				while (directoryItr.hasMoreTokens()) {
					String dirName = directoryItr.nextToken();

					int i =0;
					if (dirName != null && !dirName.equals("")) {
						for (i = 0; i < windowsSpecialChars.length(); i++) {
							char chr = windowsSpecialChars.charAt(i);
							if (dirName.indexOf(chr) > -1){
								return false;
							}
						}
					}
				}
			} else {
				// On other systems the path is split on '/', so a name like "a:b" fails because
				// ':' is in the list.
				StringTokenizer directoryItr = new StringTokenizer(chosenPath, "/");
				while (directoryItr.hasMoreTokens()) {
					String dirName = directoryItr.nextToken();

					int i =0;

					if (dirName != null && !dirName.equals("")) {
						for (i = 0; i < otherOSSpecialChars.length(); i++) {
							char chr = otherOSSpecialChars.charAt(i);
							if (dirName.indexOf(chr) > -1){
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}// end of check installation directory.
}
