/*
 * A GUI step that checks whether the selected packs need root. On a fresh activation, if root is
 * needed and the user is not root, it navigates back and shows an error. Otherwise it marks itself
 * validated and moves forward. The next activation after a passed check navigates back and clears
 * that state, so the following arrival runs the check again. The summary reports the root
 * requirement together with the kernel and X11 paths.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanel;

import java.awt.LayoutManager2;

public class CLSPermissionPanel extends IzPanel {
    private static final long serialVersionUID = 3257848774955905687L;
    /**
     * True once the check has passed; cleared on the way back so a changed selection is checked
     * again.
     */
    protected boolean bValidated = false;
    /**
     * Read on re-entry after a passed check: true skips forward, false goes back and resets; a
     * passed check stores false.
     */
    protected boolean bForward = true;

    public CLSPermissionPanel(Panel panel, InstallerFrame parent,
                              GUIInstallData installData, Resources resources) {
        this(panel, parent, installData, null, resources);

    }

    public CLSPermissionPanel(Panel panel, InstallerFrame parent,
                              GUIInstallData installData, LayoutManager2 layoutManager,
                              Resources resources) {

        super(panel, parent, installData, layoutManager, resources);
        if (layoutManager != null) {
            getLayoutHelper().completeLayout();
        }
    }

    @Override
    public void panelActivate() {

        if (bValidated) {
            if (bForward) {
                bForward = false;
                this.getInstallerFrame().skipPanel();
            } else {
                bValidated = false;
                bForward = true;
                this.getInstallerFrame().navigatePrevious();
            }
            return;
        }
        CLSPermissionPanelHelper helper = new CLSPermissionPanelHelper(installData);
        if (helper.isRootRequired() && !helper.isRootUser()) {
            this.getInstallerFrame().navigatePrevious();
            // Since the count subtracts one, three selected packs give 2 and the plural, while two
            // selected give 1 and the singular.
            emitError("Root Permission Required", "You must re-run the installer as a root user in order to install the selected " + ((getAdditionalPackageCount() > 1) ? "packages." : "package."));
            return;
        }
        bValidated = true;
        bForward = false;
        this.getInstallerFrame().navigateNext();
    }

    private int getAdditionalPackageCount() {
        return installData.getSelectedPacks().size() - 1;
    }

    @Override
    public boolean isValidated() {
        return true;
    }

    @Override
    public String getSummaryCaption() {
        return "Installation Details";
    }

    @Override
    public String getSummaryBody() {
        String out = "";
        // The body is empty when no root is needed; otherwise lines are joined with <br>, and the
        // kernel and x11 lines appear only for non-empty variables.
        if (new CLSPermissionPanelHelper(installData).isRootRequired()) {
            out = "Root permission required to install";
            String kernelPath = installData.getVariable("KERNEL_BUILD_DIR");
            if (kernelPath != null && !kernelPath.isEmpty()) {
                out += "<br>kernel: " + kernelPath;
            }
            String x11Path = installData.getVariable("LIB_X11_DIR");
            if (x11Path != null && !x11Path.isEmpty()) {
                out += "<br>x11: " + x11Path;
            }
        }
        return out;
    }
}
