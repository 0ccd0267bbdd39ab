package com.jaltatia.panther.util;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.OsVersion;

/**
 * Checks that the installer runs on an operating system the installer supports: Windows or Linux
 * (the systems the inventory, scripts and uninstaller are written for).
 */
public class OSValidator {

	public static void validateOperatingSystem(AutomatedInstallData idata) {
		// On any other OS the error goes to standard output and the debug log, the status becomes
		// error, and the JVM exits with status 1.
		if (OsVersion.IS_WINDOWS || OsVersion.IS_LINUX) {
			return;
		}
		String error = "Operating system not supported: " + System.getProperty("os.name");
		System.out.println(error);
		Debug.error(error);
		JaltatiaInstaller.panther.setInstallStatus("error");
		System.exit(1);
	}
}
