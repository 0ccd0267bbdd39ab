/*
 * Console form of the initializer step. An interactive run prints the panel headline and builds a
 * fresh helper. The helper fills the install path and configuration variables, locates the kernel
 * and X11 directories, hides packs the rules forbid and syncs USB preselection; the run then
 * returns true. The properties-driven run does nothing. The installation record is delegated to
 * the automation helper.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.handler.Prompt;
import com.izforge.izpack.installer.console.AbstractConsolePanel;
import com.izforge.izpack.installer.console.ConsolePanel;
import com.izforge.izpack.installer.panel.PanelView;
import com.izforge.izpack.util.Console;

import java.util.Properties;

public class CLSInitializerConsolePanel extends AbstractConsolePanel implements
		ConsolePanel {

	private final InstallData installData;

	public CLSInitializerConsolePanel(
			PanelView<ConsolePanel> panel,
			InstallData installData,
			Prompt prompt
	) {
		super(panel);
		this.installData = installData;
	}

	public boolean run(InstallData installData, Properties properties) {
		return true;
	}

	public boolean run(InstallData installData, Console console) {
		printHeadLine(installData, console);
		CLSInitializerPanelHelper helper =
			new CLSInitializerPanelHelper(installData);
        helper.updateInstallPathByInstallationInfo();
        helper.updateCalroliaVariablesByConfigurationFile();
        helper.initKernelBuildDir();
        helper.initLibX11Dir();
        // Pack rules are checked against the variables as they stand, so hiding comes after every
        // variable above has been set.
        helper.hideUnavailablePacks();
        helper.updatePreselectPacks();
        return true;
	}

    @Override
    public void createInstallationRecord(IXMLElement panelRoot) {
        new CLSInitializerPanelAutomationHelper().createInstallationRecord(installData, panelRoot);
    }
}
