package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;

/**
 * This is a Util class to initialise the SPIRIT_HOME.
 * Some pre field computation that is to be done on the SPIRIT panel.
 */
public class SPIRIT_HOME_Initialiser {

	/**
	 * Method to initialise SPIRIT_HOME
	 * @param idata - {@link AutomatedInstallData}
	 */
	public static void Initialise_SPIRIT_HOME(AutomatedInstallData idata){
		String SPIRIT_HOME_PATH = null;

		// Assigning the install path to the SPIRIT path if it is not null.
		if(idata.getInstallPath() != null){
			SPIRIT_HOME_PATH = idata.getInstallPath();
		}
		
		//If the SPIRIT path is not null then assign SPIRIT_HOME to its value.
		if(SPIRIT_HOME_PATH != null){
			// Result is <install path>/SPIRIT/<SPIRIT_PAYLOAD_VERSION>; if that variable is unset,
			// whatever getVariable returns is appended as text. SPIRIT_HOME is left untouched when
			// there is no install path.
			SPIRIT_HOME_PATH += File.separator + "SPIRIT";
			SPIRIT_HOME_PATH += File.separator + idata.getVariable("SPIRIT_PAYLOAD_VERSION");
			idata.setVariable("SPIRIT_HOME", SPIRIT_HOME_PATH);
		}
	}
}
