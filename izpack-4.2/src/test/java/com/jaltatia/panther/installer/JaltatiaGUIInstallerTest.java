/*
 * Drives the GUI installer in a child JVM under its own Xvfb, through GuiDriver, and checks the
 * driver's printed lines and the files on disk. Each test writes a prefill response file, and
 * drive then launches GuiDriver with a Next count and installer arguments, sending all output to
 * driver.log. The first test expects a finished install that uses the prefilled path and packs and
 * writes an output response file. The second expects a refused post-panel action to keep the packs
 * panel and install nothing.
 */
package com.jaltatia.panther.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The GUI install of target/example/gui-installer.jar under an Xvfb started on a free display,
 * driven by GuiDriver in a child JVM.
 */
public class JaltatiaGUIInstallerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void installsWithThePrefilledValuesAndWritesTheOutputResponseFile() throws Exception {
		File dir = folder.getRoot();
		File product = new File(dir, "product");
		ExampleInstaller.responseFile(dir, "prefill.properties", "INSTALL_PATH", product.getPath(), "packs", "core");
		String output = drive(dir, 2, "-m", "gui", "-i", "prefill.properties", "-o", "out.properties", "-b", "false");
		// GuiDriver prints "panel <class> <install path>" after each step, so this shows the
		// target panel took the prefilled INSTALL_PATH.
		assertTrue(output, output.contains("panel com.izforge.izpack.panels.TargetPanel " + product.getPath()));
		assertTrue(output, output.contains("installed true"));
		assertTrue(new File(product, "bin/example.sh").isFile());
		// the prefill deselected the preselected docs pack
		assertFalse(new File(product, "docs/README.txt").exists());
		// The output response file named by -o is looked up under the install path, not under dir.
		Properties out = ExampleInstaller.load(new File(product, "out.properties"));
		assertEquals(product.getPath(), out.getProperty("INSTALL_PATH"));
		assertEquals("core", out.getProperty("packs"));
	}

	@Test
	public void refusingPostPanelActionKeepsThePanel() throws Exception {
		File dir = folder.getRoot();
		File product = new File(dir, "product");
		ExampleInstaller.responseFile(dir, "prefill.properties", "INSTALL_PATH", product.getPath(), "packs",
				"core,mgmtid");
		// Selecting mgmtid makes the packs panel show a dialog; GuiDriver answers it with its
		// first button.
		String output = drive(dir, 2, "-i", "prefill.properties", "-b", "false");
		assertTrue(output, output.contains("needs the SPIRIT agent"));
		// After splitting on the panel prefix, the last piece begins with the class of the last
		// panel printed, which must still be PacksPanel after both Next presses.
		String[] panels = output.split("panel com.izforge.izpack.panels.");
		assertTrue(output, panels[panels.length - 1].startsWith("PacksPanel"));
		assertTrue(output, output.contains("installed false"));
		assertFalse(new File(product, "bin").exists());
		assertFalse(new File(product, "autoInstall_Panther_Example.properties").exists());
	}

	/**
	 * Runs GuiDriver with the given number of Next presses and installer arguments in dir, under
	 * an Xvfb of its own, with a stand-in "service" command first on PATH; returns its output.
	 */
	private static String drive(File dir, int nexts, String... args) throws Exception {
		File bin = new File(dir, "bin-standins");
		bin.mkdir();
		File service = new File(bin, "service");
		// A shell script that prints "<first argument>: unrecognized service"; placing its folder
		// first on PATH makes the installer's service calls run it.
		Files.write(service.toPath(), "#!/bin/sh\necho \"$1: unrecognized service\"\n".getBytes());
		service.setExecutable(true);
		Process xvfb = ExampleInstaller.xvfb();
		try {
			File jar = new File(ExampleInstaller.jar().getParentFile(), "gui-installer.jar");
			// test-classes is added to the class path so the child can load GuiDriver, which reads
			// the Next count as its first argument.
			List<String> command = new ArrayList<String>(Arrays.asList(
					new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Djava.io.tmpdir=" + dir.getAbsolutePath(),
					"--add-opens", "java.base/jdk.internal.loader=ALL-UNNAMED",
					"-cp", jar.getAbsolutePath() + File.pathSeparator + new File(System.getProperty("basedir", "."), "target/test-classes").getAbsolutePath(),
					GuiDriver.class.getName(), String.valueOf(nexts)));
			command.addAll(Arrays.asList(args));
			// Output goes to a file rather than a pipe, so the child cannot stall on a full pipe
			// while the test waits for it.
			ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
					.redirectOutput(new File(dir, "driver.log"));
			// display blocks until Xvfb reports the display number it chose.
			builder.environment().put("DISPLAY", ExampleInstaller.display(xvfb));
			builder.environment().put("PATH", bin.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
			Process child = builder.start();
			boolean ended = child.waitFor(90, TimeUnit.SECONDS);
			// The child is killed in every case; the log is read before asserting that it ended,
			// so a timeout message shows the output.
			child.destroyForcibly();
			String output = new String(Files.readAllBytes(new File(dir, "driver.log").toPath()));
			assertTrue("the installer did not end:\n" + output, ended);
			// Runs only after the ended check passes, so exitValue has a real status and does not
			// throw.
			assertEquals(output, 0, child.exitValue());
			return output;
		} finally {
			// Stops the Xvfb and waits for it, even when an assertion failed.
			xvfb.destroy();
			xvfb.waitFor();
		}
	}
}
