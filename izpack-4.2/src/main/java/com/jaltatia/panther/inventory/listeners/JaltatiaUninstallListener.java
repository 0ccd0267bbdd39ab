/*
 * After IzPack deletes the uninstalled files, asks the inventory how many packs are installed.
 * When exactly one is listed, it removes the Jaltatia base entry for the install path, choosing
 * the Windows or Unix inventory by the running OS.
 */
package com.jaltatia.panther.inventory.listeners;

import com.jaltatia.panther.inventory.JaltatiaBaseInventory;
import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.izforge.izpack.event.SimpleUninstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.OsVersion;

import java.util.List;

/**
 * Uninstall hook that removes the Jaltatia base entry when this uninstall leaves no other pack
 * behind.
 */
public class JaltatiaUninstallListener extends SimpleUninstallerListener {


		@Override
		public void afterDeletion(List pFiles,AbstractUIProgressHandler handler) throws Exception
		{
		    IInventoryUtil inventoryUtil = InventoryUtil.getInventory();
		    
		    //Deleting the jaltatia base if required
		    if(inventoryUtil.getInstalledPacks() != null && inventoryUtil.getInstalledPacks().size() == 1){
			JaltatiaBaseInventory jaltatiaBaseInventory = null;
			if(OsVersion.IS_WINDOWS){
		    		jaltatiaBaseInventory = new JaltatiaBaseInventory(JaltatiaBaseInventory.Os.WINDOWS);
			}else{
				jaltatiaBaseInventory = new JaltatiaBaseInventory(JaltatiaBaseInventory.Os.UNIX);
			}
			// The install path comes from the global install data instance, since afterDeletion
			// receives only the deleted file list and a progress handler.
			jaltatiaBaseInventory.removeJaltatiaBase(AutomatedInstallData.getInstance().getInstallPath());
		    }
		}
}
