package com.jaltatia.panther.installer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the start of the example installer (target/example/example-installer.jar, built by
 * "mvn verify" before the tests) in a child JVM whose working and temporary folder is a test
 * folder.
 */
public class ExampleInstaller {

	/** The child's exit status and its standard output and error, merged. */
	public static class Run {
		public final int exitStatus;
		public final String output;

		Run(int exitStatus, String output) {
			this.exitStatus = exitStatus;
			this.output = output;
		}
	}

	public static File jar() {
		return jar("example-installer.jar");
	}

	/** One of the example installers in target/example. */
	public static File jar(String name) {
		File jar = new File(System.getProperty("basedir", "."), "target/example/" + name);
		assertTrue("build the example installer first (mvn verify): " + jar, jar.isFile());
		return jar;
	}

	/**
	 * Starts JaltatiaInstaller with the given arguments in dir, with stdin given by input.
	 */
	public static Run start(File dir, String input, String... args) throws Exception {
		return start(jar(), dir, input, args);
	}

	/**
	 * Starts JaltatiaInstaller from the given installer jar.
	 */
	public static Run start(File jar, File dir, String input, String... args) throws Exception {
		// java.io.tmpdir sends the installer's temporary files into the test folder. --add-opens
		// lets class path code reflect into jdk.internal.loader.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + dir.getAbsolutePath(),
				"--add-opens", "java.base/jdk.internal.loader=ALL-UNNAMED",
				"-cp", jar.getAbsolutePath(), JaltatiaInstaller.class.getName()));
		command.addAll(Arrays.asList(args));
		return run(new ProcessBuilder(command).directory(dir), input);
	}

	/**
	 * Runs the builder's command with stdin given by input; its exit status and merged output.
	 */
	public static Run run(ProcessBuilder builder, String input) throws Exception {
		// Error is merged into output, so one stream is read and nothing blocks on an unread
		// second pipe.
		Process process = builder.redirectErrorStream(true).start();
		OutputStream stdin = process.getOutputStream();
		stdin.write(input.getBytes(StandardCharsets.UTF_8));
		// Closing stdin gives the child end of input after the given text.
		stdin.close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream stdout = process.getInputStream();
		byte[] buffer = new byte[8192];
		// The output is read to its end before waitFor, so the child never stalls on a full pipe.
		// read returns -1 at end.
		for (int n; (n = stdout.read(buffer)) > 0;) {
			output.write(buffer, 0, n);
		}
		assertTrue("did not end", process.waitFor(120, TimeUnit.SECONDS));
		return new Run(process.exitValue(), output.toString("UTF-8"));
	}

	/**
	 * Starts an Xvfb on a free display that it picks itself; display(xvfb) names it.
	 */
	public static Process xvfb() throws IOException {
		// "-displayfd 1" makes Xvfb pick a free display and write its number to standard output
		// once it is ready. Writing error to /dev/null limits this to Unix-like systems.
		return new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1024x768x24", "-nolisten", "tcp")
				.redirectError(new File("/dev/null")).start();
	}

	/** The DISPLAY value (":n") of an Xvfb that xvfb() started. */
	public static String display(Process xvfb) throws IOException {
		// This blocks until Xvfb writes the number; the result is null if Xvfb exits first.
		String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
		assertNotNull("Xvfb did not start", display);
		return ":" + display.trim();
	}

	/** The inventory's packs with their versions and patch versions, in the file's order. */
	public static String inventory(File installPath) throws Exception {
		// getElementsByTagName searches all descendants. The result looks like "[core: 1.0, docs:
		// 1.0, jobs: 1.0]", with " patch <id> requires <version>" appended for each patch.
		NodeList packs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(installPath, "installdata/inventory.xml")).getElementsByTagName("pack");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < packs.getLength(); i++) {
			Element pack = (Element) packs.item(i);
			text.append(i > 0 ? ", " : "").append(pack.getAttribute("id")).append(":");
			NodeList versions = pack.getElementsByTagName("version");
			for (int j = 0; j < versions.getLength(); j++) {
				text.append(" ").append(((Element) versions.item(j)).getAttribute("id"));
			}
			NodeList patches = pack.getElementsByTagName("patchversion");
			for (int j = 0; j < patches.getLength(); j++) {
				Element patch = (Element) patches.item(j);
				text.append(" patch ").append(patch.getAttribute("id"))
						.append(" requires ").append(patch.getAttribute("requiredVersion"));
			}
		}
		return "[" + text + "]";
	}

	/**
	 * Writes a response file into dir.
	 */
	public static File responseFile(File dir, String name, String... keysAndValues) throws IOException {
		Properties properties = new Properties();
		// Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException, and
		// a repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		File file = new File(dir, name);
		OutputStream out = new FileOutputStream(file);
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Properties.load on a stream reads ISO 8859-1 with escapes, which matches what
	 * Properties.store writes.
	 */
	public static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new java.io.FileInputStream(file);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}
}
