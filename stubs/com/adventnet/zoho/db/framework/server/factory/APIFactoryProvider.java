// Stand-in for the server's API factory: only the service org of this on-premise server.
package com.adventnet.zoho.db.framework.server.factory;

public class APIFactoryProvider {

    public static ZRGeneralUtil getZRGeneralUtil() {
        return new ZRGeneralUtil();
    }

    public static class ZRGeneralUtil {

        public long getZROPServiceOrgID() {
            return 1L;
        }
    }
}
