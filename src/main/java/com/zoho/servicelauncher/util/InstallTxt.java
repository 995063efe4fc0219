/*
 * Fixes the server home and install.txt path when the class loads, and serves install settings
 * from one Properties object shared by all callers. getProp loads it lazily and loadProps replaces
 * it with a fresh read, so code that rewrites the file must call loadProps before reading again.
 */
package com.zoho.servicelauncher.util;

import java.io.File;
import java.util.Properties;

/**
 * The install settings in conf/install.txt of the server home. They are read on first use, and
 * again by every loadProps call.
 */
public class InstallTxt
{
    /**
     * The SERVER_HOME environment variable takes precedence over the server.home system property,
     * as in RebrandHandler.
     */
    static final String SERVER_HOME = System.getenv("SERVER_HOME") != null ? System.getenv("SERVER_HOME") : System.getProperty("server.home");
    static final String INSTALL_TXT = SERVER_HOME + File.separator + "conf" + File.separator + "install.txt";

    private static Properties props;

    public static void loadProps() {
        // A missing or unreadable file gives an empty Properties, so props is never null after a
        // load and getProp answers null.
        props = Util.readPropertiesFile(INSTALL_TXT);
    }

    public static String getProp(String key) {
        if (props == null) {
            loadProps();
        }
        return props.getProperty(key);
    }

    public static String getProductName() {
        return getProp("product.name");
    }

    public static boolean isOpOEM() {
        // A missing key gives null, which parseBoolean turns into false.
        return Boolean.parseBoolean(getProp("op.oem"));
    }
}
