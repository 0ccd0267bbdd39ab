package com.jaltatia.panther.panels;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.UserPathPanel;

import java.io.File;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

/**
 * Represents the automation aspects of the UserPathPanel: writing the chosen path to the property file and validating
 * it. See {@link com.jaltatia.panther.panels.AvUserPathInputPanelAutomationHelper} for the validation.
 *
 */
public class AvUserPathPanelAutomationHelper extends AvUserPathInputPanelAutomationHelper
{
    /**
     * Writes the chosen user path to the property file.
     *
     * @param p           the property
     * @param installData tha data
     *
     * @throws Exception
     */
    @Override
    public void generatePropertyFile(Properties p, AutomatedInstallData installData)
            throws Exception
    {
        // The title key gets a null value, which again depends on p accepting null values.
        p.put("# User Path Information", null);
        // On Windows backslashes are doubled for the properties format. A path variable that is
        // not set throws a NullPointerException in either branch.
        if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
            p.put(UserPathPanel.pathVariableName, installData.getVariable(UserPathPanel.pathVariableName).replace(File.separator, "\\\\"));
        else
            p.put(UserPathPanel.pathVariableName, installData.getVariable(UserPathPanel.pathVariableName));
    }

    /**
     * Loads the installer messages and then calls the validator.
     *
     * @return See isValidated().
     */
    @Override
    public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot)
    {
        // Load installer messages
        loadMessages(installData);
        // Messages have to be loaded before validation, because the error text is built from these
        // fields.
        return isValidated(installData, panelRoot);
    }

    /**
     * @see com.jaltatia.panther.panels.AvUserPathInputPanelAutomationHelper#isValidated
     */
    @Override
    public boolean isValidated(AutomatedInstallData installData, XMLElement panelRoot)
    {
        // Delegates with no change.
        return super.isValidated(installData, panelRoot);
    }

    /**
     * Loads the messages from the langpack.
     *
     * @param installData the installation data
     */
    private void loadMessages(AutomatedInstallData installData)
    {
        _error = installData.langpack.getString("installer.error");
        _warn = installData.langpack.getString("installer.warning");
        _reqMsg = installData.langpack.getString("UserPathPanel.required");
        _emptyTargetMsg = installData.langpack.getString("UserPathPanel.empty_target");
        _warnMsg = installData.langpack.getString("UserPathPanel.exists_warn");
        _notValidMsg = installData.langpack.getString("UserPathPanel.notValid");
        _notWritableMsg = installData.langpack.getString("UserPathPanel.notwritable");
        // _error, _warnMsg and _createDirMsg are loaded but the validation does not read them.
        _createDirMsg = installData.langpack.getString("UserPathPanel.createdir");
    }
}
