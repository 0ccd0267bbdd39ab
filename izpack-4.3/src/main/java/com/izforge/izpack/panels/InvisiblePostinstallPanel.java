/*
 * Runs two post-install steps without showing the panel. It appends a tpnls entry to
 * configuration/config.ini under the install path when the network-client flag is true and a host
 * name is set. It also writes a langpack.properties entry holding selected localized uninstaller
 * messages into the uninstaller jar stream. panelActivate runs both steps in that order and then
 * asks the frame to skip the panel; both steps are static, so they can also run without a panel
 * instance.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;

import java.awt.LayoutManager2;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This panel knows how to perform some operations after install without user
 * interaction
 */
public class InvisiblePostinstallPanel extends IzPanel {

    private static final long serialVersionUID = 3257854774955905587L;

    public InvisiblePostinstallPanel(InstallerFrame parent,
            InstallData installData) {
        // Delegates to the layout-taking constructor with a fresh IzPanelLayout.
        this(parent, installData, new IzPanelLayout());
    }

    public InvisiblePostinstallPanel(InstallerFrame parent,
            InstallData installData, LayoutManager2 layout) {
        super(parent, installData, layout);
    }

    /*
     * Override method to automatically switch to next panel
     *
     * @see com.izforge.izpack.installer.IzPanel#panelActivate()
     */
    public void panelActivate() {
        // patchUninstaller catches every Exception itself, so only an unchecked failure here could
        // keep skipPanel from being reached.
        addTPNLSOption(idata);

        patchUninstaller(idata);

        // Skip this panel
        parent.skipPanel();
    }

    static void addTPNLSOption(AutomatedInstallData idata) {
        // parseBoolean yields false for null or any text other than "true" (ignoring case), so a
        // missing variable leaves the file untouched.
        boolean tpClient = Boolean.parseBoolean(idata.getVariable("tp.networkclient"));
        String tplsHost = idata.getVariable("tls.host.name");
        if (tpClient && (tplsHost != null) && !tplsHost.isEmpty()) {
            // For an INSTALL_PATH of /opt/app this resolves to /opt/app/configuration/config.ini.
            File tpConfig = new File(new File(idata.getVariable("INSTALL_PATH"), "configuration"), "config.ini");
            if (tpConfig.exists() && tpConfig.canWrite()) {
                FileReader reader = null;
                FileWriter writer = null;
                try {

                    reader = new FileReader(tpConfig);
                    // Sizes the buffer from the file length in bytes, which is at least the char
                    // count; reads until the end of the file and keeps only the chars read.
                    char[] buf = new char[(int) tpConfig.length()];
                    int len = 0;
                    // Stops when the buffer is full or read returns -1 at end of file; len ends as
                    // the count of chars actually read.
                    for (int n; len < buf.length && (n = reader.read(buf, len, buf.length - len)) > 0; len += n);
                    String config = new String(buf, 0, len);
                    // Drop any previous tpnls entry and everything after it
                    if (config.contains("tpnls"))
                        config = config.substring(0, config.indexOf("tpnls"));
                    // Opening with append false truncates the file, so this must come after the
                    // read; e.g. "a=1\r\ntpnls=old\r\nb=2" is rewritten as "a=1\r\n" plus the new
                    // entry.
                    writer = new FileWriter(tpConfig, false);
                    writer.write(config);
                    // The leading line break keeps the entry off the last existing line.
                    writer.write("\r\n" + "tpnls=" + tplsHost);
                } catch (IOException e) {
                    // Ignored: the option is simply not written
                } finally {
                    // Each stream is closed in its own try so a failure closing the reader still
                    // lets the writer close.
                    if (reader != null)
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    if (writer != null)
                        try {
                            writer.close();
                        } catch (IOException e) {
                        }
                }
            }
        }
    }

    static void patchUninstaller(AutomatedInstallData idata) {
        ZipOutputStream out = null;
        try {
            // When no uninstaller jar stream is set, nothing is written.
            out = idata.uninstallOutJar;
            if (out != null) {
                // The entry must be open before store so the properties bytes land inside it.
                out.putNextEntry(new ZipEntry("langpack.properties"));
                final Properties messageProperties = new Properties();
                final String[] messageKeys = {
                        "uninstaller.prompt",
                        "uninstaller.button.try_again",
                        "button.text.cancel",
                        "uninstaller.tp.launched",
                        "uninstaller.files_not_deleted",
                        "uninstaller.inst_folder_not_deleted",
                };
                for (String key : messageKeys) {
                    messageProperties.setProperty(key, idata.langpack.getString(key));
                }
                // store flushes but leaves the jar stream open, so further entries can follow.
                messageProperties.store(out, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // Closes only the current entry, not the jar stream itself.
                    out.closeEntry();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
