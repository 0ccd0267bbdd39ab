/*
 * Checks on Unix whether the installed rpm package list names PostgreSQL at a specific version
 * and, if so, reports it and blocks installation. Every other case, including non-Unix systems and
 * empty command output, returns true.
 */
package com.jaltatia.panther.util;

import com.jaltatia.panther.installer.JaltatiaInstallData;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.FileExecutor;
import com.izforge.izpack.util.OsVersion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This Class validates the postgres rpm installed. If postgres 8.2.13 rpm is found
 * installation does not proceed. 
 */
public class PostgresValidator {		

	public static boolean validate(){
		if (!OsVersion.IS_UNIX) {
			return true;
		}
		final AutomatedInstallData installData = AutomatedInstallData.getInstance();		
		boolean postgresSelected = false;			
		// bash runs the pipeline so the grep filter applies, and only lines containing "postgres"
		// reach the output.
		String[] commandToExecute = {"/bin/bash", "-c", "rpm -qa|grep postgres"};
		final String commandOutput = FileExecutor.getExecOutput(commandToExecute);
		if(commandOutput == null || commandOutput.equals("")){
			return true;
		}else{
			// The whole output text is searched, so "postgresql" and "8.2.13" may match on
			// different lines.
			if (commandOutput != null && !commandOutput.equals("") && commandOutput.contains("postgresql") && commandOutput.contains("8.2.13")) {
				if(JaltatiaInstaller.panther.getInstallationMode().equals("gui")){
					final JFrame frame = new JFrame();
					JOptionPane.showMessageDialog(frame, installData.langpack.getString("postgres.already.installed"), "Postgress Error",
							JOptionPane.WARNING_MESSAGE);
				}else {
					System.out.println(installData.langpack.getString("postgres.already.installed"));
					// exit ends the JVM, so the failure count and the error log below are reached
					// only after the gui dialog.
					System.exit(-1);
				}  
				JaltatiaInstallData.install_faliure_count++;
				Debug.error(installData.langpack.getString("postgres.already.installed"));
				return false;
			}
			return true;			
		}		
	}	
}
