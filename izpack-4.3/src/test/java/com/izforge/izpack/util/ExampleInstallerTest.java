/*
 * Runs the built example installer jar in a separate java process in automated mode. install
 * rewrites the auto-install answers for a given target, gives the child a fresh preferences folder
 * and the service URL, and returns the child's combined output. The tests assert on messages in
 * that output and on files left in the target.
 */
package com.izforge.izpack.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import installer.toolkit.stubs.RegistrationServiceStub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the example installer (target/example/installer.jar) in automated mode, against the
 * registration service stand-in.
 */
public class ExampleInstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One RegistrationServiceStub serves the whole class. It is built with port 0 and a freshly
     * generated RSA private key before the first test and stopped after the last. Child installers
     * reach it through the URL from getUrl.
     */
    private static RegistrationServiceStub service;

    @BeforeClass
    public static void startService() throws Exception {
        service = new RegistrationServiceStub(0, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        service.start();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    private String install(File installPath) throws Exception {
        File example = new File("example");
        // The auto-install answers name a fixed install path. Replacing that literal points each
        // run at its own target folder.
        String auto = new String(Files.readAllBytes(new File(example, "auto-install.xml").toPath()), StandardCharsets.UTF_8)
                .replace("/tmp/opshub-example", installPath.getAbsolutePath());
        File autoFile = File.createTempFile("auto", ".xml", tmp.getRoot());
        Files.write(autoFile.toPath(), auto.getBytes(StandardCharsets.UTF_8));
        File prefs = tmp.newFolder();
        // Each run gets a new preferences folder, with .java/.systemPrefs inside, passed to the
        // installer as a system property.
        new File(prefs, ".java/.systemPrefs").mkdirs();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DOPSHUB_TEMP_DATA=" + prefs, "-D" + OpsHubHttpUtil.SERVER_PROPERTY + "=" + service.getUrl(),
                "-jar", new File(example, "installer.jar").getAbsolutePath(), autoFile.getPath())
                .directory(tmp.getRoot()).redirectErrorStream(true).start();
        // The output is drained before waitFor so the child cannot stall on a full pipe. Because
        // stderr is merged, this is the only stream.
        byte[] out = readAll(p);
        p.waitFor();
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(Process p) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Reading ends when read returns -1, once the child has closed its output.
        for (int n; (n = p.getInputStream().read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    @Test
    public void newFolderIsCreatedAndConfigGetsTpnls() throws Exception {
        File target = new File(tmp.getRoot(), "new/opshub");
        String out = install(target);
        assertTrue(out, out.contains("[ Automated installation done ]"));
        String config = new String(Files.readAllBytes(new File(target, "configuration/config.ini").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(config, config.endsWith("\r\ntpnls=tls.example.org"));
        assertTrue(new File(target, "Installation.log").exists());
        try (java.util.zip.ZipFile uninstaller = new java.util.zip.ZipFile(new File(target, "Uninstaller/uninstaller.jar"))) {
            java.util.Properties messages = new java.util.Properties();
            messages.load(uninstaller.getInputStream(uninstaller.getEntry("langpack.properties")));
            assertEquals("Try again", messages.getProperty("uninstaller.button.try_again"));
        }
    }

    @Test
    public void earlierInstallationIsMigratedWhereAnUncleanFolderIsRefused() throws Exception {
        File unclean = tmp.newFolder("unclean");
        new File(unclean, "a.txt").createNewFile();
        new File(unclean, "b.txt").createNewFile();
        String out = install(unclean);
        // A target that already holds unrelated files is refused, and the validation message
        // appears in the output.
        assertTrue(out, out.contains("Validating data for panel target was not successfull"));

        File earlier = new File(tmp.getRoot(), "earlier");
        assertTrue(install(earlier).contains("[ Automated installation done ]"));
        // Adding this folder to a finished installation makes the next run into the same path a
        // migration, which must also complete.
        new File(earlier, "OpsHub_Resources").mkdir();
        out = install(earlier);
        assertTrue(out, out.contains("Migration will start as Product is installed at given installation path."));
        assertTrue(out, out.contains("[ Automated installation done ]"));
        // The stub's received list must still be empty after all these runs.
        assertEquals(0, service.getReceived().size());
    }
}
