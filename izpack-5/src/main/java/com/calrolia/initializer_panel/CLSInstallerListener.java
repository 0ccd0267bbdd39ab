/*
 * Hooks into IzPack pack installation to stop running services before their files are replaced and
 * to restart the agent afterwards. beforePack picks the preparation step by the pack's language
 * id, ignoring case. The agent step sets installingAgent, which afterPacks reads to decide whether
 * to start the agent once all packs are done. Failures to stop or start are logged and do not
 * abort the install.
 */
package com.calrolia.initializer_panel;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.event.ProgressListener;
import com.izforge.izpack.api.exception.IzPackException;
import com.izforge.izpack.api.handler.Prompt;
import com.izforge.izpack.event.AbstractProgressInstallerListener;
import com.calrolia.installer.CLSInstallUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class CLSInstallerListener extends AbstractProgressInstallerListener {

    public final static File USB_SERVICE_FILE = new File("/etc/init.d/lsusbd");
    public final static File USB_SYSTEMD_FILE = new File("/etc/systemd/system/lsusbd.service");

    /**
     * Set only by prepareAgentInstallation and never reset, so it carries from beforePack to
     * afterPacks within one run.
     */
    protected boolean installingAgent = false;

    private static final Logger logger = Logger.getLogger(CLSInstallerListener.class.getName());

    public CLSInstallerListener(InstallData installData) {
        super(installData);
    }
    public void beforePack(Pack pack) {
        if(pack.getLangPackId().equalsIgnoreCase("CalroliaAgentJava"))
        {
            prepareAgentInstallation();
        }
        else if(pack.getLangPackId().equalsIgnoreCase("USB"))
        {
            prepareUSBInstallation();
        }

    }

    public void afterPacks(List<Pack> packs, ProgressListener handler) {
        if (installingAgent) {
            try {
                CLSInstallUtils.startAgent();
            }
            catch (IOException e) {
                logger.info("Calrolia Setup: Unable to start Calrolia Agent. " + e.getMessage());
            }
        }
    }


    private void prepareAgentInstallation()
    {
        // Set before stopping, so the agent is still started after the packs even if the stop
        // fails.
        installingAgent = true;
        CLSInstallUtils.CommandResult result = CLSInstallUtils.stopAgent();
        if (!result.success()){
            logger.info("Leosteam Setup: Unable to stop Calrolia Agent, result: " + result.getOutput());
        }
    }

    private void prepareUSBInstallation(){
        InstallData installData = getInstallData();
        // Stops the service through the init script when present, otherwise through systemd. exec
        // does not wait for the command, so the two-second sleep gives the service time to stop
        // before its binary is removed.
        if (USB_SERVICE_FILE.exists() || USB_SYSTEMD_FILE.exists()) {
            try {
                if (USB_SERVICE_FILE.exists()){
                    Runtime.getRuntime().exec(new String[]{USB_SERVICE_FILE.getAbsolutePath(), "stop"});
                }
                else
                {
                    Runtime.getRuntime().exec(new String[]{"systemctl", "stop", "lsusbd"});
                }
                Thread.sleep(2000);
            }
            catch (IOException ex) {
                logger.info("Calrolia Setup: Unable to stop USB service, ioexception: " + ex.getMessage());
            }
            catch (InterruptedException e) {
                logger.info("Calrolia Setup: Unable to stop USB service, interrupt: " + e.getMessage());
            }
            // The old daemon binary is deleted only when a service file existed.
            String srvPath = installData.getInstallPath() + "/bin/lsusbsrvd";
            if (new File(srvPath).exists()) {
                try {
                    Runtime.getRuntime().exec(new String[]{"rm", srvPath});
                }
                catch (IOException ignored) {
                }
            }
        }
        try {
            // Unloads the kernel module on every USB install, whether or not a service was found,
            // and ignores exec errors.
            Runtime.getRuntime().exec(new String[]{"/sbin/rmmod", "lsusbd"});
        }
        catch (IOException ignored) {}
    }

    /**
     * Logs the message, then throws a warning-type exception when recoverable and a plain one
     * otherwise.
     */
    private void throwIzPackException(String message, boolean recoverable) throws IzPackException
    {
        logger.info("IzPackException: " + message);
        if (recoverable) {
            throw new IzPackException(message, Prompt.Type.WARNING);
        }
        throw new IzPackException(message);
    }
}
