/*
 * Stand-in for the DMC consumer library's Utils, which can't be had. A running consumer holds a
 * lock on "<config file>.lock"; a multivolume consumer has "multivolume=true" in its configuration
 * (a properties file).
 */
package com.arbortext.dmc.consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Properties;

public class Utils {

    public static boolean isAnotherInstanceRunning(String configPath) throws IOException {
        File lockFile = new File(configPath + ".lock");
        if (!lockFile.exists()) {
            return false;
        }
        try (RandomAccessFile file = new RandomAccessFile(lockFile, "rw"); FileChannel channel = file.getChannel()) {
            FileLock lock = channel.tryLock();
            if (lock == null) {
                return true;
            }
            lock.release();
            return false;
        } catch (OverlappingFileLockException e) {
            return true;
        }
    }

    public static boolean isMultivolume(String configPath) throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(configPath)) {
            config.load(in);
        }
        return Boolean.parseBoolean(config.getProperty("multivolume"));
    }
}
