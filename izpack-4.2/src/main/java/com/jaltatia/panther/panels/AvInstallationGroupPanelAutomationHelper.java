/*
 * Restricts an automated install to the packs of one install group, named by the installgroup
 * variable. isValidated reports whether any available pack lists that group. runAutomated replaces
 * idata.availablePacks with just the packs that do, keeping their original order.
 * generatePropertyFile writes the variable back out for a response file. The process-handler
 * callbacks do nothing or return fixed answers.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.n3.nanoxml.XMLElement;

public class AvInstallationGroupPanelAutomationHelper extends JaltatiaPanelAutomation implements AbstractUIProcessHandler
{
	private HashMap packsByName; ;
	AutomatedInstallData idata;
	String installgroup;

	
	@Override
	public boolean runAutomated(AutomatedInstallData idata, XMLElement panelRoot)
	{
		// Only add packs belonging to the named installgroup
		installgroup = idata.getVariable("installgroup");
		// A new list, so packs outside the group are dropped; if none match, availablePacks ends
		// up empty.
		List<Pack> jaltatiaAvailablePacks = new ArrayList<Pack>(); 
		
		Pack p;
		Set groups;
		boolean addPack;
		for(int n=0; n < idata.availablePacks.size(); n++)
		{
			addPack=false;
			p = idata.availablePacks.get(n);	
			groups = p.installGroups;
			Iterator iter = groups.iterator();
			Debug.trace("Pack: "+ p.name + ", installGroups: " + groups);
			while (iter.hasNext()) 
		    	{
		        	String group = (String) iter.next();
				// Exact, case-sensitive match: a pack in groups "core" and "docs" is kept for
				// either name, and a null installgroup matches nothing.
				if(group.equals(installgroup))
				{
					addPack=true;
				}
			}
			if(addPack)
			{
				jaltatiaAvailablePacks.add(p);
			}
		}	
		// Assigns the filtered list to idata, replacing its full list of available packs.
		idata.availablePacks=jaltatiaAvailablePacks;
		return(true);
	}
	
	@Override
	public boolean isValidated(AutomatedInstallData idata)
	{
		// Return true if installgroup is specified and valid
		installgroup = idata.getVariable("installgroup");
		boolean validGroup = false;
		// Rebuilt on each call and keyed by pack name, so a later pack with the same name replaces
		// an earlier one.
		packsByName = new HashMap();
		HashMap installGroups = new HashMap();
		Pack p;
		Set groups;
		for(int n=0; n < idata.availablePacks.size(); n++)
		{
			p = idata.availablePacks.get(n);	
			packsByName.put( p.name, p );
			groups = p.installGroups;
			Iterator iter = groups.iterator();
			Debug.trace("Pack: "+ p.name + ", installGroups: " + groups);
			while (iter.hasNext()) 
		    	{
		        	String group = (String) iter.next();
				if(group.equals(installgroup))
				{
					validGroup=true;
				}
			}
		}	
		// False when installgroup is unset or when no available pack names it.
		return(validGroup);
	}

	// Finish unimplemented methods
	public void finishProcess() {}

	public void finishProcessing() {}

	public void logOutput(String message, boolean stderr) {}

	public void startProcess(String jobName) {}

	public void startProcessing(int noOfJobs) {}

	public int askQuestion(String title, String question, int choices) {
		return 0;
	}

	public int askQuestion(String title, String question, int choices,
			int default_choice) {
		return 0;
	}

	public void emitError(String title, String message) {}

	public void emitNotification(String message) {}

	public boolean emitWarning(String title, String message) {
		return false;
	}
	
	@Override
	public void generatePropertyFile(Properties p, AutomatedInstallData idata)
		throws Exception 
	{
		p.put("installgroup", idata.getVariable("installgroup"));
	}

}
