package com.izforge.izpack.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.panels.target.TargetPanelAutomation;

/**
 *  Target panel automation that only applies a non-empty recorded install path.
 *
 */
public class CLSTargetPanelAutomation extends TargetPanelAutomation {
    @Override
    public void runAutomated(InstallData installData, IXMLElement panelRoot)
    {
        // A missing or empty installpath element leaves the current install path as it is, rather
        // than passing an empty one to the base class.
        IXMLElement ipath = panelRoot.getFirstChildNamed("installpath");
        String path = "";
        if (ipath != null)
        {
            path = ipath.getContent();
        }
        // If we have a valid install path
        if(path != null && !path.isEmpty()) {
            super.runAutomated(installData, panelRoot);
        }
    }
}
