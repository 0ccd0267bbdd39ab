package com.jaltatia.panther.installer;

import com.izforge.izpack.Panel;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.PanelAutomation;

import java.lang.reflect.Constructor;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

/**
 * Abstract panel automation class.
 * Though this class implements IzPack automation interface, it is used only for installer-specific purposes.
 *
 */
public abstract class JaltatiaPanelAutomation implements PanelAutomation
{

    /**
     * Set installer variables.
     * 
     * @param installData
     */
    public void setVariables(AutomatedInstallData installData)
    {
    }
    
    /**
     * Hook for writing panel data into an XML element; this base class adds nothing, so only
     * subclasses that override it contribute output.
     */
    public void makeXMLData(AutomatedInstallData installData,XMLElement panelRoot)
    {
    }
    
    /**
     * This method is auto automation method.
     * 
     * @param idata
     * @param panelRoot
     * @return
     */
    public boolean runAutomated (AutomatedInstallData idata,
            XMLElement panelRoot)
    {
    	// Always succeeds here, so a panel whose helper does not override this never blocks an
    	// automated run.
    	return true;
    }
    
   /**
    * This method generates the properties files 
    * @param p
    * @param idata
    */
    public void generatePropertyFile(Properties p,AutomatedInstallData idata) throws Exception
    {
    	
    }
   /**
    *This method validates the quiet variables.
    *
    * @returns true|false 
    */
    public boolean isValidated(AutomatedInstallData automatedInstallData) {
		return true;
	}
    
    /**
     * A panel with no post-panel action always passes; otherwise the result is whatever that
     * action returns.
     */
    public boolean isPanelValidated(AutomatedInstallData installData, Panel panel) {
    	String postPanelActionClassName = panel.getValidator();
    	if (postPanelActionClassName == null)
    		return true;
    	Class postPanelActionClass =  null;
    	try {
    	// A missing class is only printed, leaving postPanelActionClass null, so the getConstructor call
    	// below throws and the panel fails.
    	postPanelActionClass = Class.forName(postPanelActionClassName);
    	} catch(ClassNotFoundException e) {
    		e.printStackTrace();
    	}
    	Constructor constructor =  null;
    	try {
    		// Needs a public no-argument constructor; without one the panel is reported as not
    		// validated.
    		constructor = postPanelActionClass.getConstructor();
    	}catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	IJaltatiaPostPanelAction postPanelAction = null;
    	try{
    		postPanelAction =  (IJaltatiaPostPanelAction)constructor.newInstance();
    	}catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	return postPanelAction.performPostPanelAction(installData);
    	
    	
    }

	public boolean isValidated(AutomatedInstallData installData,
	            XMLElement panelRoot) {
		return true;
	}

}
