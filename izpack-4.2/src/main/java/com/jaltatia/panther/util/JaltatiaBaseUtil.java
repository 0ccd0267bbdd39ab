package com.jaltatia.panther.util;

import com.jaltatia.panther.framework.puur.ConfigParamFileHandler;
import com.jaltatia.panther.framework.puur.PatchUpdateValidator;
import com.jaltatia.panther.installer.JaltatiaInstallData;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Version;
import com.jaltatia.panther.panels.JaltatiaCustomDialog;
import com.jaltatia.panther.installer.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.LogFileMover;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.IoHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/**
 * Base class for sub installer util classes.
 * 
 */
public class JaltatiaBaseUtil {

	/**
	 * Check the lock file.
	 * 
	 * @param idata
	 */
	public static void checkLockFile(AutomatedInstallData idata) {
		// The installer refuses to run while a file named "lock" is present in the install
		// directory, and exits the JVM with status -1.
		File lockFile = new File(idata.getInstallPath() + File.separator
				+ "lock");
		if (lockFile.exists()) {
			String msg = idata.langpack.getString("lockfile.exist");
			msg += idata.getInstallPath();
			System.err.println(msg);
			Debug.error(msg);
			System.exit(-1);
		}
	}
	
	/**
	 * Load the variables from the properties file specified.
	 * 
	 * @param installData
	 * @param fileName
	 * @throws Exception  If the load of the properties from the file fails. 
	 */
	 public static void loadVariablesFromConfigFile(AutomatedInstallData installData, String fileName) throws Exception
	 {
		JaltatiaInstallerBase.loadCustomVariables(installData, fileName);
		// A path holding ':' is taken as a Windows drive path; a response file path of the wrong
		// style for the running OS is discarded so the default install path is used instead.
		if (!System.getProperty("os.name").toUpperCase().contains("WINDOWS")){
			if(installData.getInstallPath()!= null && installData.getInstallPath().contains(":")){
				installData.setInstallPath(null);
			}
		}else{
			if(installData.getInstallPath()!=null&& !installData.getInstallPath().contains(":")){
				installData.setInstallPath(null);
			}
		}
	 }
	 
	/**
	 * Processing which is done by all installers. This method should be called
	 * by the custom action of the panel.
	 * 
	 * @param installdata
	 *            The installer data.
	 */
	public static void initJaltatiaBase(AutomatedInstallData installdata,
			boolean doValidation) {

		Debug.log("Initializing Jaltatia Base with "
				+ installdata.getInstallPath());

		/* During uninstallation, set the required properties by reading the configParamFile*/
		checkLockFile(installdata);
		if (JaltatiaInstallerBase.isUninstall()) {
			try {
				/* Calling the ConfigParamFileHandler class */
				Debug.log("Loading config param file.");
				ConfigParamFileHandler.loadConfigParamFile(installdata);
				/* Successful handling of configParamFile*/
			} catch (Exception e) {
				Debug.error("Loading of config param file failed - "
						+ e.toString());
			}
			
			/*
			 *  Load the response file 
			 */
			if (JaltatiaInstaller.panther.getResFileLoc() != null) {
				Debug.log("Loading response file.");
				try {
					/* Read the variables from the specified response file */
					loadVariablesFromConfigFile(installdata, JaltatiaInstaller.panther.getResFileLoc());
					
					/* Set the special install variables */

					JaltatiaInstallerBase.setSpecialInstallVariables(installdata);
				} catch (Exception e) {
					Debug.error("Loading of response file failed - "
							+ e.toString());
				}
			}
		}

		/*
		 * Populate the available pack list.
		 */
		populateJaltatiaAvailablePacks(installdata);

		// If validation left no pack installable, the status is logged, the log file is moved and
		// the installer exits with status 1 before any pack variables are set.
		if (JaltatiaInstaller.panther.jaltatiaAvailablePacks == null || JaltatiaInstaller.panther.jaltatiaAvailablePacks.size() == 0) {
			Debug.error("Validation for all the available packs has failed.");
			String errMsg = installdata.langpack.getString("no.available.packs");
			if(JaltatiaInstaller.panther.getInstallationMode().equals("gui")){
				JaltatiaCustomDialog avDlg = new JaltatiaCustomDialog(new JFrame(), true);
				/*
				 * Give an error dialog to show that no pack is available
				 */
				avDlg.emitError(installdata.langpack.getString("installer.error"), errMsg);
			}else{
				List<Pack> list = new ArrayList<Pack>();
				for(Pack pack : (List<Pack>) (List) installdata.availablePacks){
					list.add(pack);
				}
				String noPacksMessage=installdata.langpack.getString("no.available.packs");
				for(Pack pack : list){
					String insert=pack.name + " with version: " + pack.getVersion();
					// Assumes the localized message is at least 52 characters; the pack name and
					// version replace characters 50 and 51 of it, and a shorter message throws
					// StringIndexOutOfBoundsException.
					String msg = noPacksMessage.substring(0, 50) + " " + insert + " " + noPacksMessage.substring(52, noPacksMessage.length());
					System.out.println(msg);
				}
				System.out.println(errMsg);
			}
			JaltatiaInstaller.panther.setInstallStatus("error");
			Debug.log("-------------------------------------------------------------------------------------");
			Debug.log(JaltatiaInstaller.panther.logMessages.getString("summary"));
			Debug.log(JaltatiaInstaller.panther.logMessages.getString("status")+" : "+JaltatiaInstaller.panther.getInstallStatus());
			LogFileMover.moveLogFile();
			/*
			 * Exit so that the installer does not go on.
			 */
			System.exit(1);
		}
		
		/* 
		 * Set the variables for each available pack.  
		 */
		setPackVersionVariables(installdata);

		/* 
		 * Set the selected pack list.
		 */
		setSelectedPack(installdata);

		/*
		 * Take a back up of the inventory file.
		 */
		backupInventoryFile(installdata);
		// Set last, so validation stays off while the steps above run and takes its value only
		// once the pack lists are prepared.
		JaltatiaInstallData.doValidation = doValidation;
	}

