package com.calrolia.installer;

/**
 * An installation of a product as the product catalog records it.
 */
public interface ILSInstallationInfo {

    /** The recorded install path, or literally {@code ${INSTALL_PATH}} when nothing is installed. */
    String getInstallPath();

    /** Whether a record of an earlier installation was found and read. */
    boolean isLoaded();
}
