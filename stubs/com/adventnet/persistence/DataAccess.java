// Stand-in for the server's persistence layer: one in-memory table store for the whole process.
// Reads hand out copies of the stored rows; add and update write them back, logging each row.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DataAccess {

    private static final Logger LOGGER = Logger.getLogger(DataAccess.class.getName());
    private static final List<Row> STORE = new ArrayList<>();

    public static synchronized DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        DataObject dataObject = new DataObject();
        for (Row row : STORE) {
            if (row.tableName.equals(tableName) && criteria.matches(row.get(criteria.getColumn().getColumnName()))) {
                Row copy = new Row(tableName);
                copy.values.putAll(row.values);
                copy.stored = row;
                dataObject.rows.add(copy);
            }
        }
        return dataObject;
    }

    /**
     * Only the selected columns are read, all of them for "*".
     */
    public static synchronized DataObject get(SelectQuery query) throws DataAccessException {
        DataObject dataObject = get(query.getTable().getTableName(), query.getCriteria());
        List<String> columnNames = new ArrayList<>();
        for (Column column : query.getSelectColumns()) {
            columnNames.add(column.getColumnName());
        }
        if (!columnNames.contains("*")) {
            for (Row row : dataObject.rows) {
                row.values.keySet().retainAll(columnNames);
            }
        }
        return dataObject;
    }

    public static synchronized void update(DataObject dataObject) throws DataAccessException {
        for (Row row : dataObject.updatedRows) {
            if (row.stored == null) {
                throw new DataAccessException("Row is not in the store: " + row);
            }
            row.stored.values.putAll(row.values);
            LOGGER.info("Updated row " + row.stored);
        }
        dataObject.updatedRows.clear();
    }

    static synchronized void add(DataObject dataObject) {
        for (Row row : dataObject.addedRows) {
            Row stored = new Row(row.tableName);
            stored.values.putAll(row.values);
            STORE.add(stored);
            row.stored = stored;
            LOGGER.info("Added row " + stored);
        }
        dataObject.addedRows.clear();
    }
}
