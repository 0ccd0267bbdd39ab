/*
 * Decides whether the installer runs as root by running the id command and checking for a numeric
 * user id of 0. On Solaris it parses the uid from id -a output, and on other Unix systems it reads
 * id -u. Any other system, missing output or unparsable id counts as not root.
 */
package com.calrolia.initializer_panel;

import com.izforge.izpack.util.FileExecutor;
import com.calrolia.installer.CLSOperatingSystem;

public class CLSInstallerConditions {
    /**
     * Computed once when the class loads, so any later change in privileges is not seen.
     */
    public static final boolean  IS_ROOT_USER= hasRootPrivileges();

    public static boolean hasRootPrivileges(){
        if (CLSOperatingSystem.getOS().isSolaris())
        {
            String output= FileExecutor.getExecOutput(new String[] { "id", "-a" });
            if (output == null) {
                return false;
            }
            int uidStart = output.indexOf("uid=");
            if (uidStart < 0) {
                return false;
            }
            // numeric uid sits between "uid=" and the following '('
            String strUID = output.substring(uidStart + 4, output.indexOf('(', uidStart));
            try
            {
                return Integer.parseInt(strUID) == 0;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        if (CLSOperatingSystem.getOS().isUnix()){
            String output = FileExecutor.getExecOutput(new String[] { "id", "-u" });
            if (output == null) {
                return false;
            }
            try
            {
                return Integer.parseInt(output.trim()) == 0;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        else {
            return false;
        }
    }

}
