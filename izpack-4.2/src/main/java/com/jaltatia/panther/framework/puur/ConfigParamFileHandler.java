/*
 * Saves the installer's variables to a .confParam properties file for each pack, and loads a saved
 * file back into the install data. setConfParamProperties builds a filtered Properties object into
 * an instance field, and writeConfigParamFile writes that field to disk. On any one instance the
 * build must therefore run before the write, or nothing is written. The static loader reads from
 * the installdata directory under the inventory's install path and passes the file to
 * JaltatiaInstallerBase.loadCustomVariables.
 */
package com.jaltatia.panther.framework.puur;

import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.installer.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class ConfigParamFileHandler {

	/**
	 * Filled only by setConfParamProperties. While it is still null, writeConfigParamFile returns
	 * without writing anything.
	 */
	private Properties properties = null;

	public ConfigParamFileHandler() {
	}

	public static void loadConfigParamFile(AutomatedInstallData idata)
			throws Exception {

		String installPath = null;

		installPath = InventoryUtil.getInventory().getInstallPath();

		// With no install path recorded in the inventory there is no directory to look in, so the
		// load is skipped without error.
		if (installPath == null || installPath.equals("")) {
			return;
		}

		String filepath = installPath + File.separator + "installdata"
				+ File.separator;

		filepath += ".confParam";

		File confFile = new File(filepath);

		if (confFile.exists()) {
			JaltatiaInstallerBase.loadCustomVariables(idata, filepath);
		}
	}

	public Properties setConfParamProperties(AutomatedInstallData idata) {
		Properties allVariables = idata.getVariables();
		/* Collect the password variable names and the encryption key; their values are blanked in the configParam file */
		String allPasswordField = "EncryptionKey,";
		// Each name gets a trailing comma; for example, an ALL_PASSWD_FIELDS value of "DB_PASS,
		// ADMIN_PASS" gives "EncryptionKey,DB_PASS,ADMIN_PASS,".
		if (idata.getVariable("ALL_PASSWD_FIELDS") != null) {
			StringTokenizer pwdFieldTokenizer = new StringTokenizer(idata
					.getVariable("ALL_PASSWD_FIELDS"), ",");
			while (pwdFieldTokenizer.hasMoreTokens()) {
				allPasswordField += pwdFieldTokenizer.nextToken().trim() + ",";
			}
		}
		Enumeration keyEnumerator = allVariables.keys();
		properties = new Properties();
		while (keyEnumerator.hasMoreElements()) {
			String currKey = (String) keyEnumerator.nextElement();
			if (currKey.startsWith("SYSTEM_")) {
				// do not add the system variables
				continue;
			}
			// A key counts as a password field when the key followed by a comma occurs anywhere in
			// that joined list. Such keys are kept with an empty value rather than dropped, so the
			// name still appears in the file.
			if (allPasswordField.indexOf(currKey + ",") < 0) {
				/* Add non password fields */
				properties.setProperty(currKey, idata.getVariable(currKey));
			} else {
				/* Add empty value to all password variables */
				properties.setProperty(currKey, "");
			}
		}
		return properties;
	}

	public void writeConfigParamFile(Pack pack, AutomatedInstallData idata) {
		if (properties == null)
			return;

		String path = JaltatiaInstallerBase.generatePackMetadataPath(pack.id,
				pack.getVersion(), idata.getInstallPath());

		try {
			// The pack metadata directory may not exist yet; mkdirs creates it together with any
			// missing parents before the file is opened.
			new File(path).mkdirs();
			String confParamFilePath = path + File.separator + ".confParam";
			FileOutputStream confParamFO = new FileOutputStream(
					confParamFilePath);
			properties.store(confParamFO, "Config Param File");
			confParamFO.close();
		} catch (FileNotFoundException fio) {
			Debug
					.error("File creation failed, Unable to write into .confParam File for Pack "
							+ pack.id);
		} catch (IOException io) {
			Debug
					.error("IO error occurred while writting into .confParam file for Pack "
							+ pack.id);
		}
	}
}
