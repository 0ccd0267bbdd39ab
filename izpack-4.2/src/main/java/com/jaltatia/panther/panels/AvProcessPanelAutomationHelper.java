/*
 * Delegates automated process panel handling to IzPack's ProcessPanelAutomationHelper, creating a
 * new helper for each run.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.ProcessPanelAutomationHelper;

import net.n3.nanoxml.XMLElement;

/**
 * The process panel automation helper class.
 */
public class AvProcessPanelAutomationHelper extends JaltatiaPanelAutomation {

	@Override
	public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot) {
		ProcessPanelAutomationHelper automationHelper = new ProcessPanelAutomationHelper();
		automationHelper.runAutomated(installData, panelRoot);
		// Returns true whatever the delegate's run produced.
		return true;
	}

}
