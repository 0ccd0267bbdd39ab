/*
 * Collects the state the initializer panels push into the installer. On construction it decides
 * from PRODUCT_ID whether the product is the agent, looks up the product's installation info, and
 * loads the matching configuration file once into Properties. The public methods then copy the
 * install path, broker, port, SSO and log settings, and the kernel and X11 paths into installer
 * variables. They also change which packs are hidden, preselected, selected or available. All of
 * them work on the shared installData. The config read at construction is reused, so a later
 * change to the file is only seen by a new helper.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.util.FileExecutor;
import com.calrolia.initializer_panel.CLSInstallerListener;
import com.calrolia.initializer_panel.util.PanelUtils;
import com.calrolia.installer.CLSInstallUtils;
import com.calrolia.installer.CLSInstallerDefines;
import com.calrolia.installer.CLSOperatingSystem;
import com.calrolia.installer.CLSProductCatalog;
import com.calrolia.installer.ILSInstallationInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class CLSInitializerPanelHelper {
    private final InstallData installData;
    private final ILSInstallationInfo installationInfo;
    /**
     * True only when PRODUCT_ID equals CalroliaAgent ignoring case; it picks the config file name
     * and gates the X11 lookup.
     */
    private boolean isLSA = false;
    /**
     * Empty when no file is found or reading fails, so every lookup below falls back to its
     * default.
     */
    private final Properties config;

    private static final Logger logger = Logger.getLogger(CLSInitializerPanel.class.getName());

    public CLSInitializerPanelHelper(InstallData installData) {
        this.installData = installData;
        String productID = installData.getVariable("PRODUCT_ID");
        // A missing PRODUCT_ID becomes empty so the equalsIgnoreCase call below cannot throw.
        if (productID == null) {
            productID = "";
        }
        isLSA = productID.equalsIgnoreCase("CalroliaAgent");
        // Must be assigned before the config load, which takes its directory from this info.
        installationInfo = CLSProductCatalog.getInstallInfo(productID);

        String configFileName = isLSA ? "leostreamagent.conf" : "lc.conf";
        config = loadPropertiesFromConfigurationFile(configFileName);
    }

    public void updateInstallPathByInstallationInfo() {
        if (installData == null || installationInfo == null) {
            return;
        }

        String installPath = installationInfo.getInstallPath();

        // An install path that is still the literal placeholder is ignored, leaving the
        // installer's own path in place.
        if (installationInfo != null && !installPath.equals("${INSTALL_PATH}")) {
            installData.setVariable("CURRENT_INSTALL_PATH", installPath);
            installData.setInstallPath(installPath);
            logger.fine("CLSInitializerPanelHelper: set INSTALL_PATH to '" + installPath + "'");
        }
    }

    public void updateCalroliaVariablesByConfigurationFile() {
        if (installData == null) {
            return;
        }

        // Each setting tries its primary key, then an alternate key, then a default; for example a
        // file holding only connection_broker_address=host gives BROKER_ADDRESS the value host.
        String currentBroker = config.getProperty("broker_address", config.getProperty("connection_broker_address", ""));
        installData.setVariable("BROKER_ADDRESS", currentBroker);

        String currentAutoDetect = config.getProperty("broker_auto_discovery", config.getProperty("connection_broker_auto_discovery", "true"));
        // Only true, yes or 1, in any case, count as enabled; any other text, such as on, stores
        // false.
        boolean bDiscoveryEnabled = currentAutoDetect.equalsIgnoreCase("true") || currentAutoDetect.equalsIgnoreCase("yes") || currentAutoDetect.equalsIgnoreCase("1");
        installData.setVariable("BROKER_AUTO_DETECT_ENABLED", (bDiscoveryEnabled ? "true" : "false"));

        // Port 8080 is used when neither key is present; the value is copied as text without
        // parsing.
        String currentAgentPort = config.getProperty("agent_port", config.getProperty("AgentServerPort", "8080"));
        installData.setVariable("AGENT_PORT", currentAgentPort);

        String enableSSO = config.getProperty("enable_sso", "false");
        boolean SsoEnabled = enableSSO.equalsIgnoreCase("true") || enableSSO.equalsIgnoreCase("yes") || enableSSO.equalsIgnoreCase("1");
        installData.setVariable("ENABLE_SSO", (SsoEnabled ? "true" : "false"));

        // Values are lower-cased, so Auto in the file is stored as auto.
        String SsoDesktop = config.getProperty("sso_desktop", "auto").toLowerCase();
        installData.setVariable("SSO_DESKTOP", SsoDesktop);

        String timeZone = config.getProperty("log_time_zone", "system").toLowerCase();
        installData.setVariable("LOG_TIME_ZONE", timeZone);
    }

    public void initKernelBuildDir() {
        // KERNEL_BUILD_DIR is always set by this method, to an empty string when no kernel tree is
        // found.
        File kernelDir = findKernelDirectory();
        String kernelPath = "";

        if (kernelDir != null) {
            try {
                // The canonical path resolves links such as the modules build entry; if that fails
                // the absolute path is used instead.
                kernelPath = kernelDir.getCanonicalPath();
            } catch (IOException e) {
                kernelPath = kernelDir.getAbsolutePath();
            }
        }

        installData.setVariable("KERNEL_BUILD_DIR", kernelPath);
    }

    public void initLibX11Dir() {
        // LIB_X11_DIR is left untouched unless the product is the agent.
        if (!isLSA || installData == null) {
            return;
        }

        File x11Dir = findX11Directory();
        String x11Path = "";

        // On Linux with an executable apt-get, a failed search installs libxss1 and searches once
        // more; a failed install leaves x11Dir null.
        if (x11Dir == null) {
            if (CLSOperatingSystem.getOS().isLinux()) {
                File aptGet = new File("/usr/bin/apt-get");
                if (aptGet.exists() && aptGet.canExecute()) {
                    CLSInstallUtils.CommandResult result = CLSInstallUtils.executeCommand(aptGet.getAbsolutePath(), "install", "libxss1");
                    if (result.success()) {
                        x11Dir = findX11Directory();
                    }
                }
            }
        }

        if (x11Dir != null) {
            try {
                x11Path = x11Dir.getCanonicalPath();
            } catch (IOException e) {
                x11Path = x11Dir.getAbsolutePath();
            }
        }

        // Stored as empty when nothing is found, even after the install attempt.
        installData.setVariable("LIB_X11_DIR", x11Path);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
	public void hideUnavailablePacks() {
        // Packs are only ever hidden here, never unhidden, so a pack hidden earlier stays hidden.
        for (Pack pack : installData.getAllPacks()) {
            if (!installData.getRules().canInstallPack(pack.getName(), installData.getVariables())) {
                pack.setHidden(true);
            }
        }
    }

    public void updatePreselectPacks() {
        for (Pack pack : installData.getAllPacks()) {
            // Only packs whose langpack id is USB are touched; their preselection follows whether
            // the USB service file exists.
            if (pack.getLangPackId().equalsIgnoreCase("USB")) {
                pack.setPreselected(CLSInstallerListener.USB_SERVICE_FILE.exists());
                // The packs panels start from the selected packs, so the selection follows.
                installData.getSelectedPacks().remove(pack);
                // Removing first and adding back only when preselected avoids a duplicate entry
                // and drops the pack when the file is absent.
                if (pack.isPreselected()) {
                    installData.getSelectedPacks().add(pack);
                }
            }
        }
    }

    /**
     * Used in unattended runs: USB is always removed; Desktop only when CalroliaDesktop.jar is
     * missing from the install path; SSO only when ENABLE_SSO is present and not "true".
     */
    public void removeNotNeededPacks() {
        removePackByLangPackId("USB");
        // A null install path counts as the jar being missing, so Desktop is removed then too.
        if (installData.getInstallPath() == null || !new File(installData.getInstallPath(), "CalroliaDesktop.jar").exists()) {
            removePackByLangPackId("Desktop");
        }
        String enableSso = installData.getVariable("ENABLE_SSO");
        // Boolean.valueOf is true only for true in any case, so yes or 1 here cause SSO removal,
        // while an absent variable keeps the pack.
        if (enableSso != null && !Boolean.valueOf(enableSso)) {
            removePackByLangPackId("SSO");
        }
    }

    /**
     * Removes the first match from the available packs and, separately, the first match from the
     * selected packs; the break stops each loop right after its removal. With no match, nothing is
     * removed and the log names an empty pack.
     */
    public void removePackByLangPackId(String langPackId) {
        String packName = "";

        for (int i = 0; i < installData.getAvailablePacks().size(); ++i) {
            if (installData.getAvailablePacks().get(i).getLangPackId().equalsIgnoreCase(langPackId)) {
                packName = installData.getAvailablePacks().get(i).getName();
                installData.getAvailablePacks().remove(i);
                break;
            }
        }

        for (int i = 0; i < installData.getSelectedPacks().size(); ++i) {
            if (installData.getSelectedPacks().get(i).getLangPackId().equalsIgnoreCase(langPackId)) {
                installData.getSelectedPacks().remove(i);
                break;
            }
        }

        logger.fine("CLSInitializerPanel: removed pack '" + packName + "'");
    }

    private Properties loadPropertiesFromConfigurationFile(String configFileName) {
        Properties result = new Properties();

        File configFile = null;

        // A file is only looked for when installation info was loaded; the copy in the install
        // path is preferred, then the one in /etc.
        if (installationInfo != null && installationInfo.isLoaded()) {
            configFile = new File(installationInfo.getInstallPath(), configFileName);

            if (!configFile.exists()) {
                configFile = new File("/etc", configFileName);
            }

        }

        if (configFile != null && configFile.exists()) {
            try {
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(configFile));
                result.load(in);
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Looks first for the build directory under /lib/modules for the running kernel release. It
     * then scans /usr/src/kernels, or /usr/src when that is absent, for a directory whose name
     * contains the release and passes the kernel check. For example release 5.4.0-42 would match
     * /usr/src/linux-headers-5.4.0-42.
     */
    private File findKernelDirectory() {
        if (!CLSInstallerDefines.IS_LINUX) {
            return null;
        }

        // The newline from uname output is stripped so the release can be used as a path segment.
        String kernelVersion = FileExecutor.getExecOutput(new String[]{
                "uname",
                "-r"
        }).replaceAll("\n", "");

        File modulesDir = new File("/lib/modules");
        File kernelModulesDir = new File(modulesDir, kernelVersion);

        if (kernelModulesDir.exists()) {
            File buildDir = new File(kernelModulesDir, "build");
            if (buildDir.exists() && PanelUtils.isKernelDirectory(buildDir)) {
                return buildDir;
            }
        }

        File srcDir = new File("/usr/src");
        File kernelsDir = new File(srcDir, "kernels");
        File topLevelDir;
        if (kernelsDir.exists()) {
            topLevelDir = kernelsDir;
        } else {
            topLevelDir = srcDir;
        }

        // listFiles returns null for a missing or unreadable directory and guarantees no order, so
        // the first match found is not fixed.
        File[] kernelDirs = topLevelDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (kernelDirs != null) {
            for (File kernelDir : kernelDirs) {
                if (kernelDir.getName().contains(kernelVersion) && PanelUtils.isKernelDirectory(kernelDir)) {
                    return kernelDir;
                }
            }
        }

        return null;
    }

    /**
     * Checks the lib root, its i386-linux-gnu subdirectory and the multiarch directory named from
     * os.arch in that order, then any subdirectory of the lib root.
     */
    private File findX11Directory() {
        if (!CLSInstallerDefines.IS_LINUX) {
            return null;
        }

        boolean is64Bit = CLSOperatingSystem.is64Bit();

        String libRoot = is64Bit ? "/usr/lib64" : "/usr/lib";
        for (String dirName : new String[]{
                libRoot,
                libRoot + "/i386-linux-gnu",
                "/usr/lib/" + System.getProperty("os.arch").replace("amd64", "x86_64") + "-linux-gnu"}) {
            File dir = new File(dirName);
            if (PanelUtils.isX11Directory(dir)) {
                return dir;
            }
        }

        File libRootDir = new File(libRoot);

        File[] x11Dirs = libRootDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (x11Dirs != null) {
            for (File x11Dir : x11Dirs) {
                if (PanelUtils.isX11Directory(x11Dir)) {
                    return x11Dir;
                }
            }
        }

        return null;
    }
}
