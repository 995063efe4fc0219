// Stand-in for the backup/restore tool's description of a finished backup.
package com.adventnet.db.adapter;

public class BackupResult {

    private final String backupFolder;
    private final String backupFile;
    private final String archivePassword;

    public BackupResult(String backupFolder, String backupFile, String archivePassword) {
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
