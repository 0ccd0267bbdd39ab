package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.FileExecutor;

public class SpiritValidator {

	/**
	 * This method checks if the spiritAgent service reports the
	 * SPIRIT Agent with version 1.0.25.
	 * @return boolean value
	 */
	public static boolean validate() {
		// The returned instance is not used here.
		AutomatedInstallData.getInstance();

		boolean spiritPackInstalled = false;
		// Relies on bash and the service command, so this check only works on hosts that provide
		// them.
		String[] commandToExecute = { "/bin/bash", "-c", "service spiritAgent status" };

		// Client Responsible for executing the command 'service spiritAgent status'.
		String commandOutput = FileExecutor.getExecOutput(commandToExecute);

		//If the command output does not contain 'unrecognized' and also consists
		//of the word 'SPIRIT Agent' and '1.0.25' in the status string then it signifies
		//that spirit Pack is installed.
		if(commandOutput != null && !commandOutput.contains("unrecognized service")){
			// Repeats the enclosing condition, so it is always true when reached.
			if(commandOutput != null && !commandOutput.contains("unrecognized service")){
				// Both the name and the version string must appear anywhere in the status output;
				// no exact version parsing is done.
				if(commandOutput.contains("SPIRIT Agent") && commandOutput.contains("1.0.25")){
					spiritPackInstalled = true;
				}
			}

		}
		return spiritPackInstalled;	
	}

}
