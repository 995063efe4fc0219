// Stand-in for the server's persistence start-up: registering a module adds its Module row.
package com.adventnet.persistence;

public class PersistenceInitializer {

    public static void addModule(String moduleName) throws DataAccessException {
        Row row = new Row("Module");
        row.set("MODULENAME", moduleName);
        DataObject dataObject = new DataObject();
        dataObject.addRow(row);
        new Persistence().add(dataObject);
    }
}
