package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator;

/*
 * This interface is used to perform final verification, validation or message display
 * A panel names its action as its validator (<validator classname="..."/> in install.xml), so
 * IzPack runs the action when Next is pressed and stays on the panel when the action fails.
 */
public interface IJaltatiaPostPanelAction extends DataValidator {
	/*
	 * Base function which all PostActions must implement. 
	 */
	public boolean performPostPanelAction(AutomatedInstallData idata);

	default Status validateData(AutomatedInstallData idata) {
		return performPostPanelAction(idata) ? Status.OK : Status.ERROR;
	}

	/*
	 * The langpack string that IzPack shows when the action fails.
	 */
	default String getErrorMessageId() {
		return "postpanelaction.failed";
	}

	default String getWarningMessageId() {
		return null;
	}

	default boolean getDefaultAnswer() {
		return false;
	}
}
