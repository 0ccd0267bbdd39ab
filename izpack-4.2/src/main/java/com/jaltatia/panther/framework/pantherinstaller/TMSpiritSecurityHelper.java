/*
 * Reads the key store and trust store settings of the spirit service from the trust-management
 * configuration. It then writes the passwords into JBoss and agent scripts, encrypts the key store
 * password for the agent's identity key store, and records the key store path in
 * spirit_security.properties. execute returns 0 when it reaches the end and -1 when any Throwable
 * escapes the outer try. The JBoss edits, the encryption and the disableApache.sh edit each catch
 * their own failures, log them and let the later steps run.
 */
package com.jaltatia.panther.framework.pantherinstaller;

import com.jaltatia.mgmt.trust.tmclient.service.TMServiceQuery;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceQueryFactory;
import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.util.FileModifier;
import com.jaltatia.panther.util.IExecutableClass;
import com.jaltatia.spirit.security.helper.SpiritSecurityHelper;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class TMSpiritSecurityHelper implements IExecutableClass {

	public int execute(String[] args) {
		TMServiceQueryFactory queryFactory = new TMServiceQueryFactory();
		String serviceName = "spirit";
		AutomatedInstallData iData = AutomatedInstallData.getInstance();
		try {
			String tmConfigurationLocation = null;
			// For example, with TM_CONFIG_LOC unset or empty and JBOSS_CONF_DIR set to
			// /opt/jboss/conf, the location becomes /opt/jboss/conf/tm.
			if (iData.getVariable("TM_CONFIG_LOC") != null && !iData.getVariable("TM_CONFIG_LOC").equals("")) {
				tmConfigurationLocation = iData.getVariable("TM_CONFIG_LOC");
			} else {
				tmConfigurationLocation = iData.getVariable("JBOSS_CONF_DIR") + File.separator + "tm";
			}
			TMServiceQuery serviceQuery = queryFactory.getTMServiceQuery(serviceName, tmConfigurationLocation);
			String keyAlias = serviceQuery.getKeyAlias();
			String keyPwd = serviceQuery.getKeyPassword();
			String keystorePath = serviceQuery.getKeyStorePath();
			String keyStorePwd = serviceQuery.getKeyStorePassword();
			String keyStoreType = serviceQuery.getKeyStoreType();
			String trustStorePath = serviceQuery.getTrustStorePath();
			String trustStorePwd = serviceQuery.getTrustStorePassword();
			String trustStoreType = serviceQuery.getTrustStoreType();

			// Only the alias, the paths and the types are traced, and only when stack tracing is
			// on; no password is traced.
			if (Debug.isSTACKTRACE()) {
				Debug.trace("KeyAlias is:" + keyAlias);
				Debug.trace("key store absolute path is:" + keystorePath);
				Debug.trace("key store type is:" + keyStoreType);
				Debug.trace("trust store absolute path is:" + trustStorePath);
				Debug.trace("trust store type is:" + trustStoreType);
			}
			
			try{
				String jbossRunConfPath =iData.getVariable("JBOSS_SERVER_DIR") + File.separator + "run.conf"; 
				// Each JBoss file is edited only if it exists, so a missing run.conf or
				// shutdown.sh is skipped silently.
				if(new File(jbossRunConfPath).exists()){
					// The placeholder Jaltatia123 in run.conf and shutdown.sh is replaced with the
					// truststore password.
					FileModifier.replaceAll(jbossRunConfPath, "Jaltatia123", trustStorePwd);
				}
				
				String jbossBinPath =iData.getVariable("JBOSSDIR") + File.separator + "bin" + File.separator; 
				String shutdownPath = jbossBinPath + "shutdown.sh";
				if(new File(shutdownPath).exists()){
					FileModifier.replaceAll(shutdownPath, "Jaltatia123", trustStorePwd);
				}
				
			}
			catch(Throwable tx){
				Debug.log("Failed to update JBoss with truststore information.");
			}

			// encrypt keyStorePwd
			String spiritKeyStorePath = iData.getVariable("SPIRIT_AGENT_CONFIG_SECURITY");
			// The SPIRIT_AGENT_CONFIG_SECURITY directory is put on the classpath before the
			// encryption call, which receives the same directory.
			JaltatiaInstallerBase.addURLToClasspath(new File(spiritKeyStorePath).toURL());
			try {
				SpiritSecurityHelper.encryptPasswordForIdentityKeyStore(keyStorePwd,
						spiritKeyStorePath);
			} catch (Throwable e) {
				Debug
						.log("SpiritSecurityHelper.encryptPasswordForIdentityKeyStore :: "
								+ e.toString());
				e.printStackTrace();
			}


			// Populate key store path by TM in spirit_security.properties

			String spiritPropertiesPath = iData.getVariable("SPIRIT_AGENT_CONFIG_SECURITY");
			spiritPropertiesPath += File.separator + "spirit_security.properties";
			Properties prop = new Properties();

			// The file is updated only if it exists. It is loaded and then rewritten in full with
			// only the key store path changed, and Properties.store adds its own header and may
			// reorder entries.
			if (new File(spiritPropertiesPath).exists()) {
				// A read or write failure here is not caught locally, so it ends execute with -1
				// and skips the script edits below.
				try (FileInputStream in = new FileInputStream(spiritPropertiesPath)) {
					prop.load(in);
				}
				prop.setProperty("com.jaltatia.spirit.security.identityKeyStore",
						keystorePath);

				try (FileOutputStream out = new FileOutputStream(spiritPropertiesPath)) {
					prop.store(out, "Installer::Spirit Security Information");
				}
				if (Debug.isSTACKTRACE()) {
					Debug.trace(spiritPropertiesPath + " population done.");
				}
			}
			
			try{
				
				String filePath = iData.getVariable("PANTHER_INSTALL_PATH")
									+ File.separator
									+ "utils"
									+ File.separator
									+ "bin"
									+ File.separator
									+ "jboss"
									+File.separator
									+ "disableApache.sh";
				// A missing disableApache.sh or a failed replacement is logged, and execution
				// continues.
				FileModifier.replaceAll(filePath, "$KEYSTORE_PASS", keyStorePwd);
			}
			catch(Exception e){
				Debug.log("Disabling of apache, updation of keystore info failed.");
			}
			
			// This last step has no guard of its own, so a failure here returns -1 even though
			// every earlier step has already been applied.
			String filePath = iData.getVariable("SPIRIT_AGENT_SCRIPTS")
								+ File.separator
								+ "configureSpiritSecurity.sh";
			FileModifier.replaceAll(filePath, "PAN_TRUST_PWD", trustStorePwd);
			FileModifier.replaceAll(filePath, "PAN_KEYSTORE_PWD", keyStorePwd);

		}
		catch (Throwable e) {
			Debug.log("TMSpiritSecurityHelper :: " + e.toString());
			e.printStackTrace();
			// -1 tells the caller that the security setup did not finish.
			return -1;
		}
		
		return 0;

	}

}
