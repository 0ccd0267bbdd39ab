/*
 * Runs TMSpiritSecurityHelper through processPanelJob against a small tree built in a temporary
 * folder. jbossTree points the install variables into that folder and writes run.conf,
 * shutdown.sh, a security properties file and two scripts, each holding an old password or a
 * placeholder token. The first test adds key and trust stores and their properties under
 * JBOSS_CONF_DIR/tm, runs the job, then checks that every placeholder now holds the right store
 * password and that the identity keystore path is recorded. The second test points TM_CONFIG_LOC
 * at a missing folder and expects the job to fail and leave the scripts as they were.
 */
package com.jaltatia.panther.framework.pantherinstaller;

import static com.jaltatia.panther.util.ExecutableClassesTest.installData;
import static com.jaltatia.panther.util.ExecutableClassesTest.processPanelJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TMSpiritSecurityHelper as a ProcessPanel job on a temporary JBoss and SPIRIT tree, against the
 * trust-management and SPIRIT security stand-ins of stubs/spirit.
 */
public class TMSpiritSecurityHelperTest {

	/**
	 * Each test gets a fresh root, so files written by one test never reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders, writes the text as UTF-8 and replaces an existing file;
	 * the returned File lets a caller compare its absolute path later.
	 */
	File file(String path, String text) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), "UTF-8");
	}

	AutomatedInstallData jbossTree() throws Exception {
		AutomatedInstallData idata = installData();
		// Left empty here, while the store files go under JBOSS_CONF_DIR/tm; the failing test
		// overrides this with a folder that does not exist.
		idata.setVariable("TM_CONFIG_LOC", "");
		String root = tmp.getRoot().getPath() + File.separator;
		idata.setVariable("JBOSSDIR", root + "jboss");
		idata.setVariable("JBOSS_CONF_DIR", root + "jboss/server/default/conf");
		idata.setVariable("JBOSS_SERVER_DIR", root + "jboss/server/default");
		idata.setVariable("SPIRIT_AGENT_CONFIG_SECURITY", root + "spirit/config/security");
		idata.setVariable("SPIRIT_AGENT_SCRIPTS", root + "spirit/scripts");
		idata.setVariable("PANTHER_INSTALL_PATH", root + "panther");
		// Every file below holds a value the job must rewrite: the old trust store password, the
		// PAN_TRUST_PWD and PAN_KEYSTORE_PWD tokens, or $KEYSTORE_PASS; the mode line in the
		// properties file has to survive.
		file("jboss/server/default/run.conf", "JAVA_OPTS=-Djavax.net.ssl.trustStorePassword=Jaltatia123\n");
		file("jboss/bin/shutdown.sh", "java -Djavax.net.ssl.trustStorePassword=Jaltatia123 ...\n");
		file("spirit/config/security/spirit_security.properties", "com.jaltatia.spirit.security.mode=tls\n");
		file("spirit/scripts/configureSpiritSecurity.sh", "trust=PAN_TRUST_PWD key=PAN_KEYSTORE_PWD\n");
		file("panther/utils/bin/jboss/disableApache.sh", "keytool -storepass $KEYSTORE_PASS\n");
		return idata;
	}

	@Test
	public void writesTheStoreDetailsOfTheTrustManagerIntoJBossAndSpirit() throws Exception {
		jbossTree();
		File keyStore = file("jboss/server/default/conf/tm/spirit.keystore", "k");
		file("jboss/server/default/conf/tm/spirit.truststore", "t");
		// Store names are relative to the tm folder; the trust password tsecret belongs in
		// run.conf, shutdown.sh and trust=, and the key password ksecret in key= and -storepass.
		file("jboss/server/default/conf/tm/spirit.properties", "keyAlias=spirit\nkeyPassword=kp\n"
				+ "keyStore=spirit.keystore\nkeyStorePassword=ksecret\ntrustStore=spirit.truststore\ntrustStorePassword=tsecret\n");

		assertTrue(processPanelJob(TMSpiritSecurityHelper.class));
		assertEquals("JAVA_OPTS=-Djavax.net.ssl.trustStorePassword=tsecret\n", read("jboss/server/default/run.conf"));
		// The trailing space checks that the whole old value was replaced, not just its start.
		assertTrue(read("jboss/bin/shutdown.sh").contains("trustStorePassword=tsecret "));
		assertEquals("trust=tsecret key=ksecret\n", read("spirit/scripts/configureSpiritSecurity.sh"));
		assertEquals("keytool -storepass ksecret\n", read("panther/utils/bin/jboss/disableApache.sh"));
		Properties security = new Properties();
		// Loaded as Properties so the checks hold whatever order or extra lines the job writes.
		try (FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "spirit/config/security/spirit_security.properties"))) {
			security.load(in);
		}
		assertEquals(keyStore.getAbsolutePath(), security.getProperty("com.jaltatia.spirit.security.identityKeyStore"));
		assertEquals("tls", security.getProperty("com.jaltatia.spirit.security.mode"));
		String encrypted = read("spirit/config/security/identityKeyStore.pwd");
		// The password file must have content and must not hold the key store password in plain
		// text.
		assertFalse(encrypted.isEmpty() || encrypted.contains("ksecret"));
	}

	@Test
	public void failsWithoutTheTrustManagerConfiguration() throws Exception {
		// Called after jbossTree, so it overrides the empty TM_CONFIG_LOC; no-tm is never created.
		jbossTree().setVariable("TM_CONFIG_LOC", new File(tmp.getRoot(), "no-tm").getPath());
		assertFalse(processPanelJob(TMSpiritSecurityHelper.class));
		// The untouched token shows the script was not rewritten when the configuration is
		// missing.
		assertTrue(read("spirit/scripts/configureSpiritSecurity.sh").contains("PAN_TRUST_PWD"));
	}
}
