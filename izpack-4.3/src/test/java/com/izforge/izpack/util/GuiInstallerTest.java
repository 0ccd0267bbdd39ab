/*
 * Runs the example installer's GUI in a child JVM driven by GuiDriver, on a private Xvfb display,
 * with a RegistrationServiceStub answering registration calls. It requires exit status 0 and
 * checks the config the child wrote. The finally block stops the service and Xvfb whether or not
 * the checks pass.
 */
package com.izforge.izpack.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import installer.toolkit.stubs.RegistrationServiceStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the example installer's GUI under Xvfb, on a free display, clicked through by GuiDriver.
 */
public class GuiInstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void guiInstallWritesTpnls() throws Exception {
        int display = 90;
        // Starting at 90, uses the first display number without an X lock file in /tmp.
        while (new File("/tmp/.X" + display + "-lock").exists()) {
            display++;
        }
        Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1024x768x24", "-nolisten", "tcp")
                .redirectErrorStream(true).redirectOutput(tmp.newFile("xvfb.log")).start();
        RegistrationServiceStub service = new RegistrationServiceStub(0,
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        service.start();
        try {
            // Waits at most 50 × 100 ms, about five seconds, for the display's socket, and goes on
            // even if the socket never appears.
            for (int i = 0; i < 50 && !new File("/tmp/.X11-unix/X" + display).exists(); i++) {
                Thread.sleep(100);
            }
            File prefs = tmp.newFolder("prefs");
            new File(prefs, ".java/.systemPrefs").mkdirs();
            File target = new File(tmp.getRoot(), "gui");
            // The class path joins the installer jar with the location GuiDriver was loaded from.
            // GuiDriver's second argument is the text typed into empty fields, and that is the
            // value expected at the end of config.ini.
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-DOPSHUB_TEMP_DATA=" + prefs, "-Djava.io.tmpdir=" + tmp.getRoot(), "-D" + OpsHubHttpUtil.SERVER_PROPERTY + "=" + service.getUrl(),
                    "-cp", new File("example/installer.jar").getAbsolutePath() + File.pathSeparator
                            + new File(GuiDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                    GuiDriver.class.getName(), target.getAbsolutePath(), "tls.example.org");
            pb.environment().put("DISPLAY", ":" + display);
            File log = tmp.newFile("installer.log");
            Process installer = pb.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
            int exit = installer.waitFor();
            // The installer log serves as the failure message. A status of 2 would mean GuiDriver
            // gave up waiting.
            assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, exit);
            String config = new String(Files.readAllBytes(new File(target, "configuration/config.ini").toPath()),
                    StandardCharsets.UTF_8);
            assertTrue(config, config.endsWith("\r\ntpnls=tls.example.org"));
        } finally {
            service.stop();
            xvfb.destroy();
        }
    }
}
