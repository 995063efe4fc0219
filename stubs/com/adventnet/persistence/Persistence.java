// Stand-in for the server's persistence layer: writes a DataObject's added and updated rows to
// the in-memory store of DataAccess.
package com.adventnet.persistence;

public class Persistence {

    public void add(DataObject dataObject) throws DataAccessException {
        DataAccess.add(dataObject);
    }

    public void update(DataObject dataObject) throws DataAccessException {
        DataAccess.update(dataObject);
    }
}