	/**
	 * After validation of all the available packs, populate the jaltatiaAvailablePacks List in 
	 * AutomatedInstallData.
	 * 
	 * @param installdata
	 */
	private static void populateJaltatiaAvailablePacks(AutomatedInstallData installdata) {
		
		/* 
		 * If INSTALLER_MODE equals to uninstall return. No need for Patch Validations 
		 */
		if("uninstall".equals(installdata.getVariable("INSTALLER_MODE"))){
			return;
		}
		
		/*
		 * Clear the list  if any entries exist
		 */
		JaltatiaInstaller.panther.jaltatiaAvailablePacks.clear();
		
		Iterator itr = installdata.availablePacks.iterator();
		while (itr.hasNext()) {
			Pack pack = (Pack) itr.next();
			/* 
			 * Initially copy all the packs   	
			 */
			JaltatiaInstaller.panther.jaltatiaAvailablePacks.add(pack);
		}

		// The validator calls are expected to remove failing packs from jaltatiaAvailablePacks; their
		// boolean results are not used here.
		PatchUpdateValidator validator = new PatchUpdateValidator();
		if("complete".equalsIgnoreCase(installdata.getVariable("INSTALL_TYPE"))){
			validator.isNonPatchValid(installdata);
			validator.isUpdateUpgradeValid(installdata);
		} else {
			validator.isPatchValid(installdata);
		}

	}
	
	/**
	 * Set the version variables for each available pack.
	 * 
	 * @param installData
	 * 		The installer data.
	 */
	public static void setPackVersionVariables(
			AutomatedInstallData installData) {
		List list = installData.availablePacks;
		Iterator<Pack> iterator = list.iterator();

		while (iterator.hasNext()) {
			Pack pack = iterator.next();
			// Set pack version variables after fetching
			// them from inventory file.
			String new_version_variable = pack.id + "_VERSION";
			String new_payload_version_variable = pack.id + "_PAYLOAD_VERSION";
			String prev_version_variable = pack.id + "_PREV_VERSION";
			String prev_payload_version_variable = pack.id
					+ "_PREV_PAYLOAD_VERSION";

			String new_version = pack.getVersion().trim();
			// The previous version comes from the inventory; when none is recorded it equals the
			// new version, so a fresh install reads as prev == new.
			Version objPrevVersion = InventoryUtil.getInventory().getLastInstalledVersion(pack.id, false);
			String prev_version = null;
			if(objPrevVersion != null){
				prev_version = objPrevVersion.toString();
			}
			/* If previous version is not found in inventory
			 * file consider previous version as current version*/ 
			if(prev_version == null){
				prev_version = new_version;
			}
			
			/* 
			 * Set the previous and current version of pack
			 */
			installData.setVariable(prev_version_variable, prev_version);
			installData.setVariable(new_version_variable, new_version);

			
			Version object_new_version   =  new Version(new_version);
			Version object_prev_version  =  new Version(prev_version);
			
			String payload_new_version      = object_new_version.toString();
			String payload_prev_version     = object_prev_version.toString();
			
			payload_new_version = payload_new_version.substring(0, payload_new_version.lastIndexOf("."));
			payload_prev_version = payload_prev_version.substring(0, payload_prev_version.lastIndexOf("."));
			
			/* 
			 * Set the previous and current payload version of pack
			 */
			installData.setVariable(prev_payload_version_variable, payload_prev_version);
			installData.setVariable(new_payload_version_variable, payload_new_version);
			
			/*
			 * Get the major/minor/servicepack version of current/Previous pack Version.
			 */
			String currVersionStr  = "";
			String prevVersionStr  = "";
			
			StringTokenizer stCurrPackVersion = new StringTokenizer(object_new_version.toString(), ".");
			StringTokenizer stPrevPackVersion = new StringTokenizer(object_prev_version.toString(), ".");

			// Only the first three parts of each version are used, each padded to two digits, e.g.
			// prev 6.2.1 and new 6.3.0 give the _UUR_FILE value "060201_060300".
			for (int i = 0; (stCurrPackVersion.hasMoreTokens() && stPrevPackVersion.hasMoreTokens() && i!=3) ; i++ ){
				String tmpCurrVerToken = stCurrPackVersion.nextToken().trim();
				String tmpPrevVerToken = stPrevPackVersion.nextToken().trim();

				if(tmpCurrVerToken.length() == 1)
					tmpCurrVerToken="0"+tmpCurrVerToken;
				if(tmpPrevVerToken.length() == 1)
					tmpPrevVerToken="0"+tmpPrevVerToken;

				currVersionStr +=tmpCurrVerToken;
				prevVersionStr +=tmpPrevVerToken;
			}

			installData.setVariable(pack.id+"_UUR_FILE", prevVersionStr+"_"+currVersionStr);
			
			Debug.log(new_version_variable + "=" + new_version);
			Debug.log(new_payload_version_variable + "=" + payload_new_version);
			Debug.log(prev_version_variable + "=" + prev_version);
			Debug.log(prev_payload_version_variable + "=" + payload_prev_version);
		}
	}

