package com.jaltatia.panther.factory;

import com.jaltatia.panther.installer.IResponseFileHandler;
import com.jaltatia.panther.installer.InstallResponseFileHandler;
import com.izforge.izpack.installer.AutomatedInstallData;

/**
 * This is Factory class of release specific Install Module and this class is
 * implementing IJaltatiaFactory Interface and having it's method implementation
 */
public class InstallJaltatiaFactory implements IJaltatiaFactory {

	/**
	 * This Method that returns the InstallResponseFileHandler object using the
	 * given install data
	 */
	public IResponseFileHandler getResponseFileHandler(
			AutomatedInstallData iAutomatedInstallData) {
		// Each call builds a new handler bound to the install data passed in; no instance is
		// shared.
		return new InstallResponseFileHandler(iAutomatedInstallData);
	}

}
