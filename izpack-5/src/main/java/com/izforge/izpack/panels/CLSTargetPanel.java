/*
 * Behaves exactly as the stock target panel and forwards every constructor argument unchanged;
 * only its class name differs, and IzPack derives the automation and console class names from it.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.gui.log.Log;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.panels.target.TargetPanel;

/**
 * The stock target panel under the name that lets IzPack find {@link CLSTargetPanelAutomation}.
 */
public class CLSTargetPanel extends TargetPanel {
    /**
     * Fixed serial version, since Swing panels are Serializable.
     */
    private static final long serialVersionUID = 1L;

    public CLSTargetPanel(Panel panel, InstallerFrame parent, GUIInstallData installData, Resources resources, Log log) {
        super(panel, parent, installData, resources, log);
    }
}
