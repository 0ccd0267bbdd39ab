/*
 * Runs each example installer jar unattended in a child JVM through ExampleInstaller.start and
 * checks its exit status, its output, the files under the install path and the inventory string.
 * Each test first writes a response file into the temporary folder and passes "-b false" with it.
 * The cases cover a plain install that writes output and uninstall response files, a group choice
 * with a repeated pack and dependencies, a failing post-install step that rolls back, refused runs
 * that leave no lock behind, argument errors, and a rejected install path.
 */
package com.jaltatia.panther.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The unattended install of the example installer through its start.
 */
public class JaltatiaInstallerTest {

	/**
	 * Every test installs to "product" under the root, so each one needs a fresh folder.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void unattendedInstallInstallsTheSelectedPacksAndRecordsThem() throws Exception {
		File dir = temp.getRoot();
		File installPath = new File(dir, "product");
		ExampleInstaller.responseFile(dir, "autoInstall.properties",
				"INSTALL_PATH", installPath.getPath(), "packs", "core", "localeISO3", "eng");

		// An empty input closes the child's stdin at once, so no prompt can wait for an answer.
		ExampleInstaller.Run run = ExampleInstaller.start(dir, "", "-m", "unattended",
				"-i", "autoInstall.properties", "-o", "out.properties", "-b", "false");

		assertEquals(run.output, 0, run.exitStatus);
		assertTrue(new File(installPath, "bin/example.sh").isFile());
		assertFalse("docs was not selected", new File(installPath, "docs/README.txt").exists());
		assertFalse("lock removed", new File(installPath, "lock").exists());

		// inventory lists each pack as "id: version"; here only core 1.0 is recorded.
		assertEquals("[core: 1.0]", ExampleInstaller.inventory(installPath));

		// The file named by -o lands in the install path; it has to repeat the path, packs and
		// locale that were given.
		Properties output = ExampleInstaller.load(new File(installPath, "out.properties"));
		assertEquals(installPath.getPath(), output.getProperty("INSTALL_PATH"));
		assertEquals("core", output.getProperty("packs"));
		assertEquals("eng", output.getProperty("localeISO3"));

		// The uninstaller keeps its own response file with the installed packs, and the generated
		// scripts must be executable.
		Properties uninstall = ExampleInstaller.load(new File(installPath, "Uninstaller/autoUninstall.properties"));
		assertEquals("core", uninstall.getProperty("packs"));
		assertTrue(new File(installPath, "Uninstaller/runUninstaller.sh").canExecute());
		assertTrue(new File(installPath, "installdata/versionInfo.sh").canExecute());
	}

	@Test
	public void aGroupChoiceInstallsEachNamedPackOfTheGroupOnceWithItsDependencies() throws Exception {
		File dir = temp.getRoot();
		File installPath = new File(dir, "product");
		// docs is in no group; server (depending on lib, depending on base) named twice, as a fed-back file may
		ExampleInstaller.responseFile(dir, "autoInstall.properties", "INSTALL_PATH", installPath.getPath(),
				"installgroup", "Minimal", "packs", "server,docs,server");

		ExampleInstaller.Run run = ExampleInstaller.start(ExampleInstaller.jar("example-installer-groups.jar"), dir, "",
				"-m", "unattended", "-i", "autoInstall.properties", "-o", "out.properties", "-b", "false");

		assertEquals(run.output, 0, run.exitStatus);
		// Expected order: server once despite being named twice, then lib and base from its
		// dependency chain; docs is dropped because it is in no group.
		assertEquals("server,lib,base", ExampleInstaller.load(new File(installPath, "out.properties")).getProperty("packs"));
		assertFalse(new File(installPath, "docs").exists());
		// The inventory keeps the same order and also holds no docs.
		assertEquals("[server: 1.0, lib: 1.0, base: 1.0]", ExampleInstaller.inventory(installPath));
	}

	@Test
	public void aFailingPostInstallStepEndsTheInstallInError() throws Exception {
		File dir = temp.getRoot();
		File installPath = new File(dir, "product");
		ExampleInstaller.responseFile(dir, "autoInstall.properties", "INSTALL_PATH", installPath.getPath(),
				"packs", "core,setup");

		// setup's bin/setup.sh exits 1 and has failure="abort"
		ExampleInstaller.Run run = ExampleInstaller.start(ExampleInstaller.jar("example-installer-failing.jar"), dir, "",
				"-m", "unattended", "-i", "autoInstall.properties", "-b", "false");

		// Exit status 1 marks a failed install, and the output names InstallPanel as the panel
		// that failed.
		assertEquals(run.output, 1, run.exitStatus);
		assertTrue(run.output, run.output.contains("Automated installation failed at panel com.izforge.izpack.panels.InstallPanel"));
		// The core file was installed before the failing step; its absence shows the rollback
		// removed it.
		assertFalse("rolled back", new File(installPath, "bin/example.sh").exists());
	}

	@Test
	public void aRefusedRunLeavesNoLockSoTheCorrectedRunInstalls() throws Exception {
		File dir = temp.getRoot();
		File installPath = new File(dir, "product");
		// The unknown pack name makes the installer refuse the first file, while the second file
		// uses the same install path with a valid pack.
		ExampleInstaller.responseFile(dir, "bad.properties", "INSTALL_PATH", installPath.getPath(), "packs", "bogus");
		ExampleInstaller.responseFile(dir, "good.properties", "INSTALL_PATH", installPath.getPath(), "packs", "core");

		// refused without and with a rollback; a lock left behind would refuse the next run with 255
		for (String rollBack : new String[] { "false", "true" }) {
			// Both runs must exit 1 and not 255, and 255 is what a lock left by an earlier run
			// would produce.
			assertEquals(1, ExampleInstaller.start(dir, "", "-m", "unattended", "-i", "bad.properties",
					"-r", rollBack, "-b", "false").exitStatus);
		}
		// Succeeding on the same install path shows that neither refused run left a lock.
		ExampleInstaller.Run run = ExampleInstaller.start(dir, "", "-m", "unattended", "-i", "good.properties", "-b", "false");

		assertEquals(run.output, 0, run.exitStatus);
		assertTrue(new File(installPath, "bin/example.sh").isFile());
	}

	@Test
	public void argumentErrorsPrintUsageAndFail() throws Exception {
		File dir = temp.getRoot();

		// Each bad call must exit 1 with its own message; the first two also print the usage text.
		ExampleInstaller.Run badMode = ExampleInstaller.start(dir, "", "-m", "bogus", "-b", "false");
		assertEquals(1, badMode.exitStatus);
		assertTrue(badMode.output, badMode.output.contains("Invalid Mode Option"));
		assertTrue(badMode.output, badMode.output.contains("Usage"));

		ExampleInstaller.Run noFile = ExampleInstaller.start(dir, "", "-m", "unattended", "-b", "false");
		assertEquals(1, noFile.exitStatus);
		assertTrue(noFile.output, noFile.output.contains("No Input Response file specified"));
		assertTrue(noFile.output, noFile.output.contains("Usage"));

		ExampleInstaller.Run missingFile = ExampleInstaller.start(dir, "", "-m", "unattended",
				"-i", "missing.properties", "-b", "false");
		assertEquals(1, missingFile.exitStatus);
		assertTrue(missingFile.output, missingFile.output.contains("Specified Response file does not exist"));
	}

	@Test
	public void aRejectedInstallPathStopsTheInstall() throws Exception {
		File dir = temp.getRoot();
		// The '#' in the folder name is what makes the installer reject this path.
		File installPath = new File(dir, "bad#dir");
		ExampleInstaller.responseFile(dir, "autoInstall.properties",
				"INSTALL_PATH", installPath.getPath(), "packs", "core,docs");

		// the mode is read regardless of case
		ExampleInstaller.Run run = ExampleInstaller.start(dir, "", "-m", "UNATTENDED",
				"-i", "autoInstall.properties", "-b", "false");

		// Only a non-zero status is required here, not a particular value.
		assertNotEquals(run.output, 0, run.exitStatus);
		assertTrue(run.output, run.output.contains("Incorrect Install Path"));
		assertFalse(new File(installPath, "bin/example.sh").exists());
		// Rejecting the path leaves no installed files and no inventory.
		assertFalse(new File(installPath, "installdata/inventory.xml").exists());
	}
}
