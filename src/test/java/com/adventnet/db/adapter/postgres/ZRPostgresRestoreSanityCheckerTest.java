/*
 * Tests ZRPostgresRestoreSanityChecker on the shared sample server home. It covers a backup
 * followed by a restore of damaged files, a broken archive and a wrong password, a migration
 * restore from a zip resource, the backup-outcome notification and the XML lookup helper. The
 * tests change real files and database rows under that home, so each one sets up the damage it
 * then checks is undone. Backup archives go into a TemporaryFolder made fresh for every test and
 * deleted after it.
 */
package com.adventnet.db.adapter.postgres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.adapter.BackupRestoreConfigurations.BACKUP_STATUS;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.adapter.BackupStatus;
import com.adventnet.db.adapter.RestoreResult;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.zoho.servicelauncher.util.Util;

import java.awt.Color;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calls the checker as the backup/restore tool does (BackupRestoreTool), on the copy of the
 * sample server home that the build makes in target/home, started in its bin folder.
 */
public class ZRPostgresRestoreSanityCheckerTest {

    /**
     * The home set by the build, shared by all tests, so changes one test makes to it remain for
     * the others.
     */
    private static final String HOME = System.getProperty("server.home");

    @Rule
    public TemporaryFolder backupFolder = new TemporaryFolder();

