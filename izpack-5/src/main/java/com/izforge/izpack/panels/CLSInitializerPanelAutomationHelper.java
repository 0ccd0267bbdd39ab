package com.izforge.izpack.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.adaptator.impl.XMLElementImpl;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Overrides;
import com.izforge.izpack.installer.automation.PanelAutomation;

public class CLSInitializerPanelAutomationHelper implements PanelAutomation {
	@Override
	public void createInstallationRecord(InstallData installData,
			IXMLElement panelRoot) {
        IXMLElement comment = new XMLElementImpl("comment", panelRoot);
        comment.setContent("auto-generated");
        // Removing the earlier comment first keeps a single comment child even when the record is
        // written more than once.
        IXMLElement prev = panelRoot.getFirstChildNamed("comment");
        if (prev != null) {
            panelRoot.removeChild(prev);
        }
        panelRoot.addChild(comment);

	}

	@Override
	public void processOptions(InstallData installData, Overrides overrides) {

	}

	@Override
	public void runAutomated(InstallData installData, IXMLElement panelRoot) {
        if(panelRoot.getFirstChildNamed("comment") != null) return;
		CLSInitializerPanelHelper helper =
			new CLSInitializerPanelHelper(installData);
		helper.updateInstallPathByInstallationInfo();
		helper.updateCalroliaVariablesByConfigurationFile();
		helper.removeNotNeededPacks();
	}

}
