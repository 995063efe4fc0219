// Stand-in for the server's persistence layer: one row of a table, column name to value.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

    final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>();
    /** The store's row this one was read from; null until the row is stored. */
    Row stored;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
