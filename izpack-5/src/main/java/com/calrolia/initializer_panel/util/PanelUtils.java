/*
 * Static helpers for installer panels: a case-insensitive search for a pack among the selected
 * packs, and file-system checks that recognise kernel and X11 library directories.
 */
package com.calrolia.initializer_panel.util;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;

import java.io.File;
import java.io.FilenameFilter;

    public class PanelUtils {
    public static boolean isPackSelected( InstallData installData, String langPackId){
        for (Pack selectedPack: installData.getSelectedPacks()){
            if (selectedPack.getLangPackId().equalsIgnoreCase(langPackId))
                return true;
        }
       return false;
    }

    public static boolean isKernelDirectory(File baseDir)
    {
        File moduleSymversFile = new File(baseDir, "Module.symvers");
        return moduleSymversFile.exists();
    }

    public static boolean isX11Directory(File baseDir)
    {
        FilenameFilter libX11Filter =  new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // Prefix matching accepts versioned names such as libX11.so.6 as well as the bare
                // libX11.so.
                return name.startsWith("libX11.so");
            }
        };

        FilenameFilter libXssFilter =  new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith("libXss.so");
            }
        };

        // File.list returns null when baseDir is not a readable directory, so null counts as
        // missing, and both libraries must be found.
        String[] libX11Content = baseDir.list(libX11Filter);
        String[] libXssContent = baseDir.list(libXssFilter);

        return (libX11Content != null) && (libX11Content.length > 0)
                && (libXssContent != null) && (libXssContent.length > 0);
    }
}
