package com.izforge.izpack.panels;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.PanelAutomation;

/**
 * see InvisiblePostinstallPanel
 */
public class InvisiblePostinstallPanelAutomationHelper implements PanelAutomation {

    /**
     * Records nothing for this panel
     *
     * @param installData The installation data to make use of.
     */
    public void makeXMLData(AutomatedInstallData installData,
                            IXMLElement panelRoot) {
        // Nothing to do
    }

    /**
     * Run the panel automated
     *
     * @param installData The installation data to make use of.
     */
    public void runAutomated(AutomatedInstallData installData,
                             IXMLElement panelRoot) {
        // Same order as the interactive panel: the config option first, then the uninstaller
        // patch.
        InvisiblePostinstallPanel.addTPNLSOption(installData);
        InvisiblePostinstallPanel.patchUninstaller(installData);
    }

}