    /**
     * Looks up a row of table through DataAccess with an equality criteria on column; the
     * notification test uses it to read back the row made by the listener.
     */
    private static Row row(String table, String column, Object value) throws Exception {
        return DataAccess.get(table, new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL)).getRow(table);
    }

    @Test
    public void backupThenRestoreBringsTheFilesBack() throws Exception {
        ZRPostgresRestoreSanityChecker checker = new ZRPostgresRestoreSanityChecker();
        // Made beforehand so that its removal by the backup check can be asserted.
        Path walArchive = Files.createDirectories(Paths.get(HOME, "pgsql/data/wal_archive"));
        String folder = backupFolder.getRoot().getPath();

        assertTrue(checker.checkBackup(new BackupResult(folder, "db.7z", "secret")));
        // A successful backup leaves no BackupSanity work folder in the home.
        assertFalse(new File(HOME, "BackupSanity").exists());
        assertFalse(Files.exists(walArchive));

        // Three things the restore must undo: a deleted keystore, an edited script and a leftover
        // BackupSanity folder under pgsql/data.
        Path keystore = Paths.get(HOME, "conf/server.keystore");
        Path script = Paths.get(HOME, "webapps/ROOT/js/1001/custom.js");
        String scriptText = Files.readString(script);
        Files.delete(keystore);
        Files.writeString(script, "changed");
        Files.createDirectories(Paths.get(HOME, "pgsql/data/BackupSanity"));

        assertTrue(checker.checkRestore(new RestoreResult(folder, "db.7z", "secret")));
        assertEquals("sample keystore\n", Files.readString(keystore));
        assertEquals(scriptText, Files.readString(script));
        // a folder entry lands under its subfolder of BackupSanity, so under that folder of server.home
        assertTrue(new File(HOME, "iam/lib/iam/resources/I18NResources_en.properties").exists());
        // The restore also clears its migrationBackup folder and the leftover folder made above.
        assertFalse(new File(HOME, "migrationBackup").exists());
        assertFalse(new File(HOME, "pgsql/data/BackupSanity").exists());
        String installTxt = HOME + "/conf/install.txt";
        // The restore rewrites install.txt with this machine's host name and the port 9443, the
        // keys ChangeHostPort sets when its second argument is "true".
        assertEquals(InetAddress.getLocalHost().getHostName(), Util.readPropertiesFile(installTxt).getProperty("reports.host"));
        assertEquals("9443", Util.readPropertiesFile(installTxt).getProperty("reports.https.port"));
    }

    @Test
    public void failingSevenZipAnswersFalse() throws Exception {
        ZRPostgresRestoreSanityChecker checker = new ZRPostgresRestoreSanityChecker();
        String folder = backupFolder.getRoot().getPath();

        // Text that is not an archive makes the backup check answer false without leaving a work
        // folder behind.
        Files.writeString(Paths.get(folder, "broken.7z"), "not an archive");
        assertFalse(checker.checkBackup(new BackupResult(folder, "broken.7z", "secret")));
        assertFalse(new File(HOME, "BackupSanity").exists());

        assertTrue(checker.checkBackup(new BackupResult(folder, "db.7z", "secret")));
        Path keystore = Paths.get(HOME, "conf/server.keystore");
        Files.delete(keystore);
        // With the wrong password the restore answers false and the deleted keystore stays
        // missing, yet the same archive still restores with the right password.
        assertFalse(checker.checkRestore(new RestoreResult(folder, "db.7z", "wrong")));
        assertFalse(Files.exists(keystore));
        assertTrue(checker.checkRestore(new RestoreResult(folder, "db.7z", "secret")));
    }

    @Test
    public void migrationRestoreTakesModulesLogosImagesAndTexts() throws Exception {
        // IS_MULTIDB is set only around construction and cleared even if the constructor throws,
        // so later tests see it unset.
        System.setProperty("IS_MULTIDB", "false");
        ZRPostgresRestoreSanityChecker checker;
        try {
            checker = new ZRPostgresRestoreSanityChecker();
        } finally {
            System.clearProperty("IS_MULTIDB");
        }
        // The zip is a test resource passed by full path, with no backup folder and no password.
        String zip = new File(getClass().getResource("/migration.zip").toURI()).getPath();
        List<String> log = new ArrayList<>();
        // Collects the checker's log messages so that the failed logo conversion can be checked;
        // the handler stays attached for the rest of the run.
        Logger.getLogger(ZRPostgresRestoreSanityChecker.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });

        // prodlogo.png has transparency, which JPG cannot take, and zlogo.png is no image
        assertTrue(checker.checkRestore(new RestoreResult(null, zip, null)));
        // The expected text, including its double space, must match the logged message exactly.
        assertTrue(log.contains("FILE COPIED FROM prodlogo.png TO prodlogo.jpg  FAILED"));
        assertEquals(85, row("Module", "MODULENAME", "Accounts").get("MODULEORDER"));
        assertEquals(80, row("Module", "MODULENAME", "BI").get("MODULEORDER"));
        String images = HOME + "/webapps/ROOT/themes/common/images/";
        // The restored images are told apart by the colour of their first pixel and by the format
        // that ImageIO detects.
        assertEquals(Color.GREEN.getRGB(), ImageIO.read(new File(images + "prodlogo.png")).getRGB(0, 0));
        assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(new File(images + "zdblogo.jpg"))).next().getFormatName());
        assertEquals(Color.BLUE.getRGB(), ImageIO.read(new File(HOME, "webapps/ROOT/serverimages/poweredbylogoforOP.gif")).getRGB(0, 0));
        assertTrue(new File(HOME, "webapps/ROOT/zrop/images/dashboardimages/chart.png").exists());
        assertEquals("Welcome to Acme Reports", Util.readPropertiesFile(HOME + "/lib/iam/resources/I18NResources_fr.properties").getProperty("IAM.HOME.WELCOMEPAGE.TITLE1"));
        assertEquals("or else", Util.readPropertiesFile(HOME + "/lib/iam/resources/I18NResources_en.properties").getProperty("IAM.OR"));
        assertEquals("true", Util.readPropertiesFile(HOME + "/conf/licDetails.txt").getProperty("is_RestoreStartup"));
    }

    @Test
    public void backupOutcomeAddsThenUpdatesTheNotification() throws Exception {
        // BackupListenerClass is an inner class, so it needs a checker instance to be created.
        ZRPostgresRestoreSanityChecker.BackupListenerClass listener = new ZRPostgresRestoreSanityChecker().new BackupListenerClass();
        // A start time one minute in the past, so it can be checked as stored unchanged in
        // START_DATETIME.
        long start = System.currentTimeMillis() - 60000;

        listener.onMessage(new BackupStatus(BACKUP_STATUS.BACKUP_SUCCESSFULLY_COMPLETED, start));
        // The notification row is found by CREATOR_ID 9996, so the failure message below must
        // update the same row rather than add a second one.
        Row row = row("EventNotification", "CREATOR_ID", 9996L);
        assertEquals("Schedule backup successful Notification", row.get("TITLE"));
        assertEquals(new Timestamp(start), row.get("START_DATETIME"));
        assertEquals(LocalDate.now().plusMonths(1), ((Timestamp) row.get("END_DATETIME")).toLocalDateTime().toLocalDate());
        // A success notification leaves IS_READ null, while the failure below sets it to false.
        assertNull(row.get("IS_READ"));

        listener.onMessage(new BackupStatus(BACKUP_STATUS.BACKUP_PROCESS_FAILED, start));
        row = row("EventNotification", "CREATOR_ID", 9996L);
        assertEquals("Schedule backup failure Notification", row.get("TITLE"));
        assertEquals(false, row.get("IS_READ"));
    }

    @Test
    public void xmlValueComesFromTheFirstElementThatHasIt() {
        assertEquals("conf/server.keystore", ZRPostgresRestoreSanityChecker.getPropValueFromXMLFile(HOME + "/conf/server.xml", "Connector", "keystoreFile"));
        // A missing file gives null instead of throwing.
        assertNull(ZRPostgresRestoreSanityChecker.getPropValueFromXMLFile(HOME + "/conf/missing.xml", "Connector", "keystoreFile"));
    }
}
