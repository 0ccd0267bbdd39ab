/*
 * A GUI step that prepares installer state on its first activation and then steps out of the way.
 * The first activation runs the same helper sequence as the console panel, marks itself validated
 * and skips forward. Later activations alternate between navigating back and skipping forward, so
 * the panel is passed through in either direction. It always reports itself validated and writes
 * its installation record through the automation helper.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanel;

import java.awt.LayoutManager2;

public class CLSInitializerPanel extends IzPanel
{
    private static final long serialVersionUID = 3257848774955905687L;
    /**
     * Set once the helper sequence has run and never cleared here, so the setup happens only on
     * the first activation.
     */
    protected boolean bValidated = false;
    /**
     * Flipped on each activation after setup: when true the frame navigates back, when false it
     * skips forward.
     */
    private boolean bMovePrevious = true;

    public CLSInitializerPanel(Panel panel, InstallerFrame parent,
                               GUIInstallData installData, Resources resources)
    {
        this(panel, parent, installData, null, resources);

    }

    public CLSInitializerPanel(Panel panel, InstallerFrame parent,
                               GUIInstallData installData, LayoutManager2 layoutManager,
                               Resources resources)
    {
        super(panel, parent, installData, layoutManager, resources);
        // The four-argument constructor passes null, so completeLayout is only called when a
        // layout manager was supplied.
        if (layoutManager != null)
        {
            getLayoutHelper().completeLayout();
        }

    }

    @Override
    public void panelActivate()
    {
        if (bValidated)
        {
            if (bMovePrevious)
            {
                super.getInstallerFrame().navigatePrevious();
                bMovePrevious = false;
            }
            else
            {
                this.getInstallerFrame().skipPanel();
                bMovePrevious = true;
            }
            return;
        }
        
        CLSInitializerPanelHelper helper = new CLSInitializerPanelHelper(installData);
        helper.updateInstallPathByInstallationInfo();
        helper.updateCalroliaVariablesByConfigurationFile();
        helper.initKernelBuildDir();
        helper.initLibX11Dir();
        helper.hideUnavailablePacks();
        helper.updatePreselectPacks();
        bValidated = true;
        // Skipping right after setup means the panel is never shown on the way forward.
        this.getInstallerFrame().skipPanel();
    }

    @Override
    public boolean isValidated()
    {
        return true;
    }

    @Override
    public String getSummaryCaption()
    {
        return "Installation Details";
    }

    @Override
    public String getSummaryBody()
    {
        return "";
    }

    @Override
    public void createInstallationRecord(IXMLElement panelRoot) {
        new CLSInitializerPanelAutomationHelper()
            .createInstallationRecord(installData, panelRoot);
    }

}
