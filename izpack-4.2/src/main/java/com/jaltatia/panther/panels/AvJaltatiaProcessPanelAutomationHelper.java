/*
 * Runs a new JaltatiaProcessPanelAutomationHelper with the same install data and panel element,
 * then always reports success whatever that helper's runAutomated returned.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.JaltatiaProcessPanelAutomationHelper;

import net.n3.nanoxml.XMLElement;

public class AvJaltatiaProcessPanelAutomationHelper extends JaltatiaPanelAutomation
{
    @Override
    public boolean runAutomated(AutomatedInstallData idata, XMLElement panelRoot)
    {
        JaltatiaProcessPanelAutomationHelper automationHelper = new JaltatiaProcessPanelAutomationHelper();
        automationHelper.runAutomated(idata, panelRoot);
        return true;
    }
}
