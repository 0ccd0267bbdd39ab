package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.AutomatedInstallData;

/*
 * This interface is used to perform final verification, validation or message display
 */
public interface IJaltatiaPostPanelAction {
	/*
	 * Base function which all PostActions must implement. 
	 */
	public boolean performPostPanelAction(AutomatedInstallData idata);
}