	/**
	 * In GUI mode, the selected pack list is rebuilt from the preselected available packs.
	 * In other modes, selected packs which are not in the available pack list are removed
	 * from the selected pack list.
	 * 
	 * @param installdata
	 */
	private static void setSelectedPack(AutomatedInstallData installdata) {
		/* 
		 * Validation for jaltatiaAvailablePacks 
		 */
		List jaltatiaAvailablePacks = JaltatiaInstaller.panther.jaltatiaAvailablePacks;
		// A null list passes this check and would fail on the iterator below; only an empty list
		// returns early.
		if(jaltatiaAvailablePacks != null && jaltatiaAvailablePacks.size() == 0){
			return;
		}
		
		// GUI mode rebuilds the selection from preselected available packs; other modes keep the
		// given selection and only drop packs no longer available.
		if(JaltatiaInstaller.panther.getInstallationMode().equals("gui")){
			/* Clear out the selected pack list */
			installdata.selectedPacks.clear();
			
			/* After verifying the packs add the pack to the selected pack list only if it was preselected */
			Iterator pack_it = jaltatiaAvailablePacks.iterator();

			while (pack_it.hasNext()) {
				Pack pack = (Pack) pack_it.next();
				if (pack.preselected) {
					Debug.log("Adding " + pack.name
							+ " in selected pack list.");
					installdata.selectedPacks.add(pack);
				}
			}
		}else{
			Iterator selectedPackItr = installdata.selectedPacks.iterator();

			while (selectedPackItr.hasNext()) {
				Iterator availablePacksItr = jaltatiaAvailablePacks.iterator();
				boolean found = false;
				Pack selectedPack = (Pack)selectedPackItr.next();
				while(availablePacksItr.hasNext()){
					Pack availablePack = (Pack)availablePacksItr.next();
					if(selectedPack.id.equals(availablePack.id)){
						 found = true;
						 break;
					}
				}
  
				if(!found){
					Debug.log("Removing " + selectedPack.name
							+ " from the selected pack list.");
					// Removing through the iterator avoids ConcurrentModificationException on
					// selectedPacks.
					selectedPackItr.remove();
				}
			}

		}
	}

	/**
	 * 
	 * Take a back up of the inventory file.
	 * 
	 * @param installdata
	 */
	public static void backupInventoryFile(AutomatedInstallData installdata) {
		/* Take a back up of the inventory file */

		String installDataDir = installdata.getInstallPath() + File.separator
				+ "installdata" + File.separator;

		Debug.log("Taking back up of inventory file.");
		File inventoryFile = new File(installDataDir + "inventory.xml");

		if (inventoryFile.exists()) {
			File inventoryBackup = new File(installDataDir + "inventory.xml.bak");
			if(inventoryBackup.exists())
			{
			}
			try {
				// createNewFile leaves an existing backup in place, and the copy then overwrites
				// its content.
				inventoryBackup.createNewFile();
				IoHelper.copyFile(inventoryFile, inventoryBackup);
			} catch (IOException e) {
				Debug.error("Unable to backup inventory file because of "
						+ e.toString());
				// A failed backup does not stop the install; it only counts a failure and marks
				// the status as error.
				JaltatiaInstallData.install_faliure_count++;
				JaltatiaInstaller.panther.setInstallStatus("error");

			}
		} else {
			Debug.log("Inventory file doesn't exist, unable to backup the inventory file.");
			JaltatiaInstallData.install_warnings_count++;
			JaltatiaInstaller.panther.setInstallStatus("warning");
		}

	}
}
