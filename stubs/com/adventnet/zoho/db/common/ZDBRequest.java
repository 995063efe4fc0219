// Stand-in for the server's request object: a request made on behalf of a signed-in user.
package com.adventnet.zoho.db.common;

public class ZDBRequest {

    private final String fullName;
    private final String emailId;
    private final Long zuid;

    private ZDBRequest(String fullName, String emailId, Long zuid) {
        this.fullName = fullName;
        this.emailId = emailId;
        this.zuid = zuid;
    }

    public static ZDBRequest getDummyRequest(String fullName, String emailId, Object orgId, Long zuid) {
        return new ZDBRequest(fullName, emailId, zuid);
    }
}
