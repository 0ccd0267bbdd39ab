/*
 * Checks that HtmlHelper builds the uninstall summary from a page and a summary log stored in an
 * installer jar. The test writes both entries into a temporary jar and passes its path to
 * ChildJvm.run, which runs checkSummary in another JVM. There, the names are looked up through
 * ResourceManager and the produced HTML must equal one exact string.
 */
package com.izforge.izpack.uninstaller;

import static org.junit.Assert.assertEquals;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.ChildJvm;

public class HtmlHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void summaryFromPageInsideInstallerJar() throws Exception {
        File jar = tmp.newFile("installer.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The text between the page div and the footer div is dropped. The expected output
            // keeps the title and the footer but not the words in between.
            put(out, "res/summary.html", "<html><head><title>Setup</title></head><body><div id=\"page\">wiki text"
                + "<div id=\"inetFooter\">footer</div></body></html>");
            // Only lines starting with an asterisk are listed, without the asterisk. The output
            // shows Server and Manual, each followed by a br, and leaves out the first line and
            // the plain files line.
            put(out, "install-summary.log", "1.0\n*Server\n*Manual\nfiles\n");
        }
        ChildJvm.run(HtmlHelperTest.class, "checkSummary", jar.getPath());
    }

    public static void checkSummary() throws Exception {
        AutomatedInstallData idata = new AutomatedInstallData();
        idata.localeISO3 = "eng";
        ResourceManager.create(idata);
        // These two strings become the h1 heading and the h2 caption of the summary.
        LocaleDatabase langpack = new LocaleDatabase(new ByteArrayInputStream(("<langpack>"
            + "<str id=\"uninstaller.uninstall_heading\" txt=\"Uninstalled\"/>"
            + "<str id=\"CCPacksPanel.summaryCaption\" txt=\"Components\"/></langpack>").getBytes(StandardCharsets.UTF_8)));
        String page = ResourceManager.getInstance().getURL("summary.html").toString();

        String html = new HtmlHelper(langpack).getSummary("summary.html", "/install-summary.log");

        // A base element with the page's own resource URL is inserted right after the head tag.
        // This makes relative references in the page resolve against that jar entry.
        assertEquals("<html><head>\n<base href=\"" + page + "\" /><title>Setup</title></head><body><div id=\"page\">"
            + "<div class=\"dokuwiki\"><h1>Uninstalled</h1><h2>Components</h2>\n<p>Server<br>Manual<br></p>"
            + "</div><div id=\"inetFooter\">footer</div></body></html>", html);
    }

    private static void put(JarOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
