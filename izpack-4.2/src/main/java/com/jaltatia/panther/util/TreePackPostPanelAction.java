package com.jaltatia.panther.util;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.IJaltatiaPostPanelAction;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.panels.JaltatiaCustomDialog;
import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

import java.util.List;

import javax.swing.JFrame;

/**
 * This class is written to validate the Tree pack installations.
 * Spirit pack is mandatory with System Manager.
 */
public class TreePackPostPanelAction implements IJaltatiaPostPanelAction {

	/**
	 * This method checks whether the Spirit pack is selected for deployment along with System Manager.
	 * 
	 * @param installData - {@link AutomatedInstallData}
	 * @return boolean value
	 */
	public boolean performPostPanelAction(AutomatedInstallData installData) {

		// This local is not read; the loop reads installData.selectedPacks directly.
		List alreadySelectedPacksList = installData.selectedPacks;

		String packName = "";
		String packId = "";

		boolean PostgresSelected = false;
		boolean SpiritPackSelected= false;
		boolean MgmtPackSelected = false;
		boolean spiritPackInstalled = false;

		// Checking for Spirit, PostgreSQL and System Manager pack selection.
		for (int i = 0; i < installData.selectedPacks.size(); i++) {

			packName = ((Pack) installData.selectedPacks.get(i)).name;
			packId = ((Pack) installData.selectedPacks.get(i)).id;

			if (packName.equals("Postgres")){
				PostgresSelected = true;
			}
			if(packId.equalsIgnoreCase("mgmtid")){
				MgmtPackSelected = true;
			}
			// Spirit selection sets both flags, so spiritPackInstalled here always equals
			// SpiritPackSelected.
			if(packId.equalsIgnoreCase("spirit")){
				SpiritPackSelected = true;
			}
			if(packId.equalsIgnoreCase("spirit")){
				spiritPackInstalled = true;
			}

		}
		//Checking whether spirit pack is installed in the machine else displaying error msg.
		if(MgmtPackSelected && !SpiritPackSelected && !InventoryUtil.getInventory().isPackInstalled("SPIRIT")){
			if (JaltatiaInstaller.panther.getInstallationMode().equals("gui")) {
				JaltatiaCustomDialog avDlg = new JaltatiaCustomDialog(new JFrame(), true);
				avDlg.emitError("Component Dependency Error", installData.langpack.getString("spirit.mandatory"));
			} else {
				System.out.println(installData.langpack.getString("spirit.mandatory"));
				Debug.log("Spirit is a mandatory pack with System Manager.");
				System.exit(-1);
			}
			return false;
		} else {
			// Runs whenever the dependency check passes, whether or not System Manager is
			// selected.
			if(SpiritValidator.validate()){
				installData.setVariable("spiritPackInstalled", "true");
			} else {
				installData.setVariable("spiritPackInstalled", "false");
			}
		}

		// PostgresValidator validates the Postgres setup.
		if(PostgresSelected && ! PostgresValidator.validate()){
			return false;
		}

		if(PostgresSelected){
			// In a cluster only the first node gets the local Postgres settings; later nodes keep
			// what they already have.
			if (Boolean.valueOf(installData.getVariable("ClusterInstallation")) &&  Boolean.valueOf(installData.getVariable("FirstClusterNode"))) {
				installData.setVariable("Database","Postgres");
				installData.setVariable("Database1","Postgres");
				installData.setVariable("DatabaseHost", "localhost");
				installData.setVariable("DatabaseUsername", "jaltatia_system_data");
				installData.setVariable("DatabasePassword", "<DATABASE_PASSWORD>");
			}

			// Non-cluster installs always get the local Postgres settings.
			if(!Boolean.valueOf(installData.getVariable("ClusterInstallation"))) {
				installData.setVariable("Database","Postgres");
				installData.setVariable("Database1","Postgres");
				installData.setVariable("DatabaseHost", "localhost");
				installData.setVariable("DatabaseUsername", "jaltatia_system_data");
				installData.setVariable("DatabasePassword", "<DATABASE_PASSWORD>");		
			}
		}
		return true;
	}
}
