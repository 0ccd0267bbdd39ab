package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

/**
 * This class provides the final actions of the installation.
 */
public class JaltatiaHomeKeeper extends JaltatiaInstallData {
	
	/**
	 * This method holds the functions which are required to be executed at the end of the installation.
	 * 
	 * @param idata {@link com.izforge.izpack.installer.AutomatedInstallData} containing the installer data.
	 */
	public static void finalActions(AutomatedInstallData idata) {
		// Method to show the summary in a well formatted manner.
		installSummaryLog(idata);
	}
	
	/**
	 * Method to display installation summary.
	 * 
	 * @param idata {@link com.izforge.izpack.installer.AutomatedInstallData} containing the installer data. 
	 */
	public static void installSummaryLog(AutomatedInstallData idata){
		// The counters and status printed here are static and shared, so they cover every change
		// made during the run in this JVM.
		Debug.log("-------------------------------------------------------------------------------------");
		Debug.log(JaltatiaInstaller.panther.logMessages.getString("summary"));
		// Reads the shared installer data, so an JaltatiaInstaller must already have been constructed
		// or this throws a NullPointerException.
		Debug.log(JaltatiaInstaller.panther.logMessages.getString("status")+" : "+
				JaltatiaInstaller.panther.getInstallStatus());
		Debug.log("     "+install_success_count+" "+"SUCCESS");
		Debug.log("     "+install_warnings_count+" "+"WARNINGS");
		Debug.log("     "+install_faliure_count+" "+"ERRORS");
		Debug.log("-------------------------------------------------------------------------------------");
	}
}
