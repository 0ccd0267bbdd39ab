/*
 * Tests that install successive example installers into one product folder and check the
 * inventory, .confParam and the lock file. The install helper rewrites autoInstall.properties with
 * INSTALL_PATH first and the test's answers after it. It runs the given jar unattended, asserts
 * the expected exit status and, on success, asserts the lock file is gone. install also sets
 * installPath, which confParam reads.
 */
package com.jaltatia.panther.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Newer versions and patches installed over an installed example product, through the start:
 * example-installer.jar is version 1.0 of pack core, -2.0.jar version 2.0, -patch.jar the patch
 * 2.0.0.1 that requires 2.0.0.0, -badpatch.jar the patch 2.0.0.2 that requires 1.5.0.0.
 */
public class UpgradeInstallTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set on every call to install, always to the product folder under the temporary root.
	 */
	private File installPath;

	@Test
	public void anUpdateThenAPatchAreRecordedOverTheInstalledVersions() throws Exception {
		// ANSWER is only in this first response file; the 2.0 install must carry it over.
		install("example-installer.jar", 0, "packs", "core", "ANSWER", "42");

		install("example-installer-2.0.jar", 0, "packs", "core");
		assertEquals("[core: 2.0 1.0]", ExampleInstaller.inventory(installPath));
		Properties conf = confParam();
		assertEquals("2.0", conf.getProperty("core_VERSION"));
		assertEquals("1.0.0.0", conf.getProperty("core_PREV_VERSION"));
		assertEquals("2.0.0", conf.getProperty("core_PAYLOAD_VERSION"));
		assertEquals("1.0.0", conf.getProperty("core_PREV_PAYLOAD_VERSION"));
		// Each payload version part becomes two digits: 1.0.0 gives 010000 and 2.0.0 gives 020000,
		// joined as previous_new.
		assertEquals("010000_020000", conf.getProperty("core_UUR_FILE"));
		assertEquals("UPGRADE", conf.getProperty("core_INSTALLTYPE"));
		assertEquals("the earlier run's answer carried", "42", conf.getProperty("ANSWER"));

		// docs is no patch: the validator removes it, and the response file's selection does not
		// bring it back
		install("example-installer-patch.jar", 0, "packs", "core,docs");
		// The inventory records the patch version and the version it requires after the installed
		// versions.
		assertEquals("[core: 2.0 1.0 patch 2.0.0.1 requires 2.0.0.0]", ExampleInstaller.inventory(installPath));
		assertEquals("PATCH", confParam().getProperty("core_INSTALLTYPE"));
		assertEquals("2.0.0.1", confParam().getProperty("core_VERSION"));
		assertFalse(new File(installPath, "docs").exists());
	}

	@Test
	public void aPatchWhoseRequiredVersionIsNotInstalledInstallsNothing() throws Exception {
		install("example-installer-2.0.jar", 0, "packs", "core");
		// With the script gone, its absence after the refused patch shows that nothing was
		// installed.
		new File(installPath, "bin/example.sh").delete();

		ExampleInstaller.Run run = install("example-installer-badpatch.jar", 1, "packs", "core");

		assertTrue(run.output, run.output.contains(
				"Nothing was installed: the checks refused the pack Core with version: 2.0.0.2"));
		assertEquals("[core: 2.0]", ExampleInstaller.inventory(installPath));
		assertFalse(new File(installPath, "bin/example.sh").exists());
		// The lock file is removed even when the checks refuse the install.
		assertFalse(new File(installPath, "lock").exists());
	}

	@Test
	public void aLockFileInTheInstallPathRefusesTheInstall() throws Exception {
		installPath = new File(temp.getRoot(), "product");
		installPath.mkdirs();
		new File(installPath, "lock").createNewFile();

		// A lock file that was already there makes the installer exit 255 without installing.
		ExampleInstaller.Run run = install("example-installer.jar", 255, "packs", "core");

		assertTrue(run.output, run.output.contains("A lock file shows another installation running in "
				+ installPath.getPath()));
		assertFalse(new File(installPath, "bin/example.sh").exists());
		// The lock that was already there is left in place.
		assertTrue(new File(installPath, "lock").exists());
	}

	/** Runs the given installer unattended on a response file with the install path and answers. */
	private ExampleInstaller.Run install(String jar, int exitStatus, String... answers) throws Exception {
		File dir = temp.getRoot();
		installPath = new File(dir, "product");
		List<String> values = new ArrayList<String>();
		values.add("INSTALL_PATH");
		values.add(installPath.getPath());
		for (String answer : answers) {
			values.add(answer);
		}
		ExampleInstaller.responseFile(dir, "autoInstall.properties", values.toArray(new String[0]));
		ExampleInstaller.Run run = ExampleInstaller.start(ExampleInstaller.jar(jar), dir, "",
				"-m", "unattended", "-i", "autoInstall.properties", "-b", "false");
		assertEquals(run.output, exitStatus, run.exitStatus);
		// The lock check runs only for expected success, since failed runs are asserted by each
		// test itself.
		if (exitStatus == 0) {
			assertFalse("lock removed", new File(installPath, "lock").exists());
		}
		return run;
	}

	private Properties confParam() throws Exception {
		return ExampleInstaller.load(new File(installPath, "installdata/.confParam"));
	}
}
