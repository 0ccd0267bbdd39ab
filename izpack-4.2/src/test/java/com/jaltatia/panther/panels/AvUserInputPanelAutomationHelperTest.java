package com.jaltatia.panther.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.panther.installer.ExampleInstaller;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The field validators of the database example installer's userInputSpec.xml, run by
 * AvUserInputPanelAutomationHelper in unattended installs. Each refusal here comes before the database
 * panel's own check, so no database is needed; the accepted values are in DatabasePostPanelActionTest.
 */
public class AvUserInputPanelAutomationHelperTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The JBoss tree (server/avmgmt, bin/run.sh) is there so the JBOSSDIR field passes.
	 * keysAndValues go after the defaults, and the tests rely on a repeated key taking the later
	 * value.
	 */
	ExampleInstaller.Run install(String... keysAndValues) throws Exception {
		File dir = temp.getRoot();
		File jboss = new File(dir, "jboss");
		new File(jboss, "server/avmgmt").mkdirs();
		new File(jboss, "bin").mkdirs();
		new File(jboss, "bin/run.sh").createNewFile();
		String[] response = { "INSTALL_PATH", new File(dir, "product").getPath(), "packs", "core,db",
				"localeISO3", "eng", "JBOSSDIR", jboss.getPath(), "https.local.port", "8443",
				"https.remote.port", "8444", "JBossJMSPort", "8093", "Database1", "Postgres",
				"DatabaseHost", "localhost", "DatabaseHostPort", "5432" };
		String[] all = new String[response.length + keysAndValues.length];
		System.arraycopy(response, 0, all, 0, response.length);
		System.arraycopy(keysAndValues, 0, all, response.length, keysAndValues.length);
		ExampleInstaller.responseFile(dir, "autoInstall.properties", all);
		return ExampleInstaller.start(ExampleInstaller.jar("db-installer.jar"), dir, "", "-m", "unattended",
				"-i", "autoInstall.properties", "-b", "false");
	}

	static void assertRefused(ExampleInstaller.Run run, String variable) {
		assertEquals(run.output, 1, run.exitStatus);
		// The newline makes the match end at the name, so DatabaseHost is not matched by a refusal
		// of DatabaseHostPort.
		assertTrue(run.output, run.output.contains("Invalid value for variable: " + variable + "\n"));
		assertTrue(run.output, run.output.contains("Automated installation failed at panel"));
	}

	@Test
	public void aPortOutOfRangeIsRefusedAfterADuplicatePortThatIsNotFatal() throws Exception {
		// the remote port repeats the local one: the port validator refuses it without making it fatal,
		// so the next field is still checked
		ExampleInstaller.Run run = install("https.remote.port", "8443", "JBossJMSPort", "65536");
		assertRefused(run, "JBossJMSPort");
		assertFalse(new File(temp.getRoot(), "product/bin/example.sh").exists());
	}

	@Test
	public void anUnresolvableDatabaseHostIsRefused() throws Exception {
		// The .invalid top-level domain is reserved and never resolves.
		assertRefused(install("DatabaseHost", "no-such-host.invalid"), "DatabaseHost");
	}
}
