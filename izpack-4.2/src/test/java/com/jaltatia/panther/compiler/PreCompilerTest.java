/*
 * Checks the installer jars that the precompile step builds. The first test writes a small
 * install.xml into a temporary folder, with one resource, two panels and one required pack. It
 * runs PreCompiler on that file in a separate JVM and reads back the built jar's listener entries
 * from customData and the XML in res/dummy, which holds one element per panel. The second test
 * reads the same two things from the example build's jar under target/example. Both tests get the
 * listeners through the listeners helper.
 */
package com.jaltatia.panther.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.CustomData;
import com.jaltatia.panther.inventory.listeners.JaltatiaInstallListener;
import com.jaltatia.panther.inventory.listeners.JaltatiaUninstallListener;

import java.io.File;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLBuilderFactory;
import net.n3.nanoxml.XMLElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example build's path: PreCompiler prepares an install.xml and IzPack 4.2.1's compiler builds the
 * installer from the prepared file, in one child JVM (the compiler needs the pack200 stand-in).
 */
public class PreCompilerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void installerHoldsInjectedListenersAndDummyResource() throws Exception {
        // TemporaryFolder gives each test a fresh empty folder, so the four names checked later
        // are only the ones this test and the child JVM create.
        File dir = tmp.getRoot();
        Files.write(new File(dir, "readme.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        File installXml = new File(dir, "install.xml");
        Files.write(installXml.toPath(), ("<installation version=\"1.0\">"
            + "<info><appname>Demo</appname><appversion>1</appversion></info>"
            + "<guiprefs width=\"640\" height=\"480\" resizable=\"no\"/>"
            + "<locale><langpack iso3=\"eng\"/></locale>"
            + "<resources><res id=\"readme.txt\" src=\"readme.txt\"/></resources>"
            + "<panels><panel classname=\"HelloPanel\" id=\"hello\"/><panel classname=\"InstallPanel\"/></panels>"
            + "<packs><pack name=\"core\" required=\"yes\"><description>core</description>"
            + "<file src=\"readme.txt\" targetdir=\"$INSTALL_PATH\"/></pack></packs>"
            + "</installation>").getBytes(StandardCharsets.UTF_8));
        // Picks the last class path entry whose path contains pack200; it is handed to the child
        // JVM as a patch of the java.base module.
        String stub = null;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("pack200")) {
                stub = entry;
            }
        }
        File out = new File(dir, "out.jar");
        File log = new File(dir, "compile.log");
        // The child runs PreCompiler's main on this JVM's class path, with the IzPack compiler's
        // options for base dir, output jar, kind standard and IzPack home. The home is made
        // absolute here, against this test's working directory, before the child starts in dir.
        Process jvm = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--patch-module", "java.base=" + stub, "-cp", System.getProperty("java.class.path"),
            PreCompiler.class.getName(), installXml.getPath(), "-b", dir.getPath(), "-o", out.getPath(),
            "-k", "standard", "-h", new File("../izpack-4.2-host/target/izpack-home").getAbsolutePath())
            .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        // waitFor returns false when the child is still running after 120 seconds.
        assertTrue("compiler did not end", jvm.waitFor(120, TimeUnit.SECONDS));
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The compile log is the message, so a failing exit shows the compiler's output.
        assertEquals(output, 0, jvm.exitValue());
        assertTrue(output, out.isFile());
        // the prepared install.xml and the dummy file went with the compiler's JVM
        assertArrayEquals(new String[] {"compile.log", "install.xml", "out.jar", "readme.txt"},
            sortedNames(dir));

        try (JarFile installer = new JarFile(out)) {
            List<String> listeners = listeners(installer);
            // the listener jars are not in this IzPack home, so IzPack keeps the names as given
            assertEquals("[" + CustomData.INSTALLER_LISTENER + ":JaltatiaInstallListener, "
                + CustomData.UNINSTALLER_LISTENER + ":JaltatiaUninstallListener]", listeners.toString());

            // NonValidator parses res/dummy without checking it against a DTD; the root must be
            // AutomatedInstallation.
            StdXMLParser parser = new StdXMLParser();
            parser.setBuilder(XMLBuilderFactory.createXMLBuilder());
            parser.setValidator(new NonValidator());
            parser.setReader(new StdXMLReader(installer.getInputStream(installer.getEntry("res/dummy"))));
            XMLElement auto = (XMLElement) parser.parse();
            assertEquals("AutomatedInstallation", auto.getName());
            assertEquals("eng", auto.getAttribute("langpack"));
            // One child per panel of install.xml, in its order; only HelloPanel has an id.
            assertEquals(2, auto.getChildrenCount());
            // named as IzPack's automated installer looks panels up
            assertEquals("com.izforge.izpack.panels.HelloPanel", auto.getChildAtIndex(0).getName());
            assertEquals("hello", auto.getChildAtIndex(0).getAttribute("id"));
            assertEquals("com.izforge.izpack.panels.InstallPanel", auto.getChildAtIndex(1).getName());
        }
    }

    @Test
    public void exampleBuildGoesThroughPreCompiler() throws Exception {
        // basedir is the module folder when it is set; otherwise the path is taken from the
        // working directory.
        File jar = new File(System.getProperty("basedir", "."), "target/example/example-installer.jar");
        try (JarFile installer = new JarFile(jar)) {
            // the listener jars are in the build's IzPack home: IzPack records the full names
            assertEquals("[" + CustomData.INSTALLER_LISTENER + ":" + JaltatiaInstallListener.class.getName() + ", "
                + CustomData.UNINSTALLER_LISTENER + ":" + JaltatiaUninstallListener.class.getName() + "]",
                listeners(installer).toString());
            assertTrue(installer.getEntry("res/dummy") != null);
        }
    }

    /**
     * The customData entry holds one serialized List of CustomData; each entry with a listener
     * name becomes type:listenerName, in stored order, so the tests compare one string.
     */
    private static List<String> listeners(JarFile installer) throws Exception {
        List<String> listeners = new ArrayList<String>();
        try (ObjectInputStream in = new ObjectInputStream(installer.getInputStream(installer.getEntry("customData")))) {
            for (Object o : (List<?>) in.readObject()) {
                CustomData data = (CustomData) o;
                if (data.listenerName != null) // not a merged jar
                    listeners.add(data.type + ":" + data.listenerName);
            }
        }
        return listeners;
    }

    /**
     * File.list gives no order, so the names are sorted before the array comparison.
     */
    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        return names;
    }
}
