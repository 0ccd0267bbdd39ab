/*
 * Tests that install the example products unattended into a temporary folder and then run the
 * uninstaller script that the install wrote. Each test checks the remaining files and
 * ExampleInstaller.inventory. Every child process is built by start: under root it is prefixed
 * with setpriv to uid and gid 65534 after the temporary tree is opened to all users. start also
 * puts this JVM's java first on PATH and adds one extra environment variable. install and
 * uninstall wrap start's pattern for the installer jar and runUninstaller.sh. GUI tests run
 * UninstallGuiDriver in a child JVM on an Xvfb display.
 */
package com.jaltatia.panther.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uninstall, rollback and version report of the example product, run from the files its install
 * wrote (Uninstaller/runUninstaller.sh, installdata/versionInfo.sh). Run as root, the uninstall
 * runs as user nobody, so that its look-up of the base inventory creates no /etc/jaltatia-base.loc.
 */
public class UninstallTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Both fields are set in setUp before each test; product is the install path used for every
	 * install in the test.
	 */
	private File dir;

	private File product;

	@Before
	public void setUp() {
		dir = temp.getRoot();
		product = new File(dir, "product");
	}

	@Test
	public void unattendedUninstallRemovesThePacksTheirFilesAndInventoryEntries() throws Exception {
		install("example-installer.jar", "core,docs");
		ExampleInstaller.responseFile(dir, "nosuch.properties", "Uninstall", "uninstall", "packs", "nosuch");
		ExampleInstaller.responseFile(dir, "docs.properties", "Uninstall", "uninstall", "packs", "docs");
		ExampleInstaller.responseFile(dir, "core.properties", "Uninstall", "uninstall", "packs", "core");

		// a pack that is not installed is refused: nothing changes
		assertEquals(0, uninstall("-m", "unattended", "-i", file("nosuch.properties")).exitStatus);
		assertEquals("[core: 1.0, docs: 1.0]", ExampleInstaller.inventory(product));
		assertTrue(new File(product, "docs/README.txt").isFile());

		// no -e/-f: the prompts end at the end of the input
		ExampleInstaller.Run run = uninstall("-m", "unattended", "-i", file("docs.properties"));
		assertEquals(run.output, 0, run.exitStatus);
		assertFalse(new File(product, "docs").exists());
		assertFalse(new File(product, "Uninstaller/docs").exists());
		assertTrue(new File(product, "bin/example.sh").isFile());
		assertEquals("[core: 1.0]", ExampleInstaller.inventory(product));

		// Removing the last pack also removes bin, installdata and the Uninstaller folder itself.
		run = uninstall("-m", "unattended", "-i", file("core.properties"), "-e", "false", "-f", "false");
		assertEquals(run.output, 0, run.exitStatus);
		assertFalse(new File(product, "bin").exists());
		assertFalse(new File(product, "installdata").exists());
		assertFalse(new File(product, "Uninstaller").exists());
	}

	@Test
	public void unattendedRollbackLeavesThePreviousVersionAndRestoresItsFiles() throws Exception {
		install("example-installer.jar", "core");
		File script = new File(product, "bin/example.sh");
		String installed = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
		// version 2.0 replaces the script, keeping the one it replaces
		install("example-installer-2.0.jar", "core");
		// The inventory lists a pack's versions newest first.
		assertEquals("[core: 2.0 1.0]", ExampleInstaller.inventory(product));
		assertTrue(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8).contains("version 2.0"));
		ExampleInstaller.responseFile(dir, "rollback.properties", "Uninstall", "rollback", "packs", "core");

		ExampleInstaller.Run run = uninstall("-m", "unattended", "-i", file("rollback.properties"),
				"-e", "false", "-f", "false");

		assertEquals(run.output, 0, run.exitStatus);
		assertEquals("[core: 1.0]", ExampleInstaller.inventory(product));
		// The rollback must restore the 1.0 script byte for byte.
		assertEquals(installed, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
		// Uninstaller folders are named by four-part versions, one folder per installed version.
		assertFalse(new File(product, "Uninstaller/core/2.0.0.0").exists());
		assertTrue(new File(product, "Uninstaller/core/1.0.0.0/uninstaller.jar").isFile());
	}

	@Test
	public void unattendedUninstallKeepsVersionsWhoseUninstallerIsMissingOrFailsAndGoesOn() throws Exception {
		breakCoreUninstallers();
		ExampleInstaller.responseFile(dir, "uninstall.properties", "Uninstall", "uninstall", "packs", "core,docs");

		ExampleInstaller.Run run = uninstall("-m", "unattended", "-i", file("uninstall.properties"), "-e", "false", "-f", "false");

		// The run exits 1 with the failure banner, yet docs is still removed, so a failing pack
		// does not stop the others. Both core versions stay, here shown with four-part versions.
		assertEquals(run.output, 1, run.exitStatus);
		assertTrue(run.output, run.output.contains("[ Automated uninstallation FAILED! ]"));
		assertFalse(new File(product, "docs").exists());
		assertEquals("[core: 2.0.0.0 1.0.0.0]", ExampleInstaller.inventory(product));
		assertTrue(new File(product, "Uninstaller/core/1.0.0.0/uninstaller.jar").isFile());
	}

	@Test
	public void guiUninstallRemovesThePackCheckedInTheTree() throws Exception {
		install("example-installer.jar", "core,docs");
		ExampleInstaller.Run run = guiUninstall("Docs");
		assertEquals(run.output, 0, run.exitStatus);
		// The driver prints the node text and its selection state; true shows the press checked
		// Docs.
		assertTrue(run.output, run.output.contains("checked Docs - 1.0.0.0: true"));
		assertTrue(run.output, run.output.contains("clicked Done"));
		assertFalse(new File(product, "docs").exists());
		assertTrue(new File(product, "bin/example.sh").isFile());
		assertEquals("[core: 1.0]", ExampleInstaller.inventory(product));
		// The GUI uninstall leaves a log whose name contains uninstall-log in install_logs.
		assertTrue(Arrays.toString(new File(product, "install_logs").list()).contains("uninstall-log"));
	}

	@Test
	public void guiUninstallShowsAndKeepsVersionsWhoseUninstallerIsMissingOrFails() throws Exception {
		breakCoreUninstallers();
		ExampleInstaller.Run run = guiUninstall("Core");
		assertEquals(run.output, 0, run.exitStatus);
		// The deleted 2.0 jar gives the not-found message, and the empty 1.0 jar gives
		// ClassNotFoundException. Both appear as dialogs that the driver closes, and the exit is
		// still 0.
		assertTrue(run.output, run.output.contains("error shown: Uninstaller JAR not found"));
		assertTrue(run.output, run.output.contains("error shown: java.lang.ClassNotFoundException"));
		assertTrue(run.output, run.output.contains("clicked Done"));
		assertEquals("[core: 2.0 1.0, docs: 1.0]", ExampleInstaller.inventory(product));
		assertTrue(new File(product, "Uninstaller/core/1.0.0.0/uninstaller.jar").isFile());
	}

	/**
	 * Installs core and docs, then core 2.0, whose uninstaller jar goes; core 1.0's is left empty.
	 */
	private void breakCoreUninstallers() throws Exception {
		install("example-installer.jar", "core,docs");
		install("example-installer-2.0.jar", "core");
		// The delete is asserted so the test fails here if the jar is not at this path.
		assertTrue(new File(product, "Uninstaller/core/2.0.0.0/uninstaller.jar").delete());
		// A zero-length jar that exists but has no classes.
		Files.write(new File(product, "Uninstaller/core/1.0.0.0/uninstaller.jar").toPath(), new byte[0]);
	}

	/**
	 * Runs UninstallGuiDriver under an Xvfb on the pack whose text starts with pack.
	 */
	private ExampleInstaller.Run guiUninstall(String pack) throws Exception {
		Process xvfb = ExampleInstaller.xvfb();
		try {
			// The class path puts the installed uninstaller.jar first and then the test classes
			// under basedir (the current folder if unset), so UninstallGuiDriver can be loaded.
			// The -Dpack value selects the tree row.
			return start("DISPLAY=" + ExampleInstaller.display(xvfb), java(), "-Djava.io.tmpdir=" + dir,
					"-Dpack=" + pack, "-cp", new File(product, "Uninstaller/uninstaller.jar") + File.pathSeparator
							+ System.getProperty("basedir", ".") + "/target/test-classes",
					UninstallGuiDriver.class.getName(), "-u", "true", "-m", "gui", "-e", "false", "-f", "false");
		} finally {
			// The Xvfb process is destroyed even when start throws.
			xvfb.destroy();
		}
	}

	@Test
	public void versionInfoReportsTheInstalledPacksVersionsAndDates() throws Exception {
		install("example-installer.jar", "core,docs");
		install("example-installer-2.0.jar", "core");
		String script = new File(product, "installdata/versionInfo.sh").getPath();

		String report = start(null, "sh", script).output;
		assertTrue(report, report.matches("(?s).*\\|  Core +\\|  2\\.0\\.0\\.0 +\\|  \\d\\d-\\w\\w\\w-\\d\\d \\d\\d:\\d\\d +\\|\n"
				+ "\\| +\\|  1\\.0\\.0\\.0 +\\|.*\\|  Docs +\\|  1\\.0\\.0\\.0 .*"));

		String docs = start(null, "sh", script, "docs").output;
		assertTrue(docs, docs.contains("Docs") && !docs.contains("Core"));
		// An unknown pack name gets a message in the output.
		assertTrue(start(null, "sh", script, "nosuch").output.contains("No such pack is installed."));
	}

	private void install(String jar, String packs) throws Exception {
		// Each call overwrites install.properties, so the second install of a test uses only its
		// own packs.
		ExampleInstaller.responseFile(dir, "install.properties", "INSTALL_PATH", product.getPath(), "packs", packs,
				"localeISO3", "eng");
		// An empty input string gives the installer no answers on standard input.
		ExampleInstaller.Run run = ExampleInstaller.start(ExampleInstaller.jar(jar), dir, "", "-m", "unattended", "-i",
				"install.properties", "-b", "false");
		assertEquals(run.output, 0, run.exitStatus);
	}

	private ExampleInstaller.Run uninstall(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("sh",
				new File(product, "Uninstaller/runUninstaller.sh").getPath()));
		command.addAll(Arrays.asList(args));
		// The JVM reads JAVA_TOOL_OPTIONS at start-up, so the uninstaller's temporary files go
		// into dir, which is opened to every user when the tests run as root.
		return start("JAVA_TOOL_OPTIONS=-Djava.io.tmpdir=" + dir, command.toArray(new String[0]));
	}

	/**
	 * Runs a command in dir (when run as root: as user nobody, on a tree opened to it), with the
	 * JVM's java first on PATH, an extra environment variable NAME=value and closed input.
	 */
	private ExampleInstaller.Run start(String env, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		if ("root".equals(System.getProperty("user.name"))) {
			// The tree must be opened before the command runs, because user 65534 has to read and
			// write dir and the product.
			openToAll(dir);
			command.addAll(Arrays.asList("setpriv", "--reuid=65534", "--regid=65534", "--clear-groups"));
		}
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir);
		// Removing the trailing /java leaves the bin folder; for example, a java path ending in
		// jdk/bin/java puts jdk/bin before the inherited PATH.
		builder.environment().put("PATH", java().replaceAll("/java$", "") + File.pathSeparator + System.getenv("PATH"));
		if (env != null) {
			// Splits at the first '=' only, so the value may contain '='. For example,
			// JAVA_TOOL_OPTIONS=-Djava.io.tmpdir=/x gives the name JAVA_TOOL_OPTIONS and the value
			// -Djava.io.tmpdir=/x.
			builder.environment().put(env.substring(0, env.indexOf('=')), env.substring(env.indexOf('=') + 1));
		}
		return ExampleInstaller.run(builder, "");
	}

	private static void openToAll(File file) {
		// ownerOnly false sets each permission for all users, not just the owner.
		file.setReadable(true, false);
		file.setWritable(true, false);
		// Directories always get the execute bit so they can be entered; files get it only if they
		// already had it.
		file.setExecutable(file.isDirectory() || file.canExecute(), false);
		File[] children = file.listFiles();
		// listFiles returns null for a plain file, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			openToAll(children[i]);
		}
	}

	private static String java() {
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	private String file(String name) {
		return new File(dir, name).getPath();
	}
}
