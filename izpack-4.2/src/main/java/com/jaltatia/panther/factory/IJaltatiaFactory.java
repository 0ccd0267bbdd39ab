package com.jaltatia.panther.factory;

import com.jaltatia.panther.installer.IResponseFileHandler;
import com.izforge.izpack.installer.AutomatedInstallData;

/**
 * This is Factory Interface having operation of module specific factory class
 * and it is implemented by InstallJaltatiaFactory and UninstallJaltatiaFactory
 */
public interface IJaltatiaFactory {

	/**
	 * Returns the response file handler for the given install data.
	 */
	public abstract IResponseFileHandler getResponseFileHandler(
			AutomatedInstallData iAutomatedInstallData);

}
