// Stand-in for the server's sign-in service: the one local administrator, no real sign-in.
package com.adventnet.zoho.db.security;

public class ZDBSecurityAPI {

    public static String getFullName() {
        return "admin";
    }

    public static String getEmailId() {
        return "admin@localhost";
    }

    public static Long getZUID() {
        return 1L;
    }
}
