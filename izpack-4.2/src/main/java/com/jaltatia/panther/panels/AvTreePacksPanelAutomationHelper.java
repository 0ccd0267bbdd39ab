/*
 * Turns the comma-separated ids in the "packs" variable into installData.selectedPacks, pulling in
 * every pack the chosen ones depend on, then checks that selection against free disk space and can
 * write it back as a "packs" property. runAutomated only calls setVariables; isValidated,
 * getTotalPackSize and generatePropertyFile then read the list it built.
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
 * The tree pack panel automation helper class.
 */
public class AvTreePacksPanelAutomationHelper extends JaltatiaPanelAutomation {

	@Override
	public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot) {
		setVariables(installData);
		return true;
	}

	@Override
	public void setVariables(AutomatedInstallData installData)
	{
		// A missing "packs" variable leaves selectedPacks as it was; a present one, even empty,
		// clears it and rebuilds it.
		String packsList = installData.getVariable("packs");
		if (packsList != null) {
			StringTokenizer parser = new StringTokenizer(packsList, ",");
			installData.selectedPacks.clear();
			while (parser.hasMoreTokens()) {
				// the packs left installable by initJaltatiaBase's patch and update checks
				Iterator pack_it = JaltatiaInstaller.panther.jaltatiaAvailablePacks.iterator();
				boolean found = false;
				// Tokens keep surrounding spaces, so "a, b" looks for the id " b".
				String packId = parser.nextToken();
				while (!found && pack_it.hasNext()) {
					Pack pack = (Pack) pack_it.next();
					// a pack of the chosen installation group (availablePacks), once
					if (pack.id.equals(packId) && installData.availablePacks.contains(pack)) {
						// Listing the same id twice, as in "core,core", still selects the pack
						// once.
						if (!installData.selectedPacks.contains(pack))
							installData.selectedPacks.add(pack);
						addDependencyPacks(installData, pack);
						found = true;
					}
				}
				// Unmatched ids are logged and skipped; if all fail, selectedPacks ends empty and
				// isValidated returns false.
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
	
	
	public long getTotalPackSize(AutomatedInstallData installData){
		long totalPackSize = 0;		
		// Adds up nbytes of the selected packs into a long; no pack appears twice after
		// setVariables, so none is counted twice.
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
    // Remains 0 when getFreeSpace is unsupported, so only a selection totalling 0 bytes then
    // passes isValidated.
    long freeBytes = 0;

        if (IoHelper.supported("getFreeSpace")) 
        {
            // Uses the nearest existing ancestor of the install path, so the space check works
            // before the target directory is created.
            freeBytes = IoHelper.getFreeSpace(IoHelper.existingParent(new File(installData.getInstallPath())).getAbsolutePath());
        }

        return freeBytes;
    }
	
	
	
	/**
	 * Adds dependcny packs to be installed.
	 * @param installData
	 * @param pack
	 */
	public void addDependencyPacks(AutomatedInstallData installData, Pack pack){
		// A null list means the pack has no dependencies. New ones go to the end of selectedPacks,
		// where the index loop in setVariables later visits them and adds their own dependencies.
		List list = JaltatiaInstallerBase.getDependencyPackList(installData, pack);
		if(null != list){
			Iterator iterator = list.iterator();
			while(iterator.hasNext()){
				Pack dependencyPack = (Pack)iterator.next();
				// Skipping already selected packs keeps one entry per pack when two packs share a
				// dependency.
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
		// For ids "core" and "docs" the buffer becomes "core,docs,", and dropping the last comma
		// gives "core,docs"; with nothing selected the property is an empty string.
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
	
	
	@Override
	public boolean isValidated(AutomatedInstallData idata)
	{
		// Rejected before any space check, which happens when no listed id matched.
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
			// Equal free and required space passes; only strictly less space fails.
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
