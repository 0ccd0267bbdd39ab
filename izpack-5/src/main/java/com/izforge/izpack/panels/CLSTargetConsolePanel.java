/*
 * IzPack looks up a console panel by the panel's class name plus ConsolePanel, so this class lets
 * CLSTargetPanel run in console installs; it only forwards its arguments to the stock target
 * console panel.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.handler.Prompt;
import com.izforge.izpack.installer.console.ConsolePanel;
import com.izforge.izpack.installer.panel.PanelView;
import com.izforge.izpack.panels.target.TargetConsolePanel;

/**
 * The stock target console panel, for {@link CLSTargetPanel} in console installs.
 */
public class CLSTargetConsolePanel extends TargetConsolePanel {

    public CLSTargetConsolePanel(PanelView<ConsolePanel> panel, InstallData installData, Prompt prompt) {
        super(panel, installData, prompt);
    }
}
