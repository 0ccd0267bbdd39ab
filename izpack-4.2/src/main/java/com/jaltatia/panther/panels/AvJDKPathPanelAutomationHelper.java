/*
 * Validates, in automated mode, the JDK directory given by the JDKPath variable, and writes that
 * path to a response file. runAutomated only delegates to isValidated. isValidated requires the
 * path to be non-blank, to pass AvPathInputPanelAutomationHelper's check, and to run its bin/java
 * with -version at exit status 0. Each failure logs an error, sets the installer status to error
 * and returns false.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.FileExecutor;

import java.io.File;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

/**
 * Panther version of JDKPathPanel automation helper
 */
public class AvJDKPathPanelAutomationHelper extends JaltatiaPanelAutomation 
{
	
	// Driver method for panther-JDKPathPanel
	@Override
	public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot)
	{
		return(isValidated(installData,panelRoot));
	}
	
	@Override
	public void generatePropertyFile(Properties p, AutomatedInstallData idata)
		throws Exception 
	{
		p.put("# JDK Path Information", null);
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			// On Windows each backslash separator is doubled, so C:\jdk is written as C:\\jdk,
			// because the properties format reads a lone backslash as an escape.
			p.put("JDKPath", idata.getVariable("JDKPath").replace(File.separator, "\\\\")); //$NON-NLS-1$
                } else {
			p.put("JDKPath", idata.getVariable("JDKPath")); //$NON-NLS-1$
                }
	}
    
	@Override
	public boolean isValidated(AutomatedInstallData installData, XMLElement panelRoot)
	{
        // A value made only of spaces counts as empty.
        if (installData.getVariable("JDKPath") != null
                && installData.getVariable("JDKPath").trim().length() != 0)
        {
        	// Validate the JDK path chosen by user.
        	AvPathInputPanelAutomationHelper pathPanelHelper = new AvPathInputPanelAutomationHelper();
        	if(!pathPanelHelper.isValidated(installData, installData
        			.getVariable("JDKPath")))
        	{
        		Debug.error("Incorrect JDK Path: " + installData
    				    .getVariable("JDKPath"));	
        		JaltatiaInstaller.panther.setInstallStatus("error");
        		return false;
        	}
            // Example: a JDKPath of /opt/jdk runs /opt/jdk/bin/java -version.
            String[] params = new String[] { installData.getVariable("JDKPath")
                    + File.separator + "bin" + File.separator + "java",
                    "-version" }; //$NON-NLS-1$
            String[] output = new String[2];
            FileExecutor fe = new FileExecutor();
            // Only the exit status decides the result; the command's output is not inspected.
            boolean value = fe.executeCommand(params, output) == 0;
            if (!value)
        	{
    			Debug.error("Incorrect JDK Path: " + installData
        			    .getVariable("JDKPath"));
    			JaltatiaInstaller.panther.setInstallStatus("error");
        	}
            return value;
        }
        else
        {
        	JaltatiaInstaller.panther.setInstallStatus("error");
    		Debug.error("JDK Path is empty."); 
    		return false;
        }


	}
}
