package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.ProcessingClient;
import com.izforge.izpack.panels.Validator;

import java.io.File;

/**
 * WASFieldValidator validates the entered JBoss path to be valid.
  */
public class WASFieldValidator implements Validator {

  /**
   * <p>
   * Validates that the entered directory contains a JBoss installation
   * with the avmgmt server.
   * </p>
   * @param client
   * @return boolean - true or false.
   */
  public boolean validate(ProcessingClient client) {

	  // Path checks run in order and only the first failure's message is stored in
	  // JBOSSFieldValidationError.
	  boolean isValid = true;
	  AutomatedInstallData installData = AutomatedInstallData.getInstance();
		  String jbossPath = client.getText();
		  String jbossServerName = "avmgmt";
		  try {
			  if(! validateJBossPath(jbossPath)) {
				  installData.setVariable("JBOSSFieldValidationError", 
						  installData.langpack.getString("JbossDir.component.txt"));
				  isValid = false;
			  } else if (! validateJBossServerName(jbossPath, jbossServerName)) {
				  installData.setVariable("JBOSSFieldValidationError", 
						  installData.langpack.getString("JbossServerName.component.txt"));
				  isValid = false;
			  }
		  } catch (Exception ex) {
			  // Do Nothing
		  }

	  return isValid;
  }

  /**
   * This method validates the application server path.
   * @param path
   * @return boolean value.
   */
  public boolean validateJBossPath(String path) {

	  boolean valid = false;
	  File file = null;

	  try {
		  String inputPath = path;
		  // Empty, blank or literal "null" paths are rejected without touching the file system.
		  if(inputPath != null && !"null".equalsIgnoreCase(inputPath) && inputPath.trim().length() > 0) {
			  if (! inputPath.endsWith("\\") && !inputPath.endsWith("/"))
				  inputPath += File.separator;

			  String fileName = System.getProperty("os.name").toLowerCase().indexOf("windows") > -1 ? "run.bat" : "run.sh";
			  // A separator was already appended, so the path has a doubled separator, which File
			  // accepts.
			  file = new File(inputPath + File.separator + "bin" + File.separator + fileName);
			  if(file != null && file.exists())
				  valid = true;		
		  }
	  } catch (Exception ex) {
		  valid = false;
	  }
	  return valid;
  }

  /**
   * This method validates the application server node name.
   * @param path
   * @param serverName
   * @return boolean value.
   */
  public boolean validateJBossServerName(String path, String serverName) {
	  boolean valid = false;
	  File file = null;
	  try {
		  // The server directory name is lower-cased, so "avmgmt" must exist in lower case on
		  // case-sensitive file systems.
		  String inputPath = path + File.separator + "server" + File.separator +
		  ((serverName != null) ? serverName.toLowerCase() : "");
		  // The built path is never null or empty, so only the isDirectory check decides the
		  // result.
		  if(inputPath != null && !"null".equalsIgnoreCase(inputPath) && inputPath.trim().length() > 0) {
			  file = new File(inputPath);
			  if(file != null && file.isDirectory())
				  valid = true;		
		  }
	  } catch (Exception ex) {
		  valid = false;
	  }
	  return valid;
  }
}
