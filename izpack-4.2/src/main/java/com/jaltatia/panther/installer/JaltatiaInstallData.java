package com.jaltatia.panther.installer;

import com.izforge.izpack.LocaleDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements variables holding installer information.
 */
public class JaltatiaInstallData {
	/**
	 * The input response file location.
	 */
	public String resFileLoc = "";
	/**
	 * The default configuration parameter file.
	 */
	public String defConFile = "";
	/**
	 * The user specified output response file. Defaults to autoInstall.properties.
	 */
	public String outputResponseFile = "autoInstall.properties";
	/**
	 * The user specified output uninstaller response file. Defaults to autoUninstall.properties.
	 */
	public String outputUninstallResponseFile = "autoUninstall.properties";
	/**
	 * The mode of installation. Can be one of (gui | unattended)
	 */
	public String installationMode = "gui";
	/**
	 * rollBackOnFaliure
	 */
	public boolean rollBackOnFaliure = true;
	/**
	 * The installation status. Updated throughout the installation process.
	 */
	public String installStatus = "success";
	/**
	 * The preInstall status.
	 */
	public String preInstallStatus = "success";
	
	/**
	 * Static counters are shared by every instance and by subclasses such as JaltatiaHomeKeeper, and
	 * never reset here, so they count across the whole JVM run.
	 */
	public static int install_warnings_count = 0;
	
	public static int install_faliure_count = 0;
	
	public static int install_success_count = 0;
	
	/**
	 * The prerequisiteIgnorer option. Can be ignore or abort
	 */
	public String prerequisiteIgnorer = "ignore";
	/**
	 * The variable which indicates the installation stage.
	 */
	public String installStage = "preinstall";
	/**
	 * The boolean variable which is used to check if the location is editable.
	 */
	public boolean targetPathEditable = true;
	/**
	 * The boolean variable to decide if the installation continues in case of failure.
	 */
	public boolean continueOnFailure = false;
	/**
	 * The boolean variable to check if JALTATIA_BASES can be defined.
	 */
	private boolean allowJaltatiaBaseDefinition = false;
	/**
	 * The boolean variable to check if configuration files have to be retained.
	 */
	private boolean retainConfiguration = false;
	/**
	 * The boolean variable to decide if the uninstall scripts have to be executed.
	 */
	private boolean doNotExecuteOnUninstall = false;
	/**
	 * The boolean variable to decide if accessibility is enabled or not.
	 */
	private boolean accessibility = false;
	/**
	 * The packs left installable after the patch and update checks.
	 */
	public List<Pack> jaltatiaAvailablePacks = new ArrayList<Pack>();
	/**
	 * The messages of the summary log.
	 */
	public LocaleDatabase logMessages;
	/**
	 * Files and folders to delete at the end of the run.
	 */
	public List<String> filesToBeDeleted = new ArrayList<String>();
	/**
	 * The validation flag set by initJaltatiaBase.
	 */
	public static boolean doValidation = false;
	/**
	 * For each field validator's class name, whether its failure is fatal.
	 */
	public static Map<String, Boolean> validatorMap = new HashMap<String, Boolean>();
	
	/**
	 * This method returns the accessibility
	 * @return accessibility	indicates if accessibility is enabled or not
	 */
	public boolean isAccessibility() {
		return accessibility;
	}
	/**
	 * This method sets the accessibility
	 * @param accessibility		indicates if accessibility is enabled or not
	 */
	public void setAccessibility(boolean accessibility) {
		this.accessibility = accessibility;
	}
	/**
	 * This method returns the installStage
	 * @return String	installStage
	 */
	public String getInstallStage() {
		return installStage;
	}
	/**
	 * This method sets the installStage
	 * @param installStage
	 */
	public void setInstallStage(String installStage) {
		this.installStage = installStage;
	}
	/**
	 * This method returns the rollBackOnFaliure
	 * @return
	 */
	public boolean getRollBackOnFaliure(){
		return rollBackOnFaliure;
	}
	/**
	 * This method sets the rollBackOnFaliure
	 * @param rollBackOnFaliure
	 */
	public void setRollBackOnFaliure(boolean rollBackOnFaliure) {
		this.rollBackOnFaliure = rollBackOnFaliure;
	}
	/**
	 * This method returs the installationMode
	 * @return
	 */
	public String getInstallationMode() {
		return installationMode;
	}
	/**
	 * This method sets the installationMode
	 * @param installationMode
	 */
	public void setInstallationMode(String installationMode) {
		this.installationMode = installationMode;
	}
	/**
	 * This method returns the prerequisiteIgnorer
	 * @return
	 */
	public String getPrerequisiteIgnorer() {
		return prerequisiteIgnorer;
	}
	/**
	 * This method sets the prerequisiteIgnorer
	 * @param prerequisiteIgnorer
	 */
	public void setPrerequisiteIgnorer(String prerequisiteIgnorer) {
		this.prerequisiteIgnorer = prerequisiteIgnorer;
	}
	
