// Stand-in for the server's query API: a column of a table, "*" for all of them. Queries name
// their table themselves, so only the column's name is kept.
package com.adventnet.ds.query;

public class Column {

    private final String columnName;

    private Column(String columnName) {
        this.columnName = columnName;
    }

    public static Column getColumn(String tableName, String columnName) {
        return new Column(columnName);
    }

    public String getColumnName() {
        return columnName;
    }
}
