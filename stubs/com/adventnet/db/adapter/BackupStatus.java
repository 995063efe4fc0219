// Stand-in for the backup/restore tool's message about a backup's outcome, handed to its listeners.
package com.adventnet.db.adapter;

public class BackupStatus {

    private final BackupRestoreConfigurations.BACKUP_STATUS status;
    private final long backupStartTime;

    public BackupStatus(BackupRestoreConfigurations.BACKUP_STATUS status, long backupStartTime) {
        this.status = status;
        this.backupStartTime = backupStartTime;
    }

    public BackupRestoreConfigurations.BACKUP_STATUS getStatus() {
        return status;
    }

    public long getBackupStartTime() {
        return backupStartTime;
    }
}
