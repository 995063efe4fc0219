// Stand-in for the server's request object: a request made on behalf of a signed-in user. No
// request is served here, so it holds nothing.
package com.adventnet.zoho.db.common;

public class ZDBRequest {

    public static ZDBRequest getDummyRequest(String fullName, String emailId, Object orgId, Long zuid) {
        return new ZDBRequest();
    }
}
