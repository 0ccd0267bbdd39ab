package com.jaltatia.panther.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
		assertEquals(Arrays.asList("core 1.0", "docs 1.0"), inventory());
		assertTrue(new File(product, "docs/README.txt").isFile());

		// no -e/-f: the prompts end at the end of the input
		ExampleInstaller.Run run = uninstall("-m", "unattended", "-i", file("docs.properties"));
		assertEquals(run.output, 0, run.exitStatus);
		assertFalse(new File(product, "docs").exists());
		assertFalse(new File(product, "Uninstaller/docs").exists());
		assertTrue(new File(product, "bin/example.sh").isFile());
		assertEquals(Arrays.asList("core 1.0"), inventory());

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
		assertEquals(Arrays.asList("core 2.0", "core 1.0"), inventory());
		assertTrue(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8).contains("version 2.0"));
		ExampleInstaller.responseFile(dir, "rollback.properties", "Uninstall", "rollback", "packs", "core");

		ExampleInstaller.Run run = uninstall("-m", "unattended", "-i", file("rollback.properties"),
				"-e", "false", "-f", "false");

		assertEquals(run.output, 0, run.exitStatus);
		assertEquals(Arrays.asList("core 1.0"), inventory());
		assertEquals(installed, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(product, "Uninstaller/core/2.0.0.0").exists());
		assertTrue(new File(product, "Uninstaller/core/1.0.0.0/uninstaller.jar").isFile());
	}

	@Test
	public void guiUninstallRemovesThePackCheckedInTheTree() throws Exception {
		install("example-installer.jar", "core,docs");
		int display = 60;
		while (new File("/tmp/.X11-unix/X" + display).exists() || new File("/tmp/.X" + display + "-lock").exists()) {
			display++;
		}
		Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1024x768x24")
				.redirectErrorStream(true).redirectOutput(new File(dir, "xvfb.log")).start();
		try {
			for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + display).exists(); i++) {
				Thread.sleep(100);
			}
			ExampleInstaller.Run run = start(false, "DISPLAY=:" + display, java(), "-Djava.io.tmpdir=" + dir,
					"-Dpack=Docs", "-cp", new File(product, "Uninstaller/uninstaller.jar") + File.pathSeparator
							+ System.getProperty("basedir", ".") + "/target/test-classes",
					UninstallGuiDriver.class.getName(), "-u", "true", "-m", "gui", "-e", "false", "-f", "false");
			assertEquals(run.output, 0, run.exitStatus);
			assertTrue(run.output, run.output.contains("checked Docs - 1.0.0.0: true"));
			assertTrue(run.output, run.output.contains("clicked Done"));
		} finally {
			xvfb.destroy();
		}
		assertFalse(new File(product, "docs").exists());
		assertTrue(new File(product, "bin/example.sh").isFile());
		assertEquals(Arrays.asList("core 1.0"), inventory());
		assertTrue(Arrays.toString(new File(product, "install_logs").list()).contains("uninstall-log"));
	}

	@Test
	public void versionInfoReportsTheInstalledPacksVersionsAndDates() throws Exception {
		install("example-installer.jar", "core,docs");
		install("example-installer-2.0.jar", "core");
		String script = new File(product, "installdata/versionInfo.sh").getPath();

		String report = start(false, null, "sh", script).output;
		assertTrue(report, report.matches("(?s).*\\|  Core +\\|  2\\.0\\.0\\.0 +\\|  \\d\\d-\\w\\w\\w-\\d\\d \\d\\d:\\d\\d +\\|\n"
				+ "\\| +\\|  1\\.0\\.0\\.0 +\\|.*\\|  Docs +\\|  1\\.0\\.0\\.0 .*"));

		String docs = start(false, null, "sh", script, "docs").output;
		assertTrue(docs, docs.contains("Docs") && !docs.contains("Core"));
		assertTrue(start(false, null, "sh", script, "nosuch").output.contains("No such pack is installed."));
	}

	private void install(String jar, String packs) throws Exception {
		ExampleInstaller.responseFile(dir, "install.properties", "INSTALL_PATH", product.getPath(), "packs", packs,
				"localeISO3", "eng");
		ExampleInstaller.Run run = start(true, null, java(), "-Djava.io.tmpdir=" + dir, "--add-opens",
				"java.base/jdk.internal.loader=ALL-UNNAMED", "-cp", new File(ExampleInstaller.jar().getParent(), jar)
						.getPath(), JaltatiaInstaller.class.getName(), "-m", "unattended", "-i", "install.properties",
				"-b", "false");
		assertEquals(run.output, 0, run.exitStatus);
	}

	private ExampleInstaller.Run uninstall(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("sh",
				new File(product, "Uninstaller/runUninstaller.sh").getPath()));
		command.addAll(Arrays.asList(args));
		return start(false, "JAVA_TOOL_OPTIONS=-Djava.io.tmpdir=" + dir, command.toArray(new String[0]));
	}

	/**
	 * Runs a command in dir (unless asRoot, when run as root: as user nobody, on a tree opened to
	 * it), with the JVM's java first on PATH, an extra environment variable NAME=value and closed
	 * input.
	 */
	private ExampleInstaller.Run start(boolean asRoot, String env, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		if (!asRoot && "root".equals(System.getProperty("user.name"))) {
			openToAll(dir);
			command.addAll(Arrays.asList("setpriv", "--reuid=65534", "--regid=65534", "--clear-groups"));
		}
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
		builder.environment().put("PATH", java().replaceAll("/java$", "") + File.pathSeparator + System.getenv("PATH"));
		if (env != null) {
			builder.environment().put(env.substring(0, env.indexOf('=')), env.substring(env.indexOf('=') + 1));
		}
		Process process = builder.start();
		process.getOutputStream().close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream stdout = process.getInputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = stdout.read(buffer)) > 0;) {
			output.write(buffer, 0, n);
		}
		assertTrue("did not end", process.waitFor(120, TimeUnit.SECONDS));
		return new ExampleInstaller.Run(process.exitValue(), output.toString("UTF-8"));
	}

	private static void openToAll(File file) {
		file.setReadable(true, false);
		file.setWritable(true, false);
		file.setExecutable(file.isDirectory() || file.canExecute(), false);
		File[] children = file.listFiles();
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

	/** The inventory's pack versions, "id version" each, in its order. */
	private List<String> inventory() throws Exception {
		List<String> versions = new ArrayList<String>();
		File inventory = new File(product, "installdata/inventory.xml");
		if (!inventory.exists()) {
			return versions;
		}
		org.w3c.dom.NodeList packs = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(inventory).getElementsByTagName("pack");
		for (int i = 0; i < packs.getLength(); i++) {
			org.w3c.dom.Element pack = (org.w3c.dom.Element) packs.item(i);
			org.w3c.dom.NodeList list = pack.getElementsByTagName("version");
			for (int j = 0; j < list.getLength(); j++) {
				versions.add(pack.getAttribute("id") + " " + ((org.w3c.dom.Element) list.item(j)).getAttribute("id"));
			}
		}
		return versions;
	}
}
