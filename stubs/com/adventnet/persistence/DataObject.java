// Stand-in for the server's persistence layer: rows read from the store, and the rows added or
// updated in it since, which Persistence.add and DataAccess.update write back.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;

public class DataObject {

    final List<Row> rows = new ArrayList<>();
    final List<Row> addedRows = new ArrayList<>();
    final List<Row> updatedRows = new ArrayList<>();

    /**
     * The first row of the table, or null when there is none.
     */
    public Row getRow(String tableName) {
        for (Row row : rows) {
            if (row.tableName.equals(tableName)) {
                return row;
            }
        }
        return null;
    }

    public boolean containsTable(String tableName) {
        return getRow(tableName) != null;
    }

    public void addRow(Row row) {
        rows.add(row);
        addedRows.add(row);
    }

    public void updateRow(Row row) {
        updatedRows.add(row);
    }
}
