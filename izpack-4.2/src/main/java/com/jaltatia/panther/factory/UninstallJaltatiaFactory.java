package com.jaltatia.panther.factory;

import com.jaltatia.panther.installer.IResponseFileHandler;
import com.jaltatia.panther.installer.UninstallResponseFileHandler;
import com.izforge.izpack.installer.AutomatedInstallData;

/**
 * This is Factory class of release specific Uninstall Module and this class is
 * implementing IJaltatiaFactory Interface and having it's method implementation
 */
public class UninstallJaltatiaFactory implements IJaltatiaFactory {
	/**
	 * This Method that returns the UninstallResponseFileHandler object using
	 * the given install data
	 */
	public IResponseFileHandler getResponseFileHandler(
			AutomatedInstallData iAutomatedInstallData) {
		// Each call builds a new uninstall handler bound to the given data; nothing is cached
		// between calls.
		return new UninstallResponseFileHandler(iAutomatedInstallData);
	}

}
