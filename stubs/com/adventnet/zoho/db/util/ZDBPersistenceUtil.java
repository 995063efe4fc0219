// Stand-in for the server's per-org persistence: every org writes to the one in-memory store.
package com.adventnet.zoho.db.util;

import com.adventnet.persistence.Persistence;

public class ZDBPersistenceUtil {

    public static Persistence getPersistence(long orgId) {
        return new Persistence();
    }
}
