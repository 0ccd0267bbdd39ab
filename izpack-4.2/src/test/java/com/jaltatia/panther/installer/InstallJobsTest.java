package com.jaltatia.panther.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The install-time jobs of the example installer with jobs (src/example/install-jobs.xml) in an
 * unattended install: the PantherInstallerListener, the ProcessPanel's executable classes
 * (jobs/ProcessPanel.Spec.xml) and the CAF panel's scripts (jobs/CAFPanel.Spec.xml); and CAFWorker
 * alone in this JVM.
 */
public class InstallJobsTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static File product;
	static ExampleInstaller.Run run;

	/**
	 * A single unattended install in a class-wide folder is shared by every test that reads run
	 * and product.
	 */
	@BeforeClass
	public static void installWithJobs() throws Exception {
		product = new File(temp.newFolder("default"), "product");
		run = install(product);
	}

	static ExampleInstaller.Run install(File product, String... more) throws Exception {
		return install("jobs-installer.jar", product, more);
	}

	static ExampleInstaller.Run install(String jar, File product, String... more) throws Exception {
		// The answers folder is the working directory, so "auto.properties" resolves there.
		return ExampleInstaller.start(ExampleInstaller.jar(jar), answers(product, more), "",
				"-m", "unattended", "-i", "auto.properties", "-b", "false");
	}

	/** Writes auto.properties beside the install path and returns its folder. */
	static File answers(File product, String... more) throws Exception {
		List<String> keysAndValues = new java.util.ArrayList<String>(Arrays.asList("INSTALL_PATH", product.getPath(),
				"PANTHER_INSTALL_PATH", product.getPath(), "packs", "core,docs,jobs", "localeISO3", "eng",
				"db.password", "secret"));
		// Extra pairs come after the defaults. setProperty keeps the last value, so a key repeated
		// here overrides its default.
		keysAndValues.addAll(Arrays.asList(more));
		File dir = product.getParentFile();
		ExampleInstaller.responseFile(dir, "auto.properties", keysAndValues.toArray(new String[0]));
		return dir;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void listenerSetsHostReleaseAndEncryptedVariables() throws Exception {
		assertEquals(run.output, 0, run.exitStatus);
		Properties variables = ExampleInstaller.load(new File(product, "installdata/.confParam"));
		// The platform name is derived from this machine's host name.
		assertEquals("Enterprise-" + InetAddress.getLocalHost().getHostName(), variables.getProperty("SPIRIT.platformName"));
		assertTrue(variables.getProperty("jboss.partition.udpGroup").startsWith("230."));
		assertEquals("1.0.0.42", variables.getProperty("jaltatia.mgmt.installversion"));
		String encrypted = variables.getProperty("db.password_encrypted");
		assertNotNull(encrypted);
		assertFalse(encrypted.contains("secret"));
	}

	@Test
	public void processPanelRunsDeleteUtilAndSetVariable() throws Exception {
		assertTrue(new File(product, "bin/example.sh").isFile());
		assertFalse("DeleteUtil removed the documents", new File(product, "docs").exists());
		assertEquals("configured\n", read(new File(product, "state.txt")));
	}

	@Test
	public void cafScriptsRunAndAFailingOneCountsAsWarning() throws Exception {
		assertEquals(run.output, 0, run.exitStatus);
		// the Windows-only job is left out
		assertTrue(run.output, run.output.contains("Starting process Configure (1/3)"));
		assertEquals("configured " + product.getPath() + "\n", read(new File(product, "configured.txt")));
		assertTrue(run.output, run.output.contains("registration service not reachable"));
		assertTrue("jobs after the failing one run", new File(product, "caf-finished.txt").isFile());
		File[] logs = new File(product, "install_logs").listFiles();
		String log = read(logs[0]);
		// one warning for the first install's missing inventory backup, one for the failing script
		assertTrue(log, log.contains(" 2 WARNINGS"));
		assertTrue(log, log.contains(" 0 ERRORS"));
	}

	@Test
	public void failingScriptWithFailureAbortFailsTheInstall() throws Exception {
		File aborted = new File(temp.newFolder("abort"), "product");
		ExampleInstaller.Run abort = install(aborted, "CAF_ON_FAILURE", "abort");
		assertEquals(abort.output, 1, abort.exitStatus);
		assertTrue(abort.output, abort.output.contains("Automated installation FAILED"));
		assertTrue(new File(aborted, "configured.txt").isFile());
		assertFalse("no job after the failing one", new File(aborted, "caf-finished.txt").exists());
		// rollback on failure (-r, true unless given) removes the files that the run installed
		assertFalse(new File(aborted, "bin/example.sh").exists());
		// and leaves no inventory, lock or answers (CAF_ON_FAILURE in .confParam): the corrected run installs
		assertFalse(new File(aborted, "installdata/inventory.xml").exists());
		// The same install path is run again without CAF_ON_FAILURE and must now install.
		ExampleInstaller.Run corrected = install(aborted);
		assertEquals(corrected.output, 0, corrected.exitStatus);
		assertTrue(new File(aborted, "caf-finished.txt").isFile());
		// "-c true" goes on past the failing script: the jobs after it run and the install completes
		File continued = new File(temp.newFolder("continue"), "product");
		ExampleInstaller.Run goesOn = ExampleInstaller.start(ExampleInstaller.jar("jobs-installer.jar"),
				answers(continued, "CAF_ON_FAILURE", "abort"), "", "-m", "unattended", "-i", "auto.properties", "-b", "false", "-c", "true");
		assertEquals(goesOn.output, 0, goesOn.exitStatus);
		assertTrue(goesOn.output, goesOn.output.contains("[ Automated installation done ]"));
		assertTrue(new File(continued, "caf-finished.txt").isFile());
	}

	/** The install data of the CAFWorker runs in this JVM, whose password field db.password is "secret". */
	static AutomatedInstallData cafData;

	/**
	 * Runs CAFWorker in this JVM, as built for a panel id, on that entry of the test resource
	 * res/CAFPanel.Spec.xml; returns the handler's calls and, last, the worker's result.
	 */
	static List<String> runCafWorker(String panelID) throws Exception {
		// The install data is built once and shared by every runCafWorker call in this class, so
		// ResourceManager.create runs only once.
		if (cafData == null) {
			cafData = com.jaltatia.panther.util.ExecutableClassesTest.installData();
			cafData.localeISO3 = "eng";
			if (cafData.langpack == null)
				cafData.langpack = new LocaleDatabase(new ByteArrayInputStream("<langpack/>".getBytes("UTF-8")));
			cafData.setVariable("ALL_PASSWD_FIELDS", "db.password");
			cafData.setVariable("db.password", "secret");
			ResourceManager.create(cafData);
		}
		final List<String> calls = new java.util.ArrayList<String>();
		// The proxy records each handler call as its name plus arguments and returns null. That
		// return only suits void or object-returning methods.
		AbstractUIProcessHandler handler = (AbstractUIProcessHandler) Proxy.newProxyInstance(
				InstallJobsTest.class.getClassLoader(), new Class[] { AbstractUIProcessHandler.class },
				(proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				});
		CAFWorker worker = new CAFWorker(cafData, handler, panelID, "none");
		worker.run();
		calls.add("result " + worker.getResult());
		return calls;
	}

	@Test
	public void cafOutputReachesTheHandlerWithPasswordsMasked() throws Exception {
		String calls = runCafWorker("talk").toString();
		// Each occurrence of a password field's value is shown as "*****".
		assertTrue(calls, calls.contains("logOutput[login *****, false]"));
		assertTrue(calls, calls.contains("logOutput[login ***** or *****, false]"));
		assertFalse(calls, calls.contains("secret"));
	}

	@Test
	public void aCafFileThatPrintsNothingSucceeds() throws Exception {
		// A spec with one process that prints nothing, in the order the handler is called.
		assertEquals(Arrays.asList("startProcessing[1]", "startProcess[Silent]", "finishProcess", "finishProcessing",
				"result true"), runCafWorker("silent"));
	}

	@Test
	public void aCafSpecThatCannotBeReadFailsAndFinishesProcessing() throws Exception {
		// An unreadable spec starts no processing but still finishes it.
		assertEquals(Arrays.asList("finishProcessing", "result false"), runCafWorker("nameless"));
	}

	@Test
	public void aRolledBackUpgradePutsBackTheFilesItReplaced() throws Exception {
		File upgraded = new File(temp.newFolder("upgrade"), "product");
		assertEquals(0, install(upgraded).exitStatus);
		String script = read(new File(upgraded, "bin/example.sh"));
		// core 2.0 replaces bin/example.sh, then its failing CAF script fails the install
		ExampleInstaller.Run abort = install("example-installer-jobs-2.0.jar", upgraded, "CAF_ON_FAILURE", "abort");
		assertEquals(abort.output, 1, abort.exitStatus);
		assertEquals(script, read(new File(upgraded, "bin/example.sh")));
		assertEquals("[core: 1.0, docs: 1.0, jobs: 1.0]", ExampleInstaller.inventory(upgraded));
		assertFalse(new File(upgraded, "Uninstaller/core/2.0.0.0").exists());
	}
}
