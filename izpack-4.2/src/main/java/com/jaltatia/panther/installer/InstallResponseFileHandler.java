/*
 * Writes the installer's output response file and logs how it differs from the input response
 * file. The constructor fixes both paths once. The output name comes from the installer settings;
 * the default name is made app-specific, and the file goes under the install path unless the name
 * is absolute. The input path is the response file location. writeOutputResponseFile builds one
 * shared property set by asking a per-panel automation helper for each panel in order, then stores
 * it. compareInputOutputResponseFile reads both files back, so it reports differences only once
 * the output file exists, and it ends with the home keeper's final actions.
 */
package com.jaltatia.panther.installer;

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

public class InstallResponseFileHandler implements IResponseFileHandler{
	String inputFile;
	String outputFile;
	private AutomatedInstallData idata;

	public InstallResponseFileHandler(AutomatedInstallData idata) {
		this.idata = idata;
		StringBuffer fileName = new StringBuffer(JaltatiaInstaller.panther.getOutputResponseFile());
		// Only the exact default name is rewritten, with the suffix inserted before the first dot:
		// for app name "My App", "autoInstall.properties" becomes "autoInstall_My_App.properties".
		if((fileName != null) && (fileName.toString().equals("autoInstall.properties"))) {
			int index = fileName.indexOf(".");
			if(index >= 0) {
				fileName.insert(index, "_" + idata.info.getAppName().replace(" ", "_"));
			}
		}
		//if absolute path is specified independent of install path is specified for response file choose abs path otherwise 
		//use relative to install location
		if (new File(fileName.toString()).isAbsolute())
		{
			outputFile = fileName.toString();
		}
		else 
		{
			// A relative name resolves against the install path, so "out.properties" becomes
			// <install path>/out.properties.
			outputFile = idata.getInstallPath() + File.separatorChar + fileName.toString();
		}
		inputFile = JaltatiaInstaller.panther.getResFileLoc();
	}

	@Override
	public void compareInputOutputResponseFile() throws MalformedURLException,
	IOException {

		// Either stream stays null when its file does not exist; then no comparison is made and
		// only the header and footer lines are logged.
		InputStream outputFileStream = null;
		InputStream inputFileStream=null;
		if (outputFile != null && new File(outputFile).exists()) {
			outputFileStream = new File(outputFile).toURL().openStream();
		}

		if (inputFile != null && new File(inputFile).exists()) {
			inputFileStream = new File(inputFile).toURL()
			.openStream();
		}
		
		Debug.log("Configuration parameters that are changed (from the input response file)");
		Debug.log("------------------------------------------------------------------------------------------");
		
		if (outputFileStream != null && inputFileStream!= null ) {
			Properties inputProperties = new Properties();
			Properties outputProperties = new Properties();

			outputProperties.load(outputFileStream);
			inputProperties.load(inputFileStream);

			// Only keys present in both files with different values are logged; keys found in just
			// one of the two files are not reported.
			Enumeration outputKeys = outputProperties.keys();

			while (outputKeys.hasMoreElements()) {

				String varName = (String) outputKeys.nextElement();
				String varValue = outputProperties.getProperty(varName);

				if (inputProperties.containsKey(varName)) {
					String value = inputProperties.getProperty(varName);
					if (!varValue.equals(value)) {
						Debug.log("Variable "+varName+" has been changed from " + value + " to " + varValue);
					}
				}
			}

		}
		// If either load throws an IOException, the method exits before these closes and before
		// finalActions runs.
		if (outputFileStream != null)
			outputFileStream.close();
		if (inputFileStream != null)
			inputFileStream.close();
		Debug.log("------------------------------------------------------------------------------------------");
	
		// Runs whether or not a comparison took place, as long as nothing above threw.
		JaltatiaHomeKeeper.finalActions(idata);
		
	}

	@Override
	public void writeOutputResponseFile(AutomatedInstallData idata) throws Exception {
		
		JaltatiaProperties property = new JaltatiaProperties();
		Iterator panelIterator = idata.panelsOrder.iterator();
		PasswordUtility passwordUtility=new PasswordUtility();
		
		// Runs before the panel helpers, so whatever encryptPasswdFields changes in the install
		// data is what the helpers read; it is skipped when ALL_PASSWD_FIELDS is unset.
		if((null!=idata.getVariable("ALL_PASSWD_FIELDS")))
		{
			passwordUtility.encryptPasswdFields(idata);
		}
		
		// Every helper adds its entries to the same property set, visiting panels in panelsOrder
		// order.
		while ( panelIterator.hasNext() ) {
			Panel p = (Panel) panelIterator.next();
			
			// The helper name is derived from the panel's simple class name. For example,
			// "x.y.FooPanel" looks for com.jaltatia.panther.panels.AvFooPanelAutomationHelper. A
			// panel without a loadable helper is skipped.
			String panelClassName = p.className.substring(p.className.lastIndexOf(".") + 1);
			String prefix="com.jaltatia.panther.panels.Av";
			String automationHelperClassName = prefix+panelClassName+"AutomationHelper";
			
			Class automationHelperClass = null;
			
			try {
				automationHelperClass = Class.forName(automationHelperClassName);
			} catch (ClassNotFoundException e) {
				Debug.trace("ClassNotFoundException-skip :" + automationHelperClassName);
				continue;
			}
			
			JaltatiaPanelAutomation automationHelperInstance = null;
			if (automationHelperClass != null){
				try {
					Debug.trace("Instantiate :" + automationHelperClassName);
					// A helper that cannot be instantiated, or is not a JaltatiaPanelAutomation,
					// is caught here and skipped with a trace.
					automationHelperInstance = (JaltatiaPanelAutomation) automationHelperClass.newInstance();
				} catch (Exception e) {
					Debug.trace("ERROR: no default constructor for "+automationHelperClassName+", skipping...");
					continue;	
				}
			}
			
			automationHelperInstance.generatePropertyFile(property,idata);
		}

		try {
			// The file is stored with no header comment, since null is passed. An IOException
			// while writing is printed to stderr, and the method then returns normally.
			FileOutputStream out = new FileOutputStream(outputFile);
			try {
				property.store(out, null);
			} finally {
				out.close();
			}
			Debug.log(idata.langpack.getString("output.response.file") + " " + outputFile + " " + idata.langpack.getString("generated") );
			System.out.println(idata.langpack.getString("output.response.file") + " " + outputFile + " " + idata.langpack.getString("generated"));
			Debug.log(idata.langpack.getString("configuration.used"));
			Debug.log("------------------------------------------------------------------------------------------");
			Enumeration enumeration = property.keys();
			while ( enumeration.hasMoreElements() ) {
				String variableName = (String) enumeration.nextElement();
				// Keys starting with "#" are left out of the logged configuration, but they are
				// still written to the stored file.
				if ( !variableName.startsWith("#") ) {
					Debug.log(variableName + ": " + property.getProperty(variableName));
				}
			}
			Debug.log("------------------------------------------------------------------------------------------");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
