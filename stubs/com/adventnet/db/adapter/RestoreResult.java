// Stand-in for the backup/restore tool's description of the backup being restored.
package com.adventnet.db.adapter;

public class RestoreResult extends BackupResult {

    public RestoreResult(String backupFolder, String backupFile, String archivePassword) {
        super(backupFolder, backupFile, archivePassword);
    }
}