	/**
	 * This method returns the defConFile
	 * @return
	 */
	public String getDefConFile() {
		return defConFile;
	}
	/**
	 * This method sets the defConFile
	 * @param defConFile
	 */
	public void setDefConFile(String defConFile) {
		this.defConFile = defConFile;
	}
	/**
	 * This method returns the resFileLoc
	 * @return
	 */
	public String getResFileLoc() {
		return resFileLoc;
	}
	/**
	 * This method sets the resFileLoc
	 * @param resFileLoc
	 */
	public void setResFileLoc(String resFileLoc) {
		this.resFileLoc = resFileLoc;
	}
	/**
	 * This method returns the outputResponseFile 
	 * @return
	 */
	public String getOutputResponseFile() {
		return outputResponseFile;
	}
	/**
	 * This method sets the outputResponseFile 
	 * @param outputResponseFile
	 */
	public void setOutputResponseFile(String outputResponseFile) {
		this.outputResponseFile = outputResponseFile;
	}
	/**
	 * This method returns the installStatus
	 * @return
	 */
	public String getInstallStatus() {
		return installStatus;
	}
	/**
	 * This method sets the installStatus
	 * @param installStatus
	 */
	public void setInstallStatus(String installStatus) {
		this.installStatus = installStatus;
	}
	/**
	 * This method returns the targetPathEditable
	 * @return
	 */
	public boolean isTargetPathEditable() {
		return targetPathEditable;
	}
	/**
	 * This method sets the targetPathEditable
	 * @param targetPathEditable
	 */
	public void setTargetPathEditable(boolean targetPathEditable) {
		this.targetPathEditable = targetPathEditable;
	}
    /**
     * This method returns the preInstallStatus.
     * @return String   preInstallStatus 
     */
    public String getPreInstallStatus() {
        return preInstallStatus;
    }
    /**
     * This method sets the preInstallStatus.
     * @param preInstallStatus
     */
    public void setPreInstallStatus(String preInstallStatus) {
        this.preInstallStatus = preInstallStatus;
    }
    /**
     * This method returns the uninstaller response file.
     * @return  String  outputUninstallResponseFile
     */
    public String getOutputUninstallResponseFile() {
        return outputUninstallResponseFile;
    }
    /**
     * This method sets the uninstaller response file.
     * @param outputUninstallResponseFile
     */
    public void setOutputUninstallResponseFile(
            String outputUninstallResponseFile) {
        this.outputUninstallResponseFile = outputUninstallResponseFile;
    }
	/**
	 * This method returns the allowJaltatiaBaseDefinition
	 * 
	 * @return boolean if JaltatiaBase definition is allowed.
	 */
	public boolean isAllowJaltatiaBaseDefinition() {
		return allowJaltatiaBaseDefinition;
	}
	/**
	 * This method sets the allowJaltatiaBaseDefinition
	 * 
	 * @param allowJaltatiaBaseDefinition Boolean to decide if JaltatiaBase definition is allowed or not 
	 */
	public void setAllowJaltatiaBaseDefinition(boolean allowJaltatiaBaseDefinition) {
		this.allowJaltatiaBaseDefinition = allowJaltatiaBaseDefinition;
	}
	/**
	 * This method returns the retainConfiguration
	 * 
	 * @return boolean if configuration files have to be retained
	 */
	public boolean isRetainConfiguration() {
		return retainConfiguration;
	}
	/**
	 * This method sets the retainConfiguration
	 * 
	 * @param retainConfig Boolean to decide if configuration files have to be retained
	 */
	public void setRetainConfiguration(boolean retainConfig) {
		this.retainConfiguration = retainConfig;
	}
	/**
	 * This method returns the doNotExecuteOnUninstall
	 * 
	 * @return boolean if the uninstall scripts must not be executed
	 */
	public boolean isDoNotExecuteOnUninstall() {
		return doNotExecuteOnUninstall;
	}
	/**
	 * This method sets the doNotExecuteOnUninstall
	 * 
	 * @param doNotExecuteOnUninstall Boolean to decide if the uninstall scripts must not be executed
	 */
	public void setDoNotExecuteOnUninstall(boolean doNotExecuteOnUninstall) {
		this.doNotExecuteOnUninstall = doNotExecuteOnUninstall;
	}
	/**
	 * This method returns the continueOnFailure
	 * 
	 * @return boolean Boolean to continue in case of Failure during script execution
	 */
	public boolean isContinueOnFailure() {
		return continueOnFailure;
	}
	/**
	 * This method sets the continueOnFailure
	 * 
	 * @param continueOnFailure Boolean to continue in case of Failure during script execution
	 */
	public void setContinueOnFailure(boolean continueOnFailure) {
		this.continueOnFailure = continueOnFailure;
	}
}
