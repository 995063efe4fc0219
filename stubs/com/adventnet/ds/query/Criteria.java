// Stand-in for the server's query API: a condition on one column's value.
package com.adventnet.ds.query;

import java.util.Objects;

public class Criteria {

    private final Column column;
    private final Object value;

    /**
     * EQUAL is the only comparator there is.
     */
    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
    }

    public Column getColumn() {
        return column;
    }

    public boolean matches(Object columnValue) {
        return Objects.equals(value, columnValue);
    }
}
