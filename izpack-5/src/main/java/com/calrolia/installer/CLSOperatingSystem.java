/*
 * Classifies the running platform by substring tests on the lower-cased os.name property; an unset
 * name falls through to OTHER, and isUnix counts every value except OTHER, Linux and Solaris
 * included.
 */
package com.calrolia.installer;

import java.util.Locale;

/**
 * The operating system the installer runs on, told from the JVM's os.name and os.arch.
 */
public enum CLSOperatingSystem {
    LINUX, SOLARIS, OTHER_UNIX, OTHER;

    public static CLSOperatingSystem getOS() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (name.contains("linux")) {
            return LINUX;
        }
        if (name.contains("sunos") || name.contains("solaris")) {
            return SOLARIS;
        }
        if (name.contains("nix") || name.contains("bsd") || name.contains("aix") || name.contains("hp-ux")
                || name.contains("mac")) {
            return OTHER_UNIX;
        }
        return OTHER;
    }

    public static boolean is64Bit() {
        // Any os.arch containing 64, such as amd64 or aarch64, counts as 64-bit.
        return System.getProperty("os.arch", "").contains("64");
    }

    public boolean isLinux() {
        return this == LINUX;
    }

    public boolean isSolaris() {
        return this == SOLARIS;
    }

    public boolean isUnix() {
        return this != OTHER;
    }
}
