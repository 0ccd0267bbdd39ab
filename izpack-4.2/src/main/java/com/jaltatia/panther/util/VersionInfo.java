/*
 * Reads the manifest of the jar that holds this class and logs its Implementation-Version and
 * Implementation-Title main attributes. It also stores the version in the installer variable
 * jaltatia.install.frmwk.version. It returns false when any step throws, for instance when the
 * class is not loaded from a jar, and true otherwise.
 */
package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.jar.Manifest;

/**
 * The VersionInfo utility class is here for printing out the MANIFEST created in the Build.
 *
 */
public class VersionInfo
{
    private static final String CLASS_NAME = VersionInfo.class.getName();

    public static boolean printVersion()
    {
        String classContainer;
        try
        {
            classContainer = VersionInfo.class.getProtectionDomain().getCodeSource().getLocation().toString();
            // For a code location such as file:/opt/inst.jar this gives
            // jar:file:/opt/inst.jar!/META-INF/MANIFEST.MF.
            URL manifestUrl = new URL("jar:" + classContainer + "!/META-INF/MANIFEST.MF");
            if (manifestUrl == null)
                return false;
            AutomatedInstallData idata = AutomatedInstallData.getInstance();
            Manifest manifestfile;
            try (InputStream manifestStream = manifestUrl.openStream()) {
                manifestfile = new Manifest(manifestStream);
            }
            Map manifestmap = manifestfile.getMainAttributes();
            for(Object key : manifestmap.keySet()) {
                if(key != null) {
                    // Keys are compared by their string form; the title is only logged, while the
                    // version is also stored.
                    if("Implementation-Version".equals(key.toString())) {
                        Debug.log(key + ":" + manifestmap.get(key));
                        idata.setVariable("jaltatia.install.frmwk.version", manifestmap.get(key).toString());
                     }
                  else if("Implementation-Title".equals(key.toString())) {
                        Debug.log(key + ":" + manifestmap.get(key));
                     }
                }
            }
        } catch (Exception e) {
            Debug.error(e);
            return false;
        }

        return true;
    }
}
