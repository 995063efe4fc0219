// Stand-in for the backup/restore tool's constants: the outcomes a backup ends with.
package com.adventnet.db.adapter;

public class BackupRestoreConfigurations {

    public enum BACKUP_STATUS {
        BACKUP_SUCCESSFULLY_COMPLETED(1), BACKUP_PROCESS_FAILED(2);

        private final int value;

        BACKUP_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
