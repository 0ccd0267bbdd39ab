/*
 * Holds the installer's shared string constants: option values, system property keys, file names
 * and log names. They are compared against command-line input or used to build paths, and all are
 * literals except INVENTORY_FILE_LOCATION, which is computed once when the interface is
 * initialized.
 */
package com.jaltatia.panther.installer;

/**
 * This interface contains Constants used throughout the installer.
 */
public interface JaltatiaInstallConstants {
	
	public static final String DEFAULT_CONF_FILE = "defConfParam.properties";
	public static final String CONF_PARAM_FILE = ".confParam";
	public static final String PATCH = "PATCH";
	public static final String NONPATCH = "NON-PATCH";
	public static final String LOCK_FILE = "lock";
	/**
	 * The mode constants are matched case-insensitively against -m, and the installer then stores
	 * these exact lowercase values.
	 */
	public static final String MODE_GUI = "gui";
	public static final String MODE_UNATTENDED = "unattended";
	/**
	 * The check is case-sensitive on the os.name property and is fixed for the whole run.
	 */
	public static final String INVENTORY_FILE_LOCATION = System.getProperty("os.name").contains("Windows") ? "C:/Program Files/Jaltatia Installation Framework/inventory" : "/usr/home/JaltatiaInstallationFramework/inventory";
	public static final String INSTALL_WARN = "warning";
	public static final String INSTALL_ABORT = "abort";
	public static final String INSTALL_IGNORE = "ignore";
	/**
	 * The run starts with this status, and main exits with code 1 when the final status equals it.
	 */
	public static final String INSTALL_ERROR = "error";
	public static final String INSTALL_CANCEL = " Cancelled";
	public static final String INSTALL_ROLLBACK = " Rolled back";
	
	public static final String INSTALLER_MODE = "INSTALLER_MODE";
	public static final String UNINSTALL = "uninstall";
	public static final String INSTALL = "install";
	
	public static final String ALL_JALTATIA_BASES = "ALL_JALTATIA_BASES";
	public static final String JALTATIA_LOG = "JALTATIA_LOG";
	/**
	 * A system property key; startLog stores the new log file's path under it.
	 */
	public static final String LOG_FILE = "logfile";
	public static final String VAR = "var";
	public static final String LOG = "log";
	public static final String JALTATIA = "Jaltatia";
	/**
	 * hh is the 12-hour field with no AM/PM marker, so 21:05:30 formats as 09.05.30.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd_hh.mm.ss";
	public static final String HOSTNAME = "hostname";
	/**
	 * A system property key, not a path; startLog reads the temporary folder from it.
	 */
	public static final String TEMP_DIR = "java.io.tmpdir";
	public static final String INSTALL_LOG = "install-log";
	public static final String UNINSTALL_LOG = "uninstall-log";
	public static final String ROLLBACK_LOG = "rollback-log";
	
	public static final String JALTATIA_INSTALLER = "com.jaltatia.installer";
	public static final String INSTALLER = "Installer";
	public static final String JALTATIA_INSTALLER_FRAMEWORK = "Jaltatia Installer Framework";
	
	public static final String NEW_INSTALLATION = "NEW_INSTALLATION";
	public static final String UPDATE_INSTALLATION = "UPDATE_INSTALLATION";
	public static final String BACKUP_FILE = "backup.zip";
	public static final String ROLLBACK = "rollback";
	
	public static final String UPDATE = "UPDATE";
	public static final String UPGRADE = "UPGRADE";
	public static final String NEW = "NEW";
	
	public static final String _UUR_FILE ="_UUR_FILE";
}
