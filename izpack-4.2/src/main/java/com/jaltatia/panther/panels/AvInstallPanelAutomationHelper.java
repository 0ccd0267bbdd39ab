package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.InstallPanelAutomationHelper;

import java.util.Properties;

import net.n3.nanoxml.XMLElement;

public class AvInstallPanelAutomationHelper extends JaltatiaPanelAutomation 
{
	
	@Override
	public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot)
	{
		InstallPanelAutomationHelper automationHelper = new InstallPanelAutomationHelper();
		// The stage is set before delegating so the install stage is "install" while files are
		// installed.
		JaltatiaInstaller.panther.setInstallStage("install");
		// false when the unpacker failed (e.g. a post-install executable with failure="abort")
		return automationHelper.runAutomated(installData, panelRoot);
	}
	
	@Override
	public void generatePropertyFile(Properties p, AutomatedInstallData idata)
		throws Exception 
	{
		// A comment line: the response file handlers' JaltatiaProperties writes a key with a null
		// value as it stands.
		p.put("# Language selection code", null);
		p.put("localeISO3", idata.localeISO3);
	}

}
