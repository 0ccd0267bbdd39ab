/*
 * Builds the automated install's pack selection from the comma-separated ids in the "packs"
 * variable, adds each pack those depend on, checks the selection against free disk space, and
 * writes it back as a "packs" property. runAutomated only runs setVariables, which rebuilds
 * installData.selectedPacks; isValidated, getTotalPackSize and generatePropertyFile all read that
 * same list afterwards.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.IoHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.n3.nanoxml.XMLElement;

/**
 * The pack panel automation helper class.
 */
public class AvPacksPanelAutomationHelper extends JaltatiaPanelAutomation {
	
	@Override
	public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot) {
		setVariables(installData);
		return true;
	}

	/**
	 * sets the variables needed in the panel.
	 * 
	 * @param installData
	 */
	@Override
	public void setVariables(AutomatedInstallData installData)
	{
		// With no "packs" variable the method does nothing and any existing selectedPacks are
		// kept; otherwise the selection is rebuilt from scratch.
		String packsList = installData.getVariable("packs");
		if (packsList != null) {
			StringTokenizer parser = new StringTokenizer(packsList, ",");
			installData.selectedPacks.clear();
			while (parser.hasMoreTokens()) {
				// the packs left installable by initJaltatiaBase's patch and update checks
				Iterator pack_it = JaltatiaInstaller.panther.jaltatiaAvailablePacks.iterator();
				boolean found = false;
				// Tokens are not trimmed, so "a, b" gives the id " b" with a leading space, which
				// matches no pack id without that space.
				String packId = parser.nextToken();
				while (!found && pack_it.hasNext()) {
					Pack pack = (Pack) pack_it.next();
					// a pack of the chosen installation group (availablePacks), once
					if (pack.id.equals(packId) && installData.availablePacks.contains(pack)) {
						// The contains check keeps an id listed twice, such as "core,core", from
						// adding the pack twice.
						if (!installData.selectedPacks.contains(pack))
							installData.selectedPacks.add(pack);
						addDependencyPacks(installData, pack);
						found = true;
					}
				}
				// An unmatched id is only logged and skipped; if no id matches, selectedPacks
				// stays empty and isValidated later rejects it.
				if (!found) {
					String error = "Could not find selected pack named \""
						+ packId + "\" in line ";
					Debug.error(error);
				}
			}
			/* Adding the dependency packs */
			// by index: the packs added on the way are reached too, so dependencies of any depth
			for (int i = 0; i < installData.selectedPacks.size(); i++){
				addDependencyPacks(installData, (Pack)installData.selectedPacks.get(i)); 
				}
		}		
	}
	
	/**
	 * Adds dependcny packs to be installed.
	 * @param installData
	 * @param pack
	 */
	public void addDependencyPacks(AutomatedInstallData installData, Pack pack){
		// Only direct dependencies are added, appended after the packs already selected, and a
		// null list means there are none. Deeper levels come from the index loop in setVariables
		// reaching these appended packs.
		List list = JaltatiaInstallerBase.getDependencyPackList(installData, pack);
		if(null != list){
			Iterator iterator = list.iterator();
			while(iterator.hasNext()){
				Pack dependencyPack = (Pack)iterator.next();
				if(!installData.selectedPacks.contains(dependencyPack)){
					installData.selectedPacks.add(dependencyPack);
					String info = "Pack " + dependencyPack.name + " is added as the pack " + pack.name + " depends on it.";
					Debug.log(info);
					}
				}
			}
		}
	
	
	@Override
	public void generatePropertyFile(Properties p, AutomatedInstallData installData) throws Exception {
		// Ids "core" and "docs" give "core,docs," and the trailing comma is then removed, leaving
		// "core,docs"; an empty selection gives an empty string.
		Iterator pack_it = installData.selectedPacks.iterator();
		StringBuffer packsList = new StringBuffer();
		while (pack_it.hasNext()) {
			packsList.append(((Pack) pack_it.next()).id);
			packsList.append(',');
		}
		if (packsList.length() >= 1)
			packsList.deleteCharAt(packsList.length() - 1);
		p.put("packs", packsList.toString());
	}
	
	public long getTotalPackSize(AutomatedInstallData installData){
		long totalPackSize = 0;		
		// Sums nbytes over the selected packs; setVariables adds no pack twice, so each size
		// counts once.
		for (Pack pack : (List<Pack>) installData.selectedPacks)
    	{
			totalPackSize += pack.nbytes;
    	}
		
		return totalPackSize;	
	}
	
	/**
	 *  Returns the available free space.
	 */
	public long getFreeSpace(AutomatedInstallData installData) {
    // Stays 0 when IoHelper does not support getFreeSpace, so isValidated then passes only a
    // selection whose packs total 0 bytes.
    long freeBytes = 0;

        if (IoHelper.supported("getFreeSpace")) 
        {
            // Measures space at the nearest existing ancestor of the install path, so a target
            // directory that does not exist yet can still be checked.
            freeBytes = IoHelper.getFreeSpace(IoHelper.existingParent(new File(installData.getInstallPath())).getAbsolutePath());
        }

        return freeBytes;
    }
	
	@Override
	public boolean isValidated(AutomatedInstallData idata)
	{
		// This is the case reached when none of the listed ids matched.
		if(idata.selectedPacks.isEmpty())
		{
			Debug.error("Incorrect pack names specified in the input response file."+"Installation will be aborted.");
			System.out.println("Incorrect pack names specified in the input response file."+"Installation will be aborted.");
			return false;
		}
		else
		{
			System.out.println("\n\nChecking if the system has sufficient space as required by the selected packs.\n");
			System.out.println("Available Space: "+Pack.toByteUnitsString(getFreeSpace(idata))+"\nTotal space Required: "+Pack.toByteUnitsString(getTotalPackSize(idata)) + "\n");
			Debug.log("Available Space: "+Pack.toByteUnitsString(getFreeSpace(idata))+" Total space Required: "+Pack.toByteUnitsString(getTotalPackSize(idata)));
			// Free space equal to the required size passes; only strictly less fails.
			if(getFreeSpace(idata) < getTotalPackSize(idata))
			{
				System.out.println("Available space is less than the required space.");
				Debug.error("Available space is less than the required space.");
				return false;
			}
		}		
		return true;		
	}
}
