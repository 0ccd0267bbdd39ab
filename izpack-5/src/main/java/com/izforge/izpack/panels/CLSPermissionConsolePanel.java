/*
 * Console form of the root check. After printing the headline it asks a helper whether any
 * selected pack needs root. When one does and the user is not root, it throws an IzPackException
 * rather than returning false. The properties run always returns true. The installation record
 * goes to the permission automation helper, whose record method writes nothing.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.exception.IzPackException;
import com.izforge.izpack.api.handler.Prompt;
import com.izforge.izpack.installer.console.AbstractConsolePanel;
import com.izforge.izpack.installer.console.ConsolePanel;
import com.izforge.izpack.installer.panel.PanelView;
import com.izforge.izpack.util.Console;

import java.util.Properties;

public class CLSPermissionConsolePanel extends AbstractConsolePanel implements
        ConsolePanel {

    private final InstallData installData;

    public CLSPermissionConsolePanel(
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
        CLSPermissionPanelHelper helper =
                new CLSPermissionPanelHelper(installData);
        // The check reads the packs selected at the moment this panel runs, so it must come after
        // pack selection to see the user's choice.
        if (helper.isRootRequired() && !helper.isRootUser()) {
            throw new IzPackException("Root Permission Required, You must re-run the installer as a root user in order to install the selected packages.");
        }
        return true;
    }

    @Override
    public void createInstallationRecord(IXMLElement panelRoot) {
        new CLSPermissionPanelAutomationHelper().createInstallationRecord(installData, panelRoot);
    }
}
