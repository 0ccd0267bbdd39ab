/*
 * Turns the comma-separated pack ids in the packs variable into idata.selectedPacks, using the
 * inventory of installed packs, and writes the selection back as the same kind of list. For each
 * id it walks the installed packs, taking the rollback version when Uninstall is rollback and
 * otherwise the last installed version. It selects the first pack that has that id and a version.
 * Ids with no such pack are skipped.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Pack;
import com.jaltatia.panther.inventory.beans.Version;
import com.izforge.izpack.installer.AutomatedInstallData;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.n3.nanoxml.XMLElement;

public class AvJaltatiaInventoryPanelAutomationHelper extends JaltatiaPanelAutomation 
{

	@Override
	public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot) 
	{
		setVariables(installData);
		return true;
	}

	@Override
	public void setVariables(AutomatedInstallData installData) 
	{
		String packsList = installData.getVariable("packs");
		boolean rollback = ("rollback".equals(installData
				.getVariable("Uninstall"))) ? true : false;
		String packId = null;

		IInventoryUtil inventoryUtil = InventoryUtil.getInventory();

		// When packs is unset, selectedPacks stays as it was; otherwise it is cleared first, even
		// if no id matches.
		if (packsList != null) 
		{
			StringTokenizer parser = new StringTokenizer(packsList, ",");
			installData.selectedPacks.clear();
			while (parser.hasMoreTokens()) 
			{
				Iterator<Pack> packIterator = inventoryUtil.getInstalledPacks()
						.iterator();
				boolean found = false;
				Version version = null;
				// Tokens are trimmed, so "a, b" gives a and b; the tokenizer also skips empty
				// tokens between commas.
				packId = parser.nextToken().trim();

				while (found == false && packIterator.hasNext()) 
				{
					Pack pack = packIterator.next();
					if (rollback) 
					{
						version = inventoryUtil.getRollbackVersion(pack.getId());
					}
					else 
					{
						version = inventoryUtil.getLastInstalledVersion(pack.getId(), true);
					}
					if (version != null) 
					{
						com.izforge.izpack.Pack p = new com.jaltatia.panther.installer.Pack(pack.getName(),
								pack.getId(), version.toString(), "", null, null, true, true, false, "", true);
						if (pack.getId().equals(packId)) 
						{
							installData.selectedPacks.add(p);
							found = true;
						}
					}
				}
			}
		}
	}

	@Override
	public void generatePropertyFile(Properties p, AutomatedInstallData idata)
			 throws Exception
	{
		StringBuffer packsList = new StringBuffer();
		
		List<com.izforge.izpack.Pack> packs = idata.selectedPacks;
		for(com.izforge.izpack.Pack pack: packs)
		{
			packsList.append(pack.id).append(',');
		}
		if(packsList.length()>=1)
		{
			// Drops the trailing comma: ids a and b give "a,b", and no selection gives an empty
			// string.
			packsList.deleteCharAt(packsList.length()-1);
		}
		p.put("packs", packsList.toString());
		
	}
	
}
