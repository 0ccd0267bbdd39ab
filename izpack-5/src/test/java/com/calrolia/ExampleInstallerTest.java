/*
 * Runs the built installer jar end to end in child JVMs. The class setup performs one console
 * install that records its answers to a file, and the automated and update tests both edit and
 * replay that file, so they need the setup to have run. A shell script named systemctl, first on
 * the children's PATH, appends each call to the calls file. The GUI test instead runs a driver as
 * user 65534 on its own X server and expects a refusal.
 */
package com.calrolia;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the example installer (target/calrolia-agent-installer.jar) as its users do, with a stand-in
 * systemctl first on PATH that records its calls.
 */
public class ExampleInstallerTest {
    /**
     * Relative path, so the tests must run from the module folder after the jar has been built.
     */
    private static final File INSTALLER = new File("target/calrolia-agent-installer.jar");

    /**
     * Class-wide, so the bin folder, the calls file and the recorded answers outlive each test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File bin;
    private static File calls;
    private static File consoleInstall;
    private static File recorded;
    private static String consoleOutput;

    /**
     * An assumption failing here skips the whole class, every test included, when the tests do not
     * run as root.
     */
    @BeforeClass
    public static void consoleInstallRecordsItsAnswers() throws Exception {
        Assume.assumeTrue("the agent packs need root", "root".equals(System.getProperty("user.name")));
        bin = tmp.newFolder("bin");
        calls = new File(tmp.getRoot(), "calls");
        // The script appends one line per call, such as 'systemctl stop <service>', to the calls
        // file; it must be executable for the installer to run it.
        write(new File(bin, "systemctl"), "#!/bin/sh\necho \"systemctl $*\" >> " + calls + "\n").setExecutable(true);
        consoleInstall = new File(tmp.getRoot(), "console");
        recorded = new File(tmp.getRoot(), "auto.xml");
        // path, confirm, continue, USB no, Desktop yes, continue, X11 folder as found, continue,
        // record the answers
        consoleOutput = run(null, String.join("\n", consoleInstall.getPath(), "O", "1", "n", "y", "1", "", "1", "y",
                recorded.getPath(), ""), "-console");
    }

    @Test
    public void consoleRunIsDrivenThroughItsPrompts() throws IOException {
        assertTrue(consoleOutput, consoleOutput.contains("[ Console installation done ]"));
        // USB is preselected in install.xml, but this machine has no USB service.
        assertTrue(consoleOutput.contains("[ ] Include optional pack 'USB'"));
        assertFalse("SSO is hidden without an SSO setting", consoleOutput.contains("'SSO'"));
        assertTrue("the X11 folder is found", consoleOutput.matches("(?s).*X11 library folder:\\[/.+].*"));
        assertTrue(new File(consoleInstall, "CalroliaDesktop.jar").exists());
        assertTrue(read(new File(consoleInstall, "leostreamagent.conf")).contains("agent_port=8080"));
        assertTrue(read(recorded).contains("<comment>auto-generated</comment>"));
    }

    @Test
    public void automatedRunReplaysTheRecordedFileAndRestartsTheAgent() throws Exception {
        File target = new File(tmp.getRoot(), "automated");
        // Redirects the recorded install path to a fresh folder so this run doesn't install over
        // the console one.
        File auto = write(tmp.newFile(), read(recorded).replace(consoleInstall.getPath(), target.getPath()));
        // Cleared so that only this run's systemctl calls are compared.
        calls.delete();
        String out = run(null, "", auto.getPath());
        assertTrue(out, out.contains("[ Automated installation done ]"));
        String conf = read(new File(target, "leostreamagent.conf"));
        assertTrue(conf, conf.contains("agent_port=8080\n") && !conf.contains("${"));
        assertTrue("the recorded Desktop pack", new File(target, "CalroliaDesktop.jar").exists());
        // List equality checks order and count: exactly one stop, then one start.
        assertEquals(Arrays.asList("systemctl stop calroliaagent", "systemctl start calroliaagent"),
                Files.readAllLines(calls.toPath()));
    }

