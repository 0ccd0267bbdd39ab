package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.UserPathPanel;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.IoHelper;
import com.izforge.izpack.util.OsVersion;

import java.io.File;
import java.io.IOException;

import net.n3.nanoxml.XMLElement;

/**
 * Class that validates the path chosen in a UserPathPanel. Also used as the base class of
 * {@link com.jaltatia.panther.panels.AvUserPathPanelAutomationHelper}.
 *
 */
public class AvUserPathInputPanelAutomationHelper
        extends JaltatiaPanelAutomation
{

    /**
     * A flag to indicate if the panel wizard should not allow unexistent target dir.
     */
    protected boolean _mustExist = false;

    /**
     * The following strings are used the same as in other panels to report infos, warnings, and errors.
     */
    protected String _error;
    /**
     * These messages stay null unless a subclass fills them in before validation, as
     * AvUserPathPanelAutomationHelper does.
     */
    protected String _warn;
    protected String _emptyTargetMsg;
    protected String _warnMsg;
    protected String _reqMsg;
    protected String _notValidMsg;
    protected String _notWritableMsg;
    protected String _createDirMsg;

    /**
     * Default directory to use if none is specified.
     */
    protected String _defaultDir = null;

    /**
     * The panel this is used in
     */
    protected String _thisPanel = "UserPathInputPanel";

    /**
     * The Panel where the variable for user input is defined. Defaults to "TargetPanel".
     */
    protected String _defaultPanelName = "TargetPanel";

    /**
     * The class name of our target panel. Defaults to "UserPathPanel".
     */
    protected String _targetPanel = "UserPathPanel";

    /**
     * The name of the variable to read from installData.
     */
    protected String _variableName = "pathVariable";

    /**
     * An array of file names, relative to the chosen path, that must exist.
     */
    protected String[] _existFiles = null;

    /**
     * Validates the chosen path.
     *
     * @param installData The installation data.
     * @param panelRoot   The XML root element.
     *
     * @return Returns true for a valid install path, else false.
     */
    @Override
    public boolean isValidated(AutomatedInstallData installData, XMLElement panelRoot)
    {

        // The path always comes from UserPathPanel.pathVariableName; _variableName is not read
        // here.
        String chosenPath = installData.getVariable(UserPathPanel.pathVariableName);

        if (null == chosenPath)
        {
            Debug.error("Error: User path is not specified");
            // Only a missing path sets the pre-install status; the other failures just log and
            // return false.
            JaltatiaInstaller.panther.setPreInstallStatus("error");
            return false;
        }

        // Do we need a target dir?
        if (chosenPath.length() == 0)
        {
            // An empty path is rejected only when it must exist. Otherwise it goes on and resolves
            // to the current working directory.
            if (isMustExist())
            {
                Debug.error("Error: " + _reqMsg);
                return false;
            }
            else
            {
                Debug.log(_warn + ": " + _emptyTargetMsg);
            }
        }

        // Get absolute path
        File path = new File(chosenPath).getAbsoluteFile();
        // chosenPath is reassigned here, but the checks below read the variable from installData
        // again instead of using it.
        chosenPath = path.toString();

        if (isMustExist())    // Must exist, report errors if needed
        { // set by setter.

            if (!path.exists())
            {
                Debug.error("Error: " + _reqMsg);
                return false;
            }
            else if (!pathIsValid(installData))
            {
                Debug.error("Error: " + _notValidMsg);
                return false;
            }
        }
        else
        {

            // When the path need not exist, the only requirement is that its nearest existing
            // parent can be written.
            if (!isWriteable(installData))
            {
                Debug.error("Error: " + _notWritableMsg);
                return false;
            }

            if (path.exists())
            {
                Debug.log("User path " + path + " exists");
            }
            else
            {
                Debug.log("User path " + path + " will be created");
            }
        }

        return true;
    }

    /**
     * Gets the "mustExist" parameter.
     *
     * @return a boolean indicating if the user must specify an existing directory/path.
     */
    public boolean isMustExist()
    {
        return _mustExist;
    }

    /**
     * Sets the "mustExist" parameter.
     *
     * @param b a boolean indicating if the user must specify an existing directory/path.
     */
    public void setMustExist(boolean b)
    {
        _mustExist = b;
    }

    /**
     * Validates that the selected path contains a list of additional files that must exist.
     *
     * @param installData the installation data.
     *
     * @return success or failure.
     */
    protected boolean pathIsValid(AutomatedInstallData installData)
    {
        if (_existFiles == null)    // nothing to validate, so return valid.
        {
            return true;
        }

        for (int i = 0; i < _existFiles.length; i++)
        {
            // Each required file is resolved against the chosen path as it stands, relative or
            // absolute.
            File path = new File(installData.getVariable(UserPathPanel.pathVariableName), _existFiles[i]).getAbsoluteFile();
            if (!path.exists())
            {
                // Error. Return false.
                return false;
            }
        }

        // No fails
        return true;
    }

    /**
     * Determines if the chosen path is somehow writeable.
     *
     * @param installData the installation data.
     *
     * @return true or false
     */
    public boolean isWriteable(AutomatedInstallData installData)
    {
        // existingParent walks up to the nearest ancestor that exists; null means no such ancestor
        // was found. A relative or empty path is taken from the working directory, as isValidated does.
        File existParent = IoHelper.existingParent(new File(installData.getVariable(UserPathPanel.pathVariableName)).getAbsoluteFile());

        if (existParent == null)
        {
            return false;
        }

        if (OsVersion.IS_WINDOWS)
        {
            // On windows, write access to a directory is checked by creating a temporary file in it.
            File tmpFile;
            try
            {
                // The probe file stays on disk until the JVM exits, because deleteOnExit is used
                // instead of deleting it now.
                tmpFile = File.createTempFile("izWrTe", ".tmp", existParent);
                tmpFile.deleteOnExit();
                return true;
            }
            catch (IOException e)
            {
                Debug.trace(e.toString());
                return false;
            }
        }
        // Outside Windows, the File.canWrite permission check is taken as it is.
        return existParent.canWrite();
    }
}
