package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.IoHelper;
import com.izforge.izpack.util.OsVersion;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

/**
 * The target panel automation helper.
 */
public class AvTargetPanelAutomationHelper extends JaltatiaPanelAutomation{

	 /**
     *  The constructor.
     */
    public AvTargetPanelAutomationHelper()
    {
        // Nothing to do here
    }

	 /**
     * Sets needed variables.
     * 
     * @param idata
     *            The installation data.
     */
    @Override
    public void setVariables(AutomatedInstallData idata)
    {
        // Nothing to do here
    }
    
    /**
     * Runs the automated installation.
     * 
     * @param installData
	 *            the installation data
	 * @param panelRoot
	 *            the XML tree to read the panel data from
     */
    @Override
    public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot)
    {     
        // Validation result decides whether the automated install continues.
        setVariables(installData);
        return isValidated(installData, panelRoot);
    }
    
   /**
    * Checks if the user entered directory is valid
    * @param installData
    * 		The installation data as specified by the response file
    * @param panelRoot
    * 		The "TargetPanel" XML element from the response file 
    * @return
    * 		true, then installation can proceed. Else it cannot.
    */ 
    @Override
    public boolean isValidated(AutomatedInstallData installData, XMLElement panelRoot)
    {
    	
    	
    	// A path of only whitespace counts as empty and marks the install status as an error.
    	String installPath = installData.getInstallPath();
    	if(installPath == null 
    			|| installPath.trim().length() == 0) //No installation path specified
    	{
    		JaltatiaInstaller.panther.setInstallStatus("error");
    		Debug.error("Installation Path is empty.");
        	return false;
    	}    	
    
    	//Check the path for special characters
       AvPathInputPanelAutomationHelper pathPanelHelper =  new AvPathInputPanelAutomationHelper();
    	// Rejects paths whose directory names contain special characters.
    	if( !pathPanelHelper.isValidated(installData, installData.getInstallPath()) )
    	{
    		// An invalid destination path specified in the response file.
    		Debug.error("Incorrect Install Path: "+installData.getInstallPath());
    		JaltatiaInstaller.panther.setInstallStatus("error");
    		return false;
    	}
    	
    	//Check if the destination path specified is writeable
    	boolean writable = isWriteable(installPath);    	
    	
    	if(!writable)
    	{
    		// Not writeable to the destination path specified in the response file.
    		JaltatiaInstaller.panther.setInstallStatus("error");
    		return false;
    	}
    	
        return true;
    }
    
    /**
     * Indicates whether the nearest existing parent of the installation path is writable.
     * 
     * @return true if it is writable, false otherwise
     */
    public boolean isWriteable(String installPath)
    {
        // The install directory may not exist yet, so writability is tested on its nearest
        // existing parent.
        File existParent = IoHelper.existingParent(new File(installPath));
        if (existParent == null)
        {
            return false;
        }
        // On Windows a temporary file is really created, because the permission flag alone is not
        // relied on there.
        if (OsVersion.IS_WINDOWS)
        {
            try
            {
                // On windows, try to create a temporary file to get a reliable answer.
                File tmpFile = File.createTempFile("izWrTe", ".tmp", existParent);

                // Remove the temporary file on exit
                tmpFile.deleteOnExit();
            }
            catch (IOException e)
            {
                Debug.trace(e.toString());
                return false;
            }
        }
        else
        {
            // On other systems, the simple canWrite check is used.
            if (!existParent.canWrite())
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Prepares a properties file which can be used for automated installation, regarding to the
     * current GUI based installation input.
     * 
     * @param p
     *            The properties to fill with the values.
     * @param installData
     *            the installation data
     * @throws Exception
     *             Indicates an unrecoverable problem. The installation process will be aborted.
     */
    @Override
    public void generatePropertyFile(Properties p, AutomatedInstallData installData) throws Exception
    {
        // The null value serves only as a header line for the generated file.
        p.put("# Installation Path Information", null);

        //Take care of backslashes. Properties turns out to be a single backslash ("\")
        //but appropriate format is "\\" for windows and "/" in linux. Hence the replacement.
        if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
        {
            // Each separator becomes a doubled backslash so the path reads back as single
            // backslashes once loaded as a property.
            p.put("INSTALL_PATH", installData
                    .getInstallPath().replace(File.separator, "\\\\"));
        }
        else
        {
            p.put("INSTALL_PATH", installData.getInstallPath());
        }
    }
}
