// Stand-in for the backup/restore tool's description of the backup being restored.
package com.adventnet.db.adapter;

public class RestoreResult {

    private final String backupFolder;
    private final String backupFile;
    private final String archivePassword;

    public RestoreResult(String backupFolder, String backupFile, String archivePassword) {
        this.backupFolder = backupFolder;
        this.backupFile = backupFile;
        this.archivePassword = archivePassword;
    }

    public String getBackupFolder() {
        return backupFolder;
    }

    public String getBackupFile() {
        return backupFile;
    }

    public String getArchivePassword() {
        return archivePassword;
    }
}
