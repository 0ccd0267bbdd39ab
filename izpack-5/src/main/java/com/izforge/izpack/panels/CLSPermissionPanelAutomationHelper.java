/*
 * Unattended form of the root check. Replay throws an IzPackException when a selected pack needs
 * root and the user is not root, and otherwise does nothing. Recording writes nothing and options
 * are ignored, so the result depends only on the packs selected at replay time.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Overrides;
import com.izforge.izpack.api.exception.IzPackException;
import com.izforge.izpack.installer.automation.PanelAutomation;

public class CLSPermissionPanelAutomationHelper implements PanelAutomation {
	@Override
	public void createInstallationRecord(InstallData installData,
			IXMLElement panelRoot) {

	}

	@Override
	public void processOptions(InstallData installData, Overrides overrides) {

	}

	@Override
	public void runAutomated(InstallData installData, IXMLElement panelRoot) {
		CLSPermissionPanelHelper helper =
			new CLSPermissionPanelHelper(installData);
		if (helper.isRootRequired() && !helper.isRootUser()) {
			throw new IzPackException("Root Permission Required, You must re-run the installer as a root user in order to install the selected packages.");
		}
	}

}
