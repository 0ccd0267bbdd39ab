/*
 * Chooses where Java system preferences live for the installer. On Unix-like systems
 * getRootPreference points the java.util.prefs.systemRoot property at a .java folder under the
 * OPSHUB_TEMP_DATA directory before returning the system root. moveSystemPreferenceFromEtc seeds
 * that folder once with a copy of the default /etc/.java/.systemPrefs tree, so earlier
 * registrations stay visible. On other systems the platform's own system root is used unchanged.
 */
package com.izforge.izpack.util;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

public class OpsHubPreferenceUtil {

	private static final String SYSTEM_PREF_STR = ".systemPrefs";

	private static final String DEFAULT_SYSTEM_PREFS_PATH_LINUX = "/etc/.java/.systemPrefs";

	private static final String SYSTEM_ROOT_PATH_VAR = "java.util.prefs.systemRoot";

	public static Preferences getRootPreference() {
		if (SystemUtils.IS_OS_UNIX) {
			// Set before calling systemRoot() so that the file-based preferences backend resolves
			// its directory from this property.
			System.setProperty(SYSTEM_ROOT_PATH_VAR, getTempOpsHubSystemPrefsPath());
		}
		return Preferences.systemRoot();
	}

	public static String getTempOpsHubSystemPrefsPath() {
		String tempPath = System.getProperty("OPSHUB_TEMP_DATA");
		// For example, OPSHUB_TEMP_DATA=/tmp/data gives /tmp/data/.java, and the copy target used
		// below is /tmp/data/.java/.systemPrefs.
		return tempPath + File.separator + ".java";
	}

	public static boolean hasRequiredAccessToEtc() {
		File systemPrefsDir = new File(DEFAULT_SYSTEM_PREFS_PATH_LINUX);
		// Listing the directory needs read permission and entering it needs execute permission, so
		// all three checks must pass.
		if (!systemPrefsDir.exists() || !systemPrefsDir.canRead() || !systemPrefsDir.canExecute()) {
			return false;
		}
		return true;
	}

	public static void moveSystemPreferenceFromEtc(OpsHubLogger logger) {
		if (SystemUtils.IS_OS_UNIX) {
			OpsHubLogger.addLog(logger, "Copy preference from " + DEFAULT_SYSTEM_PREFS_PATH_LINUX + " to "
					+ getTempOpsHubSystemPrefsPath() + " for backward compatibility");
			File etcDirectory = new File(DEFAULT_SYSTEM_PREFS_PATH_LINUX);
			OpsHubLogger.addLog(logger, "Source Directory : " + etcDirectory.getAbsolutePath());
			OpsHubLogger.addLog(logger, "Exists : " + etcDirectory.exists() + ", Read: " + etcDirectory.canRead()
					+ ", Execute : " + etcDirectory.canExecute());
			File opshubPreferenceDirectory = new File(getTempOpsHubSystemPrefsPath() + File.separator + SYSTEM_PREF_STR);
			OpsHubLogger.addLog(logger, "OpsHub preference directory : " + opshubPreferenceDirectory.getAbsolutePath());
			// Copies only when /etc is readable and the target is absent, so a later run never
			// overwrites an existing private store.
			if (hasRequiredAccessToEtc() && !opshubPreferenceDirectory.exists()) {
				OpsHubLogger.addLog(logger, "Can read from etc, so copy preference to "
						+ opshubPreferenceDirectory.getAbsolutePath() + " files : "
						+ etcDirectory.listFiles().length);
				try {
					OpsHubLogger.addLog(logger, "OpsHub Preference directory not exists, so creating it");
					opshubPreferenceDirectory.mkdirs();
					FileUtils.copyDirectory(etcDirectory, opshubPreferenceDirectory);
				} catch (IOException e) {
					OpsHubLogger.addLog(logger, "Error Occurred during copy preference from "
							+ etcDirectory.getAbsolutePath() + " to " + opshubPreferenceDirectory.getAbsolutePath(), e);
				}
			} else {
				OpsHubLogger.addLog(logger, "Has Required access to Etc directory - " + hasRequiredAccessToEtc());
				OpsHubLogger.addLog(logger,
						"Opshub Preference Directory exists - " + opshubPreferenceDirectory.exists());
				OpsHubLogger.addLog(logger, "preference are not copied");
			}
		}
	}
}
