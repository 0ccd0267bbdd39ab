/*
 * Stops an upgrade while an old SQL Server JDBC driver jar is still installed and the installation
 * is set up for that database. validateData looks for the jar in three folders under INSTALL_PATH.
 * Only if it finds one does it read DATABASE_TYPE, first from the AppData properties file and then
 * from the copy under the web application's classes. A match gives ERROR, a missing type gives
 * WARNING and any other type gives OK. The message for an ERROR or WARNING is kept in a field,
 * which the installer reads later through the two getters, so those getters return useful text
 * only after validateData has run.
 */
package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class PreMigrationChecksForOldMssqlJAR implements DataValidator {
	
	/**
	 * Name of the driver jar that is searched for. The error and warning texts also quote it.
	 */
	public static final String SQLJDBC_42_JAR                          = "sqljdbc42.jar";
	/**
	 * Folder paths below begin with a slash because they are appended directly to the install
	 * path, e.g. "/opt/app" + "/Connector_Jars" + "/" + jar name.
	 */
	public static final String CONNECTOR_JAR_PATH                      = "/Connector_Jars";
	public static final String APP_DATA_CONNECTOR_JARS                = "/AppData/Connector_Jars";
	public static final String LIB_FOLDER_PATH                         = "/OpsHubServer/lib";
	public static final String DATABASE_TYPE                           = "DATABASE_TYPE";
	/**
	 * Fallback location for DATABASE_TYPE. It is read only when the AppData file gives no value.
	 */
	public static final String OPSHUBDBCON_AT_HIBERNATE_UTILS          = "/OpsHubServer/webapps/OpsHubWS/WEB-INF/classes/com/opshub/utils/hibernate/opshubdbcon.properties";
	public static final String OPSHUBDBCON_AT_APPDATA                  = "/AppData/OpsHubData/opshubdbcon.properties";
	/**
	 * Both messages start empty and are overwritten only in their own branch of validateData.
	 * Nothing resets them there, so text from an earlier call on the same instance stays in place.
	 */
	private String errorMessage = "";
    private String warningMessage = "";
	/**
	 * Assigned in validateData. Until then it is null when the getters pass it to addLog.
	 */
	private OpsHubLogger logger;
	
	@Override
	public String getErrorMessageId() {
        // Logs the message each time the installer fetches it, and then returns the stored text
        // unchanged.
        OpsHubLogger.addLog(logger, "Error message for SQL server connector jar change : "+errorMessage);
        return errorMessage;
    }
    @Override
	public String getWarningMessageId() {
        OpsHubLogger.addLog(logger, "Warning message for SQL server connector jar change : "+warningMessage);
        return warningMessage;
    }
	/**
     * 
     * @return false
     */
    @Override
    public boolean getDefaultAnswer() {
        return false;
    }
    @Override
	public Status validateData(AutomatedInstallData adata) {
		Status status = Status.OK;
		// The logger is looked up again on every validation, from the install path.
		logger                              = OpsHubLogger.getLogger(adata.getVariable("INSTALL_PATH"));
		String installPath                  = adata.getVariable("INSTALL_PATH");
    	// The || checks short-circuit. The order is AppData, then lib, then Connector_Jars, and
    	// the checks stop at the first hit. Each check writes a log line, so the log shows only
    	// the checks that were made.
    	boolean isFileExists                = isFileExist(installPath,APP_DATA_CONNECTOR_JARS, SQLJDBC_42_JAR) ||
											isFileExist(installPath,LIB_FOLDER_PATH, SQLJDBC_42_JAR) ||
											isFileExist(installPath,CONNECTOR_JAR_PATH, SQLJDBC_42_JAR);
		if(isFileExists) {
			// The database type is read only when the jar exists. Without the jar the status stays
			// OK and no properties file is opened.
			String databaseType             = getDatabaseType(installPath);
			// Calling equalsIgnoreCase on the literal copes with a null type. A null yields false
			// and falls through to the isEmpty branch below.
			if("MS SQL Server".equalsIgnoreCase(databaseType)) {
				OpsHubLogger.addLog(logger, "Detected SQL SERVER and old MS SQL connector jar "+SQLJDBC_42_JAR);
				errorMessage                = getErrorMsg();
                status                      = Status.ERROR;
			}
			else if(StringUtils.isEmpty(databaseType)) {
				OpsHubLogger.addLog(logger, "Detected old MS SQL connector jar "+SQLJDBC_42_JAR+" but unable to detect the database type");
				warningMessage              = getWarningMsg();
                status                      = Status.WARNING;
			}
			else {
				// Any other database leaves the status at OK. The jar is only logged.
				OpsHubLogger.addLog(logger, "Detected old MS SQL connector jar but using a different database : "+databaseType);
			}
		}
		return status;
	}
	
	/**
	 * Tries the AppData properties file first. The second file is consulted only when the first
	 * yields null or an empty value.
	 */
	private String getDatabaseType(String installPath) {
		String databaseType = getValueOfAProperty(installPath+OPSHUBDBCON_AT_APPDATA, DATABASE_TYPE);
		if(StringUtils.isEmpty(databaseType)) {
			databaseType    = getValueOfAProperty(installPath+OPSHUBDBCON_AT_HIBERNATE_UTILS, DATABASE_TYPE);
		}
		return databaseType ;
	}
	/**
	 * Returns null when the file is missing, cannot be read, or lacks the key.
	 * FileNotFoundException is an IOException, so a missing file is logged rather than thrown.
	 */
	private String getValueOfAProperty(String propertyFilePath, String key) {
		String value                   = null;
		File propertyFile              = new File(propertyFilePath);
        try (FileInputStream input     = new FileInputStream(propertyFile)) {
			Properties properties       = new Properties();
			properties.load(input);
			value                      = properties.getProperty(key);
		} catch (IOException exception) {
			OpsHubLogger.addLog(logger, "Unable to detect the value of " +key+" at "+propertyFilePath+" due to "+exception.getMessage(), exception);
		}
		return value;
	}
	private boolean isFileExist(String installPath, String path, String fileName) {
		// Joins the path pieces with "/" whatever the platform, e.g. "C:/app" +
		// "/OpsHubServer/lib" + "/sqljdbc42.jar".
		String filePath     = installPath + path + "/" + fileName;
		boolean isFileExist = new File(filePath).exists();
		OpsHubLogger.addLog(logger, "File : " + filePath + " is exist " + isFileExist);
		return isFileExist;
	}
    /**
     * Builds the blocking message with two sets of steps, one per database release. Each set lists
     * the Connector_Jars and lib folders, built from the same constants used by the search.
     */
    private String getErrorMsg() {
    	StringBuilder errorMessages = new StringBuilder();
		errorMessages.append("MSSQL Connector JAR Update Required\n");
		errorMessages.append("\n");
		errorMessages.append("To ensure compatibility with OIM version 7.172 or above, update your old MSSQL database connector JAR:\n");
		errorMessages.append("\n");
		errorMessages.append("1. If you are using  SQL Server 2012:\n");
		errorMessages.append("   - Replace(delete old one and add new one) JAR file:\n");
		errorMessages.append("     - Old JAR: "+SQLJDBC_42_JAR+"\n");
		errorMessages.append("     - New JAR: mssql-jdbc-10.2.0.jre11.jar\n");
		errorMessages.append("   - Download sqljdbc_10.2.0.0_enu.tar.gz [here](https://go.microsoft.com/fwlink/?linkid=2186164)\n");
		errorMessages.append("   - Unzip sqljdbc_10.2.0.0_enu.tar.gz, then locate mssql-jdbc-10.2.0.jre11.jar in the sqljdbc_10.2\\enu directory.\n");
		errorMessages.append("   - Paths for the JAR replacement:\n");
		errorMessages.append("    - <INSTALLATION_PATH>" + CONNECTOR_JAR_PATH + "/\n");
		errorMessages.append("    - <INSTALLATION_PATH>" + LIB_FOLDER_PATH + "/\n");
		errorMessages.append("   - Windows Authentication: Replace sqljdbc_auth.dll with mssql-jdbc_auth-10.2.0.x64.dll from the auth\\x64 directory in <INSTALLATION_PATH>/OpsHub_Resources/jre/bin.\n");
		errorMessages.append("\n");
		errorMessages.append("2. If you are using SQL Server 2014 or above:\n");
		errorMessages.append("   - Replace JAR file:\n");
		errorMessages.append("     - Old JAR: "+SQLJDBC_42_JAR+"\n");
		errorMessages.append("     - New JAR: mssql-jdbc-12.2.0.jre11.jar\n");
		errorMessages.append("   - Download sqljdbc_12.2.0.0_enu.tar.gz [here](https://learn.microsoft.com/en-us/sql/connect/jdbc/release-notes-for-the-jdbc-driver?view=sql-server-ver16#122)\n");
		errorMessages.append("   - Unzip sqljdbc_12.2.0.0_enu.tar.gz, then locate mssql-jdbc-12.2.0.jre11.jar in the sqljdbc_12.2\\enu directory.\n");
		errorMessages.append("   - Paths for the JAR replacement:\n");
		errorMessages.append("    - <INSTALLATION_PATH>" + CONNECTOR_JAR_PATH + "/\n");
		errorMessages.append("    - <INSTALLATION_PATH>" + LIB_FOLDER_PATH + "/\n");
		errorMessages.append("   - Windows Authentication: Replace sqljdbc_auth.dll with mssql-jdbc_auth-12.2.0.x64.dll from the auth\\x64 directory in <INSTALLATION_PATH>/OpsHub_Resources/jre/bin.\n");
		errorMessages.append("Refer to this documentation link : https://docs.vendor.example/oim/index.php/Pre-Migration_Checklist?version=V7.173#Migrating_to_7.172_or_above\n");
		errorMessages.append("\n");
		errorMessages.append("For details, check the Installation.log given in the <INSTALLATION_PATH>.");
		return errorMessages.toString();
    }
    /**
     * Builds the text for the WARNING case. It asks users on SQL Server to cancel and lets users
     * of other databases continue with OK.
     */
    private String getWarningMsg() {
    	StringBuilder warningMessages = new StringBuilder();
		warningMessages.append("Deprecated MSSQL Connector Detected\n");
		warningMessages.append("\n");
		warningMessages.append("It appears that an old MSSQL connector ("+SQLJDBC_42_JAR+") is being used, but we are unable to determine the database type.\n");
		warningMessages.append("- If you are using Microsoft SQL Server, click Cancel.\n");
		warningMessages.append("- Refer to this documentation link: https://docs.vendor.example/oim/index.php/Pre-Migration_Checklist?version=V7.173#Migrating_to_7.172_or_above to replace the connector jar.\n");
		warningMessages.append("- If you are using a different database, you may proceed by selecting OK.\n");
		warningMessages.append("\n");
		warningMessages.append("- For details, check the Installation.log given in the <INSTALLATION_PATH>.");
		return warningMessages.toString();
    }
	
}
