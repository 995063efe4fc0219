// Stand-in for the backup/restore tool's plug-in interface: the tool calls it after each backup and restore.
package com.adventnet.db.adapter;

public interface BackupRestoreSanityChecker {

    boolean checkBackup(BackupResult backupResult);

    boolean checkRestore(RestoreResult restoreResult);
}