    @Test
    public void earlierInstallationIsUpdatedWithItsConfiguration() throws Exception {
        File earlier = tmp.newFolder("earlier");
        write(new File(earlier, "CalroliaDesktop.jar"), "");
        write(new File(earlier, "leostreamagent.conf"), "connection_broker_address=broker.test\n"
                + "broker_auto_discovery=no\nAgentServerPort=9090\nenable_sso=yes\nsso_desktop=Manual\nlog_time_zone=UTC\n");
        File catalog = tmp.newFolder("catalog");
        // Passed through run as -Dcalrolia.catalog.dir, so the installer finds this record of an
        // earlier installation.
        write(new File(catalog, "CalroliaAgent.properties"), "INSTALL_PATH=" + earlier + "\n");
        // Without the recorded marker the initializer runs: an empty path keeps the earlier installation's path.
        File auto = write(tmp.newFile(), read(recorded).replace(consoleInstall.getPath(), "").replace("<comment>auto-generated</comment>", ""));
        String out = run(catalog, "", auto.getPath());
        assertTrue(out, out.contains("[ Automated installation done ]"));
        // Earlier settings come back under new keys with normalised values, e.g.
        // AgentServerPort=9090 becomes agent_port=9090 and yes becomes true; comment lines
        // starting with # are stripped before comparing.
        assertEquals("broker_address=broker.test\nbroker_auto_discovery=false\nagent_port=9090\nenable_sso=true\n"
                        + "sso_desktop=manual\nlog_time_zone=utc\n",
                read(new File(earlier, "leostreamagent.conf")).replaceAll("(?m)^#.*\n", ""));
        // The empty earlier jar must have been overwritten by the pack's content.
        assertEquals("Desktop integration\n", read(new File(earlier, "CalroliaDesktop.jar")));
    }

    @Test
    public void guiRefusesAUserWhoIsNotRoot() throws Exception {
        // Starts at :90 and steps up past any display that already has a socket or a lock file.
        int display = 90;
        while (new File("/tmp/.X11-unix/X" + display).exists() || new File("/tmp/.X" + display + "-lock").exists()) {
            display++;
        }
        Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1024x768x24", "-nolisten", "tcp")
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "xvfb.log")).start();
        try {
            // Waits at most about 5 s (50 tries of 100 ms) for the socket; the test goes on even
            // if it never appears.
            for (int i = 0; i < 50 && !new File("/tmp/.X11-unix/X" + display).exists(); i++) {
                Thread.sleep(100);
            }
            // Lets other users traverse the temporary root so user 65534 can reach its home folder
            // below it.
            tmp.getRoot().setExecutable(true, false);
            File home = tmp.newFolder("nobody");
            home.setWritable(true, false);
            // The user reads the installer and the driver from its own folder, the checkout may be closed to it.
            File driver = new File(home, "classes/com/calrolia/GuiDriver.class");
            driver.getParentFile().mkdirs();
            Files.copy(new File("target/test-classes/com/calrolia/GuiDriver.class").toPath(), driver.toPath());
            Files.copy(INSTALLER.toPath(), new File(home, INSTALLER.getName()).toPath());
            // setpriv switches to uid and gid 65534 with no supplementary groups; env sets the
            // working folder, DISPLAY and PATH, then runs the driver with the copied jar and class
            // on a relative class path, installing into home/agent.
            String out = exec(null, "", "setpriv", "--reuid=65534", "--regid=65534", "--clear-groups",
                    "env", "-C", home.getPath(), "DISPLAY=:" + display, "PATH=" + bin + File.pathSeparator + System.getenv("PATH"),
                    javaCommand(), "-Duser.home=" + home, "-cp", INSTALLER.getName() + File.pathSeparator + "classes",
                    GuiDriver.class.getName(), new File(home, "agent").getPath());
            // The agent and Desktop packs: one pack besides the agent.
            assertTrue(out, out.contains("ERROR DIALOG: You must re-run the installer as a root user in order to install the selected package."));
            // The refusal must come before any file is installed.
            assertFalse(new File(home, "agent/leostreamagent.conf").exists());
        } finally {
            xvfb.destroy();
        }
    }

    /**
     * A null catalog leaves the installer on its default catalog folder; input feeds the console
     * prompts.
     */
    private static String run(File catalog, String input, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(javaCommand()));
        if (catalog != null) {
            command.add("-Dcalrolia.catalog.dir=" + catalog);
        }
        command.addAll(Arrays.asList("-jar", INSTALLER.getAbsolutePath()));
        command.addAll(Arrays.asList(args));
        return exec(bin, input, command.toArray(new String[0]));
    }

    /**
     * Output goes to a log file rather than a pipe, so the child cannot stall on an unread pipe;
     * all input is written up front and stdin is closed. After 90 s the child is killed and what
     * it logged is still returned, so a hang shows up as a failed content check.
     */
    private static String exec(File pathFirst, String input, String... command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (pathFirst != null) {
            builder.environment().put("PATH", pathFirst + File.pathSeparator + System.getenv("PATH"));
        }
        File log = File.createTempFile("run", ".log", tmp.getRoot());
        Process process = builder.redirectOutput(log).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        if (!process.waitFor(90, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return read(log);
    }

    /**
     * The same Java that runs the tests, so the children match it.
     */
    private static String javaCommand() {
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }

    private static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
