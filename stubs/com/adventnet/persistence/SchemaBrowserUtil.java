// Stand-in for the server's schema browser: only its ready flag.
package com.adventnet.persistence;

public class SchemaBrowserUtil {

    private static boolean ready;

    public static void setReady(boolean isReady) {
        ready = isReady;
    }
}
