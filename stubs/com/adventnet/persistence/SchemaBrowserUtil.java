// Stand-in for the server's schema browser. Nothing here reads its ready flag, so setting it
// does nothing.
package com.adventnet.persistence;

public class SchemaBrowserUtil {

    public static void setReady(boolean isReady) {
    }
}
