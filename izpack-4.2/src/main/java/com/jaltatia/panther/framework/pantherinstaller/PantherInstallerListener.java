/*
 * Fills in installer variables at three stages of an IzPack installation. beforeInstallation
 * derives host names, the first management URL and a UDP group address from the local host.
 * beforePacks passes the variables to an encryption method loaded by name. afterPack reads the
 * installer version from a file under the install path. beforePacks and afterPack reach the
 * variables through the AutomatedInstallData singleton, not through a parameter.
 */
package com.jaltatia.panther.framework.pantherinstaller;

import com.izforge.izpack.Pack;
import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.util.Properties;

/**
 * Sets host related installer variables, encrypts the install variables and
 * reads the installer version after a pack is installed.
 */
public class PantherInstallerListener extends SimpleInstallerListener {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.izforge.izpack.installer.InstallerListener#beforeInstallation(com.izforge.izpack.installer.AutomatedInstallData)
	 */
	public void beforeInstallation(AutomatedInstallData idata) {
		// Any failure, such as an unresolvable local host, is only logged, and every variable
		// after the failing call stays unset.
		try {
			String hostname = Inet4Address.getLocalHost().getHostName();
			idata.setVariable("SPIRIT.platformqualifier",
					"Enterprise-" + hostname);
			idata.setVariable("SPIRIT.platformName",
					"Enterprise-" + hostname);
			idata.setVariable("local_host_fqdn",
					Inet4Address.getLocalHost().getCanonicalHostName());
			// URL1 is the first management address which is declared installer
			// property
			idata.setVariable("SPIRIT.url.1",
					Inet4Address.getLocalHost().getCanonicalHostName());
			String ipAddress = Inet4Address.getLocalHost().getHostAddress();
			String udpGroupAddress = "230"
					+ ipAddress.substring(ipAddress.indexOf("."));
			// A group address that is already defined is kept, so the derived value is only a
			// default.
			if (idata
					.getVariable("jboss.partition.udpGroup") == null)
				idata.setVariable(
						"jboss.partition.udpGroup",
						udpGroupAddress);
		} catch (Exception e) {
			Debug.error(e.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.izforge.izpack.installer.InstallerListener#beforePacks(com.izforge.izpack.installer.AutomatedInstallData,
	 *      java.lang.Integer, com.izforge.izpack.util.AbstractUIProgressHandler)
	 */
	@Override
	public void beforePacks(AutomatedInstallData idata, Integer npacks,
			AbstractUIProgressHandler handler) throws Exception {
		// The variables are handed to the encryption method through the
		// ProtectedPropertiesDecorator wrapper.
		Properties properties = ProtectedPropertiesDecorator
				.getInstance(AutomatedInstallData.getInstance().getVariables());
		
		// EncryptionUtils is loaded and invoked by reflection
		String encryptionUtilsClassName = "com.jaltatia.coreservice.um.domain.helpers.EncryptionUtils";
		// Unlike beforeInstallation, a missing class or method throws here and the exception
		// leaves beforePacks.
		Class<?> encryptionUtilsClass = Class.forName(encryptionUtilsClassName);
		Method encryptUpmVariablesMethod = encryptionUtilsClass.getMethod("encryptUpmVariables", new Class[] {Properties.class});
		// The null receiver means encryptUpmVariables must be static.
		encryptUpmVariablesMethod.invoke(null, properties);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.izforge.izpack.installer.InstallerListener#afterPack(com.izforge.izpack.Pack,
	 *      java.lang.Integer, com.izforge.izpack.util.AbstractUIProgressHandler)
	 */
	public void afterPack(Pack pack, Integer i,
			AbstractUIProgressHandler handler) throws Exception {

		// This runs after every pack, so the version variable is read again each time.
		AutomatedInstallData idata = AutomatedInstallData.getInstance();
		String installFilePath = idata
				.getVariable("PANTHER_INSTALL_PATH");
		String versionFileName = "installer_relno.txt";
		if (installFilePath != null) {

			BufferedReader reader = null;
	        String versionLine = null;
			// Only the first line of installer_relno.txt is used, trimmed, as
			// jaltatia.mgmt.installversion.
			File versionFile = new File(installFilePath + "/"+versionFileName);
			if (versionFile.exists()) {
				try {
					reader = new BufferedReader(new FileReader(versionFile));
					// An empty file yields no line, and the variable is left unset.
					if ((versionLine = reader.readLine()) != null) {
							idata.setVariable("jaltatia.mgmt.installversion", versionLine.trim());
					}
				} catch (FileNotFoundException  e) {
					e.printStackTrace();
					// Only FileNotFoundException is caught; a failing readLine or close leaves
					// afterPack, and the finally block closes the reader either way.
					return;
				} finally {
					if(reader != null){
						reader.close();
					}
				}
			} else {
				Debug.trace("File does not exist at " + installFilePath);
			}

		} else {
			Debug.trace("Problem in Install Path : " + installFilePath);
		}
	}
}
