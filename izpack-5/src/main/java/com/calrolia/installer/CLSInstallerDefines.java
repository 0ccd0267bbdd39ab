/*
 * Holds IS_LINUX, fixed once at class load from the detected operating system.
 */
package com.calrolia.installer;

public class CLSInstallerDefines {
    public static final boolean IS_LINUX = CLSOperatingSystem.getOS().isLinux();
}
