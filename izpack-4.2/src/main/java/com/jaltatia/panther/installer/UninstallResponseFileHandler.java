/*
 * Produces and checks the response file for an uninstall run. The constructor fixes both paths
 * once. writeOutputResponseFile asks a per-panel automation helper, found by reflection, to add
 * that panel's values to one shared property set, stores the set at the output path and logs its
 * keys. compareInputOutputResponseFile then reads the input and output files back, logs each key
 * whose value differs, and hands control to JaltatiaHomeKeeper.finalActions.
 */
package com.jaltatia.panther.installer;

import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.util.JaltatiaProperties;
import com.jaltatia.panther.util.PasswordUtility;
import com.izforge.izpack.Panel;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * Handles the response file for the uninstaller. Compares the input response
 * file and output response file for configuration parameters and prints the
 * changes.
 * 
 */
public class UninstallResponseFileHandler implements IResponseFileHandler {
    /**
     * Response file location the run was given; when it is null or the file is absent, the
     * comparison logs only its separator lines.
     */
    private String inputFile;
    /**
     * Absolute path that writeOutputResponseFile writes to and compareInputOutputResponseFile
     * reads back.
     */
    private String outputFile;

    /**
     * Kept so that compareInputOutputResponseFile can pass it to JaltatiaHomeKeeper.finalActions.
     */
    private AutomatedInstallData idata;

    public UninstallResponseFileHandler(AutomatedInstallData pIdata) {
        this.idata = pIdata;
        // A relative output name is placed under the inventory's install path; for example,
        // "uninstall.properties" with install path /opt/app becomes /opt/app/uninstall.properties
        // on UNIX. The InventoryUtil.getInventory() call initializes the shared inventory if it is
        // not yet set up, and that initialization ends the process when AutomatedInstallData has
        // no install path.
        if (new File(JaltatiaInstaller.panther.getOutputUninstallResponseFile()).isAbsolute()) {
            outputFile = JaltatiaInstaller.panther.getOutputUninstallResponseFile();
        } else {
            outputFile = InventoryUtil.getInventory().getInstallPath() + File.separatorChar
                    + JaltatiaInstaller.panther.getOutputUninstallResponseFile();
        }

        inputFile = JaltatiaInstaller.panther.getResFileLoc();
    }

    /**
     * Compare the input and output response file and print difference
     */
    public void compareInputOutputResponseFile() throws MalformedURLException, IOException {
        InputStream input = null;
        InputStream output = null;

        // A missing file leaves its stream null, so no keys are compared, but the separator lines
        // and finalActions still run.
        if (outputFile != null && new File(outputFile).exists()) {
            output = new File(outputFile).toURL().openStream();
        }

        if (inputFile != null && new File(inputFile).exists()) {
            input = new File(inputFile).toURL().openStream();
        }
        Debug.log("Configuration parameters that are changed (from the input response file)");
        Debug.log("------------------------------------------------------------------------------------------");
        if (output != null && input != null) {
            Properties inProps = new Properties();
            Properties outProps = new Properties();

            outProps.load(output);
            inProps.load(input);

            // Only keys present in both files are compared, so keys that appear only in the output
            // or only in the input are not reported. Example: input a=1, b=2 and output a=1, b=3,
            // c=4 log only that b changed from 2 to 3.
            Enumeration keys = outProps.keys();
            while (keys.hasMoreElements()) {
                String varName = (String) keys.nextElement();
                String varValue = outProps.getProperty(varName);

                if (inProps.containsKey(varName)) {
                    String value = inProps.getProperty(varName);

                    if (!varValue.equals(value)) {
                        Debug.log("Variable " + varName + " has been changed from " + value + " to " + varValue);
                    }
                }
            }
        }
        if (output != null)
            output.close();
        if (input != null)
            input.close();
        Debug.log("------------------------------------------------------------------------------------------");

        // Runs whether or not a comparison took place.
        JaltatiaHomeKeeper.finalActions(idata);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.panther.installer.IResponseFileHandler#writeOutputResponseFile(com.izforge.izpack.installer.AutomatedInstallData)
     */
    @Override
    public void writeOutputResponseFile(AutomatedInstallData idata) throws Exception {
        // One property set collects the values from every panel's helper and is stored as a single
        // file.
        JaltatiaProperties property = new JaltatiaProperties();
        Iterator panelIterator = idata.panelsOrder.iterator();
        PasswordUtility passwordUtility = new PasswordUtility();
        // Runs before any helper reads idata, so the helpers see whatever encryptPasswdFields has
        // changed in idata.
        if (null != idata.getVariable("ALL_PASSWD_FIELDS")) {
            passwordUtility.encryptPasswdFields(idata);
        }
        while (panelIterator.hasNext()) {
            Panel p = (Panel) panelIterator.next();
            // The helper class name is built from the panel's simple class name. For example, a
            // panel class "x.y.Foo" maps to "com.jaltatia.panther.panels.AvFooAutomationHelper".
            String panelClassName = p.className.substring(p.className.lastIndexOf(".") + 1);
            String prefix = "com.jaltatia.panther.panels.Av";
            String automationHelperClassName = prefix + panelClassName + "AutomationHelper";

            JaltatiaPanelAutomation automationHelperInstance;
            Class automationHelperClass = null;
            try {
                // A panel without a matching helper class is skipped with only a trace, so it adds
                // no properties.
                automationHelperClass = Class.forName(automationHelperClassName);
            } catch (ClassNotFoundException e) {
                Debug.trace("ClassNotFoundException-skip :" + automationHelperClassName);
                continue;
            }
            automationHelperInstance = null;
            if (automationHelperClass != null) {
                try {
                    Debug.trace("Instantiate :" + automationHelperClassName);
                    automationHelperInstance = (JaltatiaPanelAutomation) automationHelperClass.newInstance();
                } catch (Exception e) {
                    Debug.trace("ERROR: no default constructor for " + automationHelperClassName + ", skipping...");
                    // This catch covers any failure while instantiating the helper, including a
                    // failed cast to JaltatiaPanelAutomation.
                    continue;
                }
            }
            // The helper adds its panel's entries to the shared set, and later panels add to the
            // same set.
            automationHelperInstance.generatePropertyFile(property, idata);
        }

        try {
            // createNewFile does nothing if the file exists, and the FileOutputStream then
            // truncates it, so an earlier output file is replaced.
            new File(outputFile).createNewFile();
            FileOutputStream out = new FileOutputStream(outputFile);
            try {
                property.store(out, null);
            } finally {
                out.close();
            }

            Debug.log(idata.langpack.getString("output.response.file") + " " + outputFile + " "
                    + idata.langpack.getString("generated"));
            System.out.println(idata.langpack.getString("output.response.file") + " " + outputFile + " "
                    + idata.langpack.getString("generated"));
            Debug.log(idata.langpack.getString("configuration.used"));
            Debug.log("------------------------------------------------------------------------------------------");
            Enumeration enumeration = property.keys();
            String variableName;
            while (enumeration.hasMoreElements()) {
                variableName = (String) enumeration.nextElement();
                // Every stored key is logged except keys that start with '#'.
                if (!variableName.startsWith("#")) {
                    Debug.log(variableName + ": " + property.getProperty(variableName));
                }
            }
            Debug.log("------------------------------------------------------------------------------------------");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
