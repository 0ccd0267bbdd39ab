/*
 * Checks the agreelicence variable in automated mode. Only "Agree", in any case, lets the install
 * go on, and it counts a success in JaltatiaInstallData. A missing or empty value, "Disagree" or
 * any other value prints a langpack message and ends the JVM with status 1; "Disagree" also counts
 * a failure. runAutomated accepts without checking, and generatePropertyFile writes the variable
 * back.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstallData;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

import java.util.HashMap;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

public class AvLicencePanelAutomationHelper extends JaltatiaPanelAutomation 
{
	private HashMap packsByName;
	AutomatedInstallData idata;
	String agreeLicence;

	@Override
	public boolean runAutomated(AutomatedInstallData idata, XMLElement panelRoot)
	{

		return true;
	}

	@Override
	public boolean isValidated(AutomatedInstallData idata) 
	{
		// Exit unless the licence terms were agreed to
		agreeLicence = idata.getVariable("agreelicence");

		// Only an exactly empty string counts as vacant; a value made of spaces falls to the last
		// branch and also exits.
		if (agreeLicence == null || agreeLicence.equals("")) 
		{

			System.out.println(idata.langpack.getString("User.Licence.Vacant"));
			System.exit(1);
		} 
		else if (agreeLicence.equalsIgnoreCase("Disagree")) {

			// Setting the install faliure flag if user disagree to Licence
			// Terms
			JaltatiaInstallData.install_faliure_count++;
			Debug.log("User Disagreed to the Licence Terms");
			System.out.println(idata.langpack
					.getString("User.Disagree.Licence"));
			System.exit(1);
		} else if (agreeLicence.equalsIgnoreCase("Agree")) {
			
			// Setting the install success flag if user Agree to Licence Terms
			JaltatiaInstallData.install_success_count++;
			Debug.log("User Agreed to the Licence Terms");
			System.out.println(idata.langpack.getString("User.Agree.Licence"));
			return true;

		} else {
			System.out.println(idata.langpack
					.getString("User.Disagree.Licence"));
			System.exit(1);
		}

		return true;

	}

	@Override
	public void generatePropertyFile(Properties p, AutomatedInstallData idata)
			throws Exception {
		p.put("agreelicence", idata.getVariable("agreelicence"));
	}
}
