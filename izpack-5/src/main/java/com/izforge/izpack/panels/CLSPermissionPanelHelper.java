/*
 * Answers the two questions the permission panels ask: whether the current pack selection needs
 * root, and whether the installer runs as root. The selection is read on each call, so the answer
 * follows later changes to it. The root answer is read from a static field.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.calrolia.initializer_panel.CLSInstallerConditions;

public class CLSPermissionPanelHelper {
    private final InstallData installData;

    public CLSPermissionPanelHelper(InstallData installData) {
        this.installData = installData;
    }

    /**
     * Root is needed when any selected pack is USB, Desktop or CalroliaAgentJava, ignoring case;
     * an empty selection needs none.
     */
    public boolean isRootRequired() {
        boolean bNeedRoot = false;
        for (Pack pack : installData.getSelectedPacks()) {
            if (pack.getLangPackId().equalsIgnoreCase("USB") || pack.getLangPackId().equalsIgnoreCase("Desktop") ||
                    pack.getLangPackId().equalsIgnoreCase("CalroliaAgentJava")) {
                bNeedRoot = true;
                break;
            }
        }
        return bNeedRoot;
    }

    public boolean isRootUser() {
        return CLSInstallerConditions.IS_ROOT_USER;
    }
}
