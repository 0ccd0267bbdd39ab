/*
 * Automation helper for a panel whose input always passes validation, since isValidated returns
 * true unconditionally.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;

public class AvHelloPanelAutomationHelper extends JaltatiaPanelAutomation 
{
	
	@Override
	public boolean isValidated(AutomatedInstallData idata)
	{
		return(true);
	}

}
