// Stand-in for the server's query API: a query that selects rows of one table.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addSelectColumn(Column column);

    void setCriteria(Criteria criteria);

    Table getTable();

    List<Column> getSelectColumns();

    Criteria getCriteria();
}
