// Stand-in for the server's backup/restore tool, doing only its part towards the sanity checker:
//   backup FOLDER FILE PASSWORD   calls checkBackup, then hands the outcome to a BackupListenerClass
//   restore FOLDER FILE PASSWORD  calls checkRestore
// It exits with 1 when the check answers false.
package com.adventnet.db.adapter;

import com.adventnet.db.adapter.postgres.ZRPostgresRestoreSanityChecker;

public class BackupRestoreTool {

    public static void main(String[] args) {
        ZRPostgresRestoreSanityChecker checker = new ZRPostgresRestoreSanityChecker();
        boolean successful;
        if (args[0].equals("backup")) {
            long backupStartTime = System.currentTimeMillis();
            successful = checker.checkBackup(new BackupResult(args[1], args[2], args[3]));
            checker.new BackupListenerClass().onMessage(new BackupStatus(successful
                    ? BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_SUCCESSFULLY_COMPLETED
                    : BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_PROCESS_FAILED, backupStartTime));
        } else {
            successful = checker.checkRestore(new RestoreResult(args[1], args[2], args[3]));
        }
        System.out.println(args[0] + (successful ? " check passed" : " check failed"));
        System.exit(successful ? 0 : 1);
    }
}
