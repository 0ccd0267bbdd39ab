package com.calrolia.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Finds earlier installations. An installed product leaves a record, {@code <productId>.properties}
 * with an {@code INSTALL_PATH} entry, in the catalog folder: {@code /var/lib/calrolia/catalog}, or
 * the folder that the system property {@code calrolia.catalog.dir} names.
 */
public class CLSProductCatalog {

    public static final String CATALOG_DIR_PROPERTY = "calrolia.catalog.dir";
    public static final String DEFAULT_CATALOG_DIR = "/var/lib/calrolia/catalog";
    /**
     * Matches the placeholder that ILSInstallationInfo documents and that callers compare against.
     */
    private static final String NOT_INSTALLED = "${INSTALL_PATH}";

    public static ILSInstallationInfo getInstallInfo(String productId) {
        File record = new File(System.getProperty(CATALOG_DIR_PROPERTY, DEFAULT_CATALOG_DIR), productId + ".properties");
        String installPath = null;
        // An empty product id never reads a file, so it always counts as not installed.
        if (!productId.isEmpty() && record.isFile()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(record)) {
                properties.load(in);
                installPath = properties.getProperty("INSTALL_PATH");
            } catch (IOException e) {
                // An unreadable record counts as not installed.
                installPath = null;
            }
        }
        // A blank INSTALL_PATH counts as not installed, and a set path is trimmed: " /opt/x "
        // gives "/opt/x".
        final boolean loaded = installPath != null && !installPath.trim().isEmpty();
        final String path = loaded ? installPath.trim() : NOT_INSTALLED;
        return new ILSInstallationInfo() {
            public String getInstallPath() {
                return path;
            }

            public boolean isLoaded() {
                return loaded;
            }
        };
    }
}
