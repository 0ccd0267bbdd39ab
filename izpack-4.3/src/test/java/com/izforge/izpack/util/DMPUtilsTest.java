/*
 * Checks DMPUtils against a config file written under a temporary home at the relative path
 * DMConfigFactory.DMCONFIG_FILE. It covers the reported location, the multivolume flag read from
 * that file, and consumer detection.
 */
package com.izforge.izpack.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.arbortext.dmc.config.DMConfigFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DMPUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void answersFromTheConsumerLibrary() throws Exception {
        String home = tmp.getRoot().getPath();
        File config = new File(home, DMConfigFactory.DMCONFIG_FILE);
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "multivolume=true\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(config.getAbsolutePath(), DMPUtils.getDMPConfigLocation(home));
        assertTrue(DMPUtils.isMultivolumeConsumer(home));
        assertFalse(DMPUtils.isConsumerRunning(home));
        // Holding an exclusive lock on the config path plus ".lock" is what turns
        // isConsumerRunning true. The try-with-resources block releases the lock afterwards.
        try (RandomAccessFile lockFile = new RandomAccessFile(config.getPath() + ".lock", "rw");
             FileLock lock = lockFile.getChannel().lock()) {
            assertTrue(DMPUtils.isConsumerRunning(home));
        }
    }
}
