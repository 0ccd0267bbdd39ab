/*
 * Checks the two folder validators against a temporary folder: the kernel folder passes once
 * Module.symvers exists, and the X11 folder passes once both libX11.so.6 and libXss.so.1 exist.
 */
package com.calrolia.initializer_panel;

import com.izforge.izpack.panels.userinput.processorclient.ValuesProcessingClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidatorsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void kernelDirectoryNeedsModuleSymvers() throws Exception {
        tmp.newFile("Module.symvers");
        assertTrue(new KernelDirectoryValidator().validate(client(tmp.getRoot().getPath())));
        // /tmp is expected to hold neither file, and an empty path must be refused.
        assertFalse(new KernelDirectoryValidator().validate(client("/tmp")));
        assertFalse(new KernelDirectoryValidator().validate(client("")));
    }

    @Test
    public void x11DirectoryNeedsLibX11AndLibXss() throws Exception {
        tmp.newFile("libX11.so.6");
        assertFalse("libXss is missing", new X11DirectoryValidator().validate(client(tmp.getRoot().getPath())));
        tmp.newFile("libXss.so.1");
        assertTrue(new X11DirectoryValidator().validate(client(tmp.getRoot().getPath())));
        assertFalse(new X11DirectoryValidator().validate(client("/tmp")));
    }

    /**
     * Wraps the path as the single field value that a validator reads.
     */
    private static ValuesProcessingClient client(String path) {
        return new ValuesProcessingClient(new String[]{path});
    }
}
