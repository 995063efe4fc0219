// Stand-in for the server's query API: the comparators a Criteria takes.
package com.adventnet.ds.query;

public class QueryConstants {

    public static final int EQUAL = 0;
}
