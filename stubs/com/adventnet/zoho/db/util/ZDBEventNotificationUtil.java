// Stand-in for the server's event notification helpers: parsing the values of a notification.
package com.adventnet.zoho.db.util;

import java.sql.Timestamp;

public class ZDBEventNotificationUtil {

    public static Long parseToLong(String value) {
        return Long.parseLong(value.trim());
    }

    /**
     * Takes the yyyy-mm-dd hh:mm:ss[.f...] form that Timestamp.toString gives.
     */
    public static Timestamp parseToTimestamp(String value) {
        return Timestamp.valueOf(value.trim());
    }
}
