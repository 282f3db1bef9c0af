package com.privirix.sdk.qcplatform.util;

/**
 * Holds the package name that the platform's resources belong to.
 */
public class ResManager {

    /**
     * Static, so one name serves the whole process and the last call wins.
     */
    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }
}
