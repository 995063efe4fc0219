/*
 * Copies extra server files into a backup archive and puts them back on restore, as a
 * backup/restore hook. At class load a static map is built from conf/backup_files.json plus the
 * keystore paths read from the server.xml files. checkBackup uses that map to stage files under a
 * BackupSanity folder, appends the folder to the 7z archive, then deletes it. checkRestore follows
 * one of two paths, chosen by the IS_MULTIDB property. One path extracts that folder back over
 * server.home and reruns host/port setup; the other registers modules, unzips a plain zip into
 * migrationBackup and restores images and language text from it. A listener turns backup status
 * messages into one stored notification row.
 */
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupRestoreSanityChecker;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.adapter.BackupStatus;
import com.adventnet.db.adapter.RestoreResult;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SchemaBrowserUtil;
import com.adventnet.zoho.db.common.ZDBRequest;
import com.adventnet.zoho.db.framework.server.factory.APIFactoryProvider;
import com.adventnet.zoho.db.security.ZDBSecurityAPI;
import com.adventnet.zoho.db.util.ZDBEventNotificationUtil;
import com.adventnet.zoho.db.util.ZDBPersistenceUtil;
import com.zoho.framework.utils.FileUtils;
import com.zoho.framework.utils.archive.SevenZipUtils;
import com.zoho.framework.utils.archive.ZipUtils;
import com.zoho.servicelauncher.util.ChangeHostPort;
import com.zoho.servicelauncher.util.RebrandHandler;
import com.zoho.servicelauncher.util.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;
import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ZRPostgresRestoreSanityChecker implements BackupRestoreSanityChecker {

    private static final Logger LOGGER = Logger.getLogger(ZRPostgresRestoreSanityChecker.class.getName());

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" also selects the multi-db restore path, while
     * an absent property defaults to true and any other value gives false.
     */
    private boolean is_multidb = Boolean.parseBoolean(System.getProperty("IS_MULTIDB", "true"));

    /**
     * Read once at class load. Every path field below is built from it by string concatenation.
     */
    static String serverHome = System.getProperty("server.home");
    private static final String SEPARATOR = File.separator;
    private String root = serverHome + File.separator + "webapps" + File.separator + "ROOT"
            + File.separator;
    /*Path For ROP Restore Begins*/
    private static final String JS_STATIC_VERSION = getJSStaticVersion();
    /**
     * Both restore paths extract into this folder, and logoImagePath and the dashboard image
     * source point inside it, so it must be filled before they are read.
     */
    String destDirToExtract = serverHome + File.separator + "migrationBackup";
    private String logoImagePath = destDirToExtract + File.separator + "logoImages"
            + File.separator;
    private String logoImgPath = root + "themes" + File.separator + "common" + File.separator
            + "images" + File.separator;
    private String serverImgPath = root + "serverimages" + File.separator;
    private String iamLogoPath = serverHome + File.separator + "webapps" + File.separator + "iam"
            + File.separator + "images" + File.separator + "zlogo.png";
    private String dashboardImgePath = root + "zrop" + File.separator + "images" + File.separator
            + "dashboardimages";
    private String iamBrandImgpath = serverHome + File.separator + "brand" + File.separator
            + "webapps" + File.separator + "iam" + File.separator + "images" + File.separator
            + "zlogo.png";
    private String langDir = serverHome + File.separator + "lib" + File.separator + "iam"
            + File.separator + "resources";
    /**
     * Names the migrationBackup folder directly rather than through destDirToExtract, so the two
     * must be kept in step.
     */
    private String iamMessFile = serverHome + File.separator + "migrationBackup" + File.separator + "confFiles" + File.separator + "I18NResources_en.properties";
    private String encAlgorithm = "AES256";
    private String compressionAlgorithm = "7z";
    /*Path For ROP Restore Ends*/

    private static final String BACKUP_SANITY = "BackupSanity";
    
    /**
     * Staging folder for checkBackup. Its name is the same BACKUP_SANITY entry that checkRestore
     * later extracts from the archive and the restore deletes under pgsql/data.
     */
    private static final File TEMP_DIR = new File(serverHome + SEPARATOR + BACKUP_SANITY);
    
    /**
     * Built from db.home, not server.home, and removed at the end of every checkBackup call
     * whether the backup succeeded or not.
     */
    private static final String WAL_ARCHIVE = System.getProperty("db.home") + File.separator + "data" + File.separator + "wal_archive";
    
    private static final String BACKUP_FILES_JSONPATH = serverHome + SEPARATOR + "conf" + SEPARATOR + "backup_files.json";
    /**
     * Static fields initialise in order, so this and the next keystore path are set before the
     * static block below reads them. Each is null when the file cannot be parsed or no Connector
     * carries keystoreFile.
     */
    private static final String KEY_STORE_FILE = getPropValueFromXMLFile(".." + SEPARATOR + "conf" + SEPARATOR + "server.xml", "Connector", "keystoreFile");

    private static final String COLDB_KEY_STORE_FILE = getPropValueFromXMLFile(".." + SEPARATOR + "ColDB" + SEPARATOR + "conf" + SEPARATOR + "server.xml", "Connector", "keystoreFile");
    
    private static final String PGSQL_BACKUP_SANITY = serverHome + File.separator + "pgsql" + File.separator + "data" + File.separator +  BACKUP_SANITY;

    /**
     * Maps a source path relative to server.home to a destination subfolder under TEMP_DIR, where
     * "." means the staging root. It is filled only in the static block and only read afterwards.
     */
    private static final Map<String, String> BACKUP_FILES_INFO = new HashMap<>();
    
    static {
        // Any failure in reading or parsing the JSON becomes a RuntimeException, which makes class
        // initialisation fail, so no instance of this class can be created.
        try (FileReader reader = new FileReader(BACKUP_FILES_JSONPATH)) {
            JSONObject jsonObject = (JSONObject) new JSONParser().parse(reader);
            for (Object obj : jsonObject.keySet()) {
                // Both key and value have "/" turned into the platform separator, so on Windows
                // the entry "conf/a.xml" becomes "conf\a.xml".
                BACKUP_FILES_INFO.put(obj.toString().replace("/", SEPARATOR), jsonObject.get(obj).toString().replace("/", SEPARATOR));
            }
            // The keystore paths from server.xml are stored as read, without separator conversion,
            // and are copied relative to server.home like the JSON entries. A server.xml with no
            // keystoreFile adds nothing.
            if (KEY_STORE_FILE != null) {
                BACKUP_FILES_INFO.put(KEY_STORE_FILE, ".");
            }
            if (COLDB_KEY_STORE_FILE != null) {
                BACKUP_FILES_INFO.put(COLDB_KEY_STORE_FILE, ".");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while backup_files.json file data fetch. Error: ", e);
            throw new RuntimeException(e);
        }
    }
    String propFileName = serverHome + File.separator + "conf"
            + File.separator + "updateProperties.txt" ;

    @Override
    public boolean checkBackup(BackupResult backupResult) {
        LOGGER.info("***** Additional files backup started *****");
        try {
            // Entries are copied in map order, and a later copy into the same staging path can
            // overwrite an earlier one.
            for (String srcFilePath : BACKUP_FILES_INFO.keySet()) {
                String destFilepath = TEMP_DIR.getCanonicalPath();
                // The destination is looked up with the original key before srcFilePath is
                // rewritten below, since the map key still holds the placeholder. For key
                // "conf/x.conf" with value "." the file lands at TEMP_DIR/conf/x.conf; with value
                // "extra" it lands at TEMP_DIR/extra/conf/x.conf.
                if (!BACKUP_FILES_INFO.get(srcFilePath).equals(".")) {
                    destFilepath += SEPARATOR + BACKUP_FILES_INFO.get(srcFilePath);
                }
                if (srcFilePath.contains("<JS_STATIC_VERSION>")) {
                    // JS_STATIC_VERSION is empty unless compression is enabled, so
                    // "js/<JS_STATIC_VERSION>/a.js" can become "js//a.js".
                    srcFilePath = srcFilePath.replaceAll("<JS_STATIC_VERSION>", JS_STATIC_VERSION);
                }
                    File src = new File(serverHome + SEPARATOR + srcFilePath);
                    File dest = new File(destFilepath + SEPARATOR + srcFilePath);
                // A missing source is only logged and skipped, so an absent listed file never
                // fails the backup.
                if (src.exists()) {
                    if (src.isDirectory()) {
                        FileUtils.copyDirectory(src, dest);
                    } else {
                        FileUtils.copyFile(src, dest);
                    }
                } else {
                    LOGGER.log(Level.INFO, "No such file or directory. File: {0}", src.getCanonicalPath());
                }
            }
            // Adds the whole staging folder to the archive that was already written, using the
            // backup's own password, 7z compression and AES256 encryption.
            SevenZipUtils.appendInZip(backupResult.getBackupFolder() + File.separator + backupResult.getBackupFile(), compressionAlgorithm, Arrays.asList(serverHome + SEPARATOR+BACKUP_SANITY), backupResult.getArchivePassword(), encAlgorithm);
        
        }  catch (IOException | InterruptedException e) {
            LOGGER.log(Level.INFO, "Exception in backing up Addl files ::", e);
            LOGGER.log(Level.INFO, "***** Addl Files backup failed *****");
            return false;
        } finally {
            // Runs on success and failure alike, so staging files never linger between backups.
            FileUtils.deleteDir(TEMP_DIR);
            FileUtils.deleteDir(WAL_ARCHIVE);
        }
        LOGGER.info("***** Additional files backup successful *****");
        return true;
    }

    @Override
    public boolean checkRestore(RestoreResult restoreResult) {
        if (is_multidb) {
            LOGGER.info("***** Additional files Restore started *****");
            File unzipDir = new File(destDirToExtract);
            LOGGER.log(Level.INFO, "Unzipping Backup file...");
            // When no folder is set, the backup file name is used as a complete path on its own.
            String backupFilePath = restoreResult.getBackupFolder() != null ? restoreResult.getBackupFolder() + File.separator + restoreResult.getBackupFile() : restoreResult.getBackupFile();
            try {
                // Only the BACKUP_SANITY entries are extracted, into migrationBackup, with the
                // backup's archive password.
                SevenZipUtils.unZip(new File(backupFilePath), unzipDir, Arrays.asList(BACKUP_SANITY), null, restoreResult.getArchivePassword());
            } catch (IOException | InterruptedException e) {
                LOGGER.log(Level.INFO, "Exception in unzipping backup file :: {0}", e);
                return false;
            }
            try {
                // Copies the extracted staging folder onto server.home, so files staged at the "."
                // root return to their original relative paths.
                FileUtils.copyDirectory(new File(destDirToExtract + SEPARATOR + BACKUP_SANITY), new File(serverHome));
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Exception in restoring addl files :: {0}", e);
                LOGGER.log(Level.INFO, "***** Addl files restore Failed *****");
                return false;
            } finally {
                // Both folders are removed even when the copy fails, so a retry starts from a
                // fresh extraction.
                FileUtils.deleteDir(unzipDir);
                FileUtils.deleteDir(PGSQL_BACKUP_SANITY);
            }
            LOGGER.info("***** Additional files Restore successful *****");
            LOGGER.info("***** Server migration while restore started *****");
            // Runs only after the files are back in place. An exception it throws is not caught
            // here and leaves checkRestore.
            ChangeHostPort.main(new String[]{"-1", "true"});
            LOGGER.info("***** Server migration while restore successful *****");
            return true;
        }
        //This method will be called when restore is in progress
        ConsoleOut.println("Adding Modules");
        // Modules are registered before anything is extracted. A failure here throws and ends the
        // restore, a failed extraction ends it with false, and every later step only logs its own
        // errors.
        addModule("Accounts", 85);
        addModule("BI", 80);
        if (!unzipBackup(restoreResult)) {
            return false;
        }

        //Restoring Logo
        performRestoreOfLogo();
        //Restoring Dashboard Images
        performRestoreOfDashboardImages();
        //Conf File modifications
        performRestoreOfConfFiles();
        //Lang File Changes
        doLangFileChanges();
        // A failure to delete the pgsql staging folder is only logged and does not change the
        // result.
        try{
            Path path = Paths.get(PGSQL_BACKUP_SANITY);
            if(Files.exists(path)) {
                FileUtils.deleteDir(PGSQL_BACKUP_SANITY);
            }
        } catch (Exception e) {
            LOGGER.info("Error while deleting Backupsanity folder");
        }
        LOGGER.info("DB restored successfully");
        ConsoleOut.println("DB restored successfully");
        try {
            String fileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "licDetails.txt";
           // Marks the next start as a restore start. The path is read from server.home again, and
           // a failure is only logged, so the restore still returns true.
           Util.updateKeyValuePair(fileName, "is_RestoreStartup", "true");
        }catch(Exception e) {
            LOGGER.info("Facing Exception in updating licDetails files during restore");
        }
        return true;
    }

    /**
     * Registers the module, then reads its Module row by name and stores the given order on it.
     * SchemaBrowserUtil.setReady(true) is called before the module is added. Any failure is
     * rethrown as a RuntimeException that carries only the module name, not the cause.
     * checkRestore passes order 85 for Accounts and 80 for BI.
     */
    private void addModule(String moduleName, int moduleOrder) {
        LOGGER.info("Adding " + moduleName + " Module");
        SchemaBrowserUtil.setReady(true);
        try {
            PersistenceInitializer.addModule(moduleName);
            DataObject dataObject = DataAccess.get("Module", new Criteria(Column.getColumn("Module", "MODULENAME"), moduleName, QueryConstants.EQUAL));
            // getRow returns one matching row; MODULENAME is looked up by equality, so this
            // expects the row that addModule has just created.
            Row row = dataObject.getRow("Module");
            row.set("MODULEORDER", moduleOrder);
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
            LOGGER.info("Restore files Started");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Problem while restoring " + moduleName + " information");
        }

    }

    private boolean unzipBackup(RestoreResult restoreResult) {
        String backupFilePath = restoreResult.getBackupFolder() != null ? restoreResult.getBackupFolder() + File.separator + restoreResult.getBackupFile() : restoreResult.getBackupFile();
        LOGGER.log(Level.INFO, "About to perform unzip of backupfile : " + backupFilePath);
        try {
            File destDirFile = new File(destDirToExtract);
            // mkdir creates only the last folder level and its result is not checked; a missing
            // parent shows up as an extraction failure below.
            if (!destDirFile.exists()) {
                destDirFile.mkdir();
            }
            // Plain zip extraction with no password, unlike the 7z path used when IS_MULTIDB is
            // true. A failure ends the restore with false.
            ZipUtils.unZip(backupFilePath, destDirToExtract);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Could not extract backupfile : " + backupFilePath + ". Reason : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        LOGGER.info("Successfully unzipsped backupfile in : " + serverHome);
        return true;
    }

    private void performRestoreOfConfFiles() {
        //Conf Files Changes
        try {
            Properties updateProps = new Properties();
            // Fixed values describing the migration run, which are logged by doConfFileChanges.
            updateProps.setProperty("context", "SERVER");
            updateProps.setProperty("patchversion", "migrationBackup");
            updateProps.setProperty("PreviousBuildNumber", "3500");
            updateProps.setProperty("mode", "true");
            updateProps.setProperty("version", "3.5.0");
            updateProps.setProperty("home", serverHome);
            doConfFileChanges(updateProps);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "!!!!!!!!!!!!!!Error in updating conf file");
            e.printStackTrace();
        }
    }

    /**
     * Logs the properties, then moves user.dir one level up, for example "/srv/app/bin" becomes
     * "/srv/app/bin/..". System properties are JVM-wide, so the change lasts for the rest of the
     * process.
     */
    private void doConfFileChanges(Properties prop) {
        LOGGER.log(Level.INFO, "About to perform conf file migration.  Props used " + prop);
        prop.getProperty("PreviousBuildNumber", "3500");
        String rootDir = System.getProperty("user.dir");
        System.setProperty("user.dir", rootDir + File.separator + "..");
    }

    /**
     * Takes two text values from the properties file restored into migrationBackup/confFiles and
     * writes them into the language files whose names start with "I18NResources_". Any failure is
     * logged and the restore goes on.
     */
    private void doLangFileChanges() {
        try {
            String title, orText;
            LOGGER.log(Level.INFO, "About to update IAM Languages files");
            Properties messProps = Util.readPropertiesFile(iamMessFile);
            title = messProps.getProperty("IAM.HOME.WELCOMEPAGE.TITLE1");
            orText = messProps.getProperty("IAM.OR");
            RebrandHandler.modifyTextInLangFile("I18NResources_", "IAM.HOME.WELCOMEPAGE.TITLE1", title);
            RebrandHandler.modifyTextInLangFile("I18NResources_", "IAM.OR", orText);
            LOGGER.log(Level.INFO, "Successfully updated IAM Languages files");
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Problem while updating IAM Languages files");
            e.printStackTrace();
        }
    }

    /**
     * Each logo is decoded and re-encoded, not copied byte for byte, and one PNG source feeds
     * several targets in different formats.
     */
    private void performRestoreOfLogo() {
        LOGGER.info("About to restore logo");
        // copyImgFile handles its own decode and write errors, so one failed image never stops the
        // rest. This catch is reached only when closing a source stream fails.
        try {
            copyImgFile(new File(logoImagePath + "Rebrandzdblogo.png"), new File(logoImgPath + "Rebrandzdblogo.png"), "PNG");
            copyImgFile(new File(logoImagePath + "Rebrandzdblogo.png"), new File(logoImgPath + "Rebrandzdblogo.jpg"), "JPG");
            copyImgFile(new File(logoImagePath + "Rebrandzdblogo.png"), new File(logoImgPath + "zdblogo.jpg"), "jpg");
            copyImgFile(new File(logoImagePath + "prodlogo.png"), new File(logoImgPath + "prodlogo.png"), "PNG");
            copyImgFile(new File(logoImagePath + "prodlogo.png"), new File(logoImgPath + "prodlogo.jpg"), "JPG");

            copyImgFile(new File(logoImagePath + "poweredbylogoforOP.gif"), new File(serverImgPath + "poweredbylogoforOP.gif"), "GIF");
            copyImgFile(new File(logoImagePath + "zlogo.png"), new File(iamLogoPath), "PNG");
            copyImgFile(new File(logoImagePath + "zlogo.png"), new File(iamBrandImgpath), "PNG");
        } catch (IOException e) {
            LOGGER.info("Exception while copying file.. ");
            e.printStackTrace();
        }
        LOGGER.info("Successfully restored logo");
    }

    private void performRestoreOfDashboardImages() {
        LOGGER.info("About to restore dashboardimages");
        // Copies the extracted dashboardimages folder into the dashboard image folder under the
        // ROOT webapp.
        copyDirectory(destDirToExtract + File.separator + "dashboardimages", dashboardImgePath);
        LOGGER.info("Successfully restored dashboardimages");
    }

    /**
     * Copies only the top-level entries of srcDir and does nothing when it is not a directory.
     * Like unzipBackup, it uses mkdir, which creates only the last level of destDir.
     */
    private void copyDirectory(String srcDir, String destDir) {
        LOGGER.info(srcDir);
        File fsrc = new File(srcDir);
        File fdest = new File(destDir);
        if (fsrc.isDirectory()) {
            if (!fdest.exists()) {
                fdest.mkdir();
            }

            for (File singleFile : fsrc.listFiles()) {
                // The MIME type comes from the file name's extension, and unknown names map to
                // application/octet-stream. "chart.png" gives "image/png", whose major type
                // "image" sends the file through re-encoding.
                String type = new MimetypesFileTypeMap().getContentType(singleFile).split("/")[0];
                String srcFileName = singleFile.getName();
                // The format is the text after the last dot, so "chart.png" gives "png". For a
                // name with no dot, lastIndexOf gives -1, so the whole name is used.
                String fileFormat = srcFileName.substring(srcFileName.lastIndexOf(".") + 1);
                LOGGER.info("src file name   " + srcFileName + " ff  " + fileFormat);
                File srcFile = new File(srcDir + File.separator + srcFileName);
                File destFile = new File(destDir + File.separator + srcFileName);
                try {
                    if (type.equalsIgnoreCase("image")) {
                        copyImgFile(srcFile, destFile, fileFormat);
                    } else {
                        copyFile(srcDir + File.separator + srcFileName, destDir + File.separator + srcFileName);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Decodes the source with ImageIO and writes it again in fileFormat, so the output is
     * re-encoded. Decode and write errors are logged and swallowed here, and only a failure to
     * close the stream reaches the caller.
     */
    private void copyImgFile(File srcFile, File destFile, String fileFormat) throws IOException {
        FileInputStream srcStream = null;

        try {
            srcStream = new FileInputStream(srcFile);
            BufferedImage image = ImageIO.read(srcStream);
            // read gives null for a source it cannot decode, and write gives false when no writer
            // takes the image, such as a PNG with transparency written as JPG.
            if (image == null || !ImageIO.write(image, fileFormat, destFile)) {
                throw new IOException("No " + fileFormat + " image from " + srcFile.getName());
            }
            LOGGER.log(Level.INFO, "FILE COPIED FROM " + srcFile.getPath() + " TO " + destFile.getPath());
        } catch (IOException ex) {
            LOGGER.log(Level.INFO, "FILE COPIED FROM " + srcFile.getName() + " TO " + destFile.getName() + "  FAILED");
            ex.printStackTrace();
        } finally {
            // the stream stays null when the source file could not be opened
            if (srcStream != null) {
                srcStream.close();
            }
        }
    }

    /**
     * Files.copy without options throws when the target exists, so an existing target is deleted
     * first. The delete happens only when the source exists; a missing source still makes
     * Files.copy throw NoSuchFileException.
     */
    private void copyFile(String src, String dest) throws IOException {
        if (new File(src).exists()) {
            new File(dest).delete();
        }
        Path source = Paths.get(src);
        Path target = Paths.get(dest);
        Files.copy(source, target);
        LOGGER.info("FileName copied:: " + src);
    }
    
    /**
     * An inner, non-static class, so each instance needs an enclosing
     * ZRPostgresRestoreSanityChecker for its notification helpers. Statuses other than completed
     * and failed are ignored.
     */
    public class BackupListenerClass implements MessageListener {
        
        @Override
        public void onMessage(Object message) {
            // The message must be a BackupStatus; any other type throws ClassCastException.
            BackupStatus currentBackupStatus = (BackupStatus) message;

            if (currentBackupStatus.getStatus().getValue() == BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_SUCCESSFULLY_COMPLETED.getValue()) {
                // The backup start time is passed as the notification time.
                showBackupNotification(getBackupNotif(currentBackupStatus.getBackupStartTime(), true));
            }
            
            if (currentBackupStatus.getStatus().getValue() == BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_PROCESS_FAILED.getValue()) {
                showBackupNotification(getBackupNotif(currentBackupStatus.getBackupStartTime(), false));
            }
        }
    }

    
    /**
     * Builds the notification fields in a JSON object. startTime is unboxed into Timestamp, so it
     * must be non-null. The end time is one month after the current time, not after the start
     * time.
     */
    private org.json.JSONObject getBackupNotif(Long startTime, boolean successful) {
        org.json.JSONObject backupNotif = new org.json.JSONObject();

        /*
         * Create jsonobject called backupNotif. Add all the parameters that should be shown inside a notification.
         */

        Timestamp startTimestamp = new Timestamp(startTime);
        Date current = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(current);
        // add rolls into the next year and clamps to the month's last day: 15 December gives 15
        // January, and 31 January gives the last day of February.
        cal.add(Calendar.MONTH, 1);   //So that the notification expires after a month
        current = cal.getTime();

        Timestamp endTimestamp = new Timestamp(current.getTime());
        String msgDesc;
        String msgTitle;
        ZDBRequest.getDummyRequest(ZDBSecurityAPI.getFullName(), ZDBSecurityAPI.getEmailId(), null, ZDBSecurityAPI.getZUID());
        if (successful) {
            msgDesc = "Backup taken successfully at:" + startTimestamp.toString();
            msgTitle = "Schedule backup successful Notification";
        } else {
            msgDesc = "Backup taken at:" + startTimestamp.toString() + " was unsuccessful";
            msgTitle = "Schedule backup failure Notification";
        }

        // setEventNotificationRow reads every value back through toString, so the timestamps
        // travel in Timestamp.toString form (yyyy-mm-dd hh:mm:ss.fffffffff) and the numbers as
        // strings.
        backupNotif.put("TITLE", msgTitle);
        backupNotif.put("DESCRIPTION", msgDesc);
        backupNotif.put("START_DATETIME", startTimestamp);
        backupNotif.put("END_DATETIME", endTimestamp);
        backupNotif.put("VIEWABLE_BUILD_NUMBER_START", "-1");
        backupNotif.put("VIEWABLE_BUILD_NUMBER_END", "999999");
        backupNotif.put("VIEWABLE_TIMEZONE", "[ALL]");
        backupNotif.put("EDITION", "[ALL]");
        backupNotif.put("LICENSE_TYPE", "[ALL]");
        // The fixed creator id is also the lookup key in showBackupNotification, so every backup
        // notification shares one stored row.
        backupNotif.put("CREATOR_ID", "9996");
        backupNotif.put("CATEGORY", "INPRODUCT");
        backupNotif.put("IS_READ", false);
        backupNotif.put("IS_VIEWABLE", true);
        backupNotif.put("IS_TESTING", false);
        return backupNotif;
    }
    /**
     * Keeps at most one notification per creator id: the row is read through DataAccess and
     * written through the service org's Persistence. Errors are only logged, so a failed
     * notification never affects the backup.
     */
    private void showBackupNotification(org.json.JSONObject eventRecord) {
        //***Backup Events Notification***//
        Persistence persistence = null;
        try {
            persistence = ZDBPersistenceUtil.getPersistence(APIFactoryProvider.getZRGeneralUtil().getZROPServiceOrgID());
            Long creatorRecordID = ZDBEventNotificationUtil.parseToLong(eventRecord.get("CREATOR_ID").toString());

            //Adding the Event Notification Details into the EventNotification table
            SelectQuery sq = new SelectQueryImpl(Table.getTable("EventNotification"));
            sq.addSelectColumn(Column.getColumn("EventNotification", "*"));
            sq.setCriteria(new Criteria(Column.getColumn("EventNotification", "CREATOR_ID"), creatorRecordID, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(sq);

            Row r;
            // When the query found a row, that row is overwritten and marked unread again;
            // otherwise a new row is added.
            if (dataObject.containsTable("EventNotification")) {
                r = dataObject.getRow("EventNotification");
                r = setEventNotificationRow(r, eventRecord, "update");
                dataObject.updateRow(r);
                persistence.update(dataObject);
            } else {
                r = new Row("EventNotification");
                r = setEventNotificationRow(r, eventRecord, "add");
                dataObject.addRow(r);
                persistence.add(dataObject);
            }
        } catch (DataAccessException d) {
            LOGGER.log(Level.SEVERE, "DataAccessException thrown in the method addEventNotificationRecord: {0}", d.getMessage());

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception thrown in the method addEventNotificationRecord: {0}", e.getMessage());
        }
    }
    
    /**
     * Copies each JSON field into the row after converting it from its string form. IS_VIEWABLE is
     * always set to true whatever the JSON holds, and IS_READ is reset only on update, so a new
     * row keeps the column's default. An exception stops the remaining sets and the row is
     * returned with only the columns set before it.
     */
    private static Row setEventNotificationRow(Row r, org.json.JSONObject eventRecord, String operation) {
        try {
            r.set("CREATOR_ID", ZDBEventNotificationUtil.parseToLong(eventRecord.get("CREATOR_ID").toString()));
            String itemCategory = eventRecord.get("CATEGORY").toString();
            r.set("CATEGORY", itemCategory);

            r.set("TITLE", eventRecord.get("TITLE").toString());
            r.set("START_DATETIME", ZDBEventNotificationUtil.parseToTimestamp(eventRecord.get("START_DATETIME").toString()));
            r.set("END_DATETIME", ZDBEventNotificationUtil.parseToTimestamp(eventRecord.get("END_DATETIME").toString()));
            r.set("DESCRIPTION", eventRecord.get("DESCRIPTION").toString());
            r.set("VIEWABLE_BUILD_NUMBER_START", ZDBEventNotificationUtil.parseToLong(eventRecord.get("VIEWABLE_BUILD_NUMBER_START").toString()));
            r.set("VIEWABLE_BUILD_NUMBER_END", ZDBEventNotificationUtil.parseToLong(eventRecord.get("VIEWABLE_BUILD_NUMBER_END").toString()));
            r.set("VIEWABLE_TIMEZONE", eventRecord.get("VIEWABLE_TIMEZONE").toString());
            r.set("EDITION", eventRecord.get("EDITION").toString());
            r.set("LICENSE_TYPE", eventRecord.get("LICENSE_TYPE").toString());
            r.set("IS_VIEWABLE", true);
            r.set("IS_TESTING", Boolean.parseBoolean(eventRecord.get("IS_TESTING").toString()));
            if (operation.equalsIgnoreCase("update")) {
                r.set("IS_READ", false);
            }
        } catch (JSONException j) {
            LOGGER.log(Level.SEVERE, "JSONException thrown in the method setEventNotificationRow: {0}", j.getMessage());

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception thrown in the method setEventNotificationRow: {0}", e.getMessage());
        }

        return r;
    }
    /**
     * Returns the attribute from the first element with that tag that carries it, skipping
     * elements that lack it. It returns null when no element matches or when parsing fails.
     */
    public static String getPropValueFromXMLFile(String filePath, String tagName, String keyAttribute) {
        try {

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // external entities and DTDs are not resolved
            docFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(filePath);
            NodeList nList = doc.getElementsByTagName(tagName);
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Element e = (Element) nList.item(temp);
                if (e.hasAttribute(keyAttribute)) {
                    return e.getAttribute(keyAttribute);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error while getting the value of" + keyAttribute + "from the tag" + tagName + " of the file " + filePath, e.getStackTrace());
        }
        return null;
    }

    /**
     * Gives static.js.version (default "") only when use.compression is exactly "true",
     * case-sensitive, and "" otherwise. It runs during static initialisation, after serverHome is
     * set.
     */
    private static String getJSStaticVersion() {
        String appPropFile = serverHome + SEPARATOR + "conf" + SEPARATOR + "app.properties";
        Properties appProps = Util.readPropertiesFile(appPropFile);
        return "true".equals(appProps.getProperty("use.compression")) ? appProps.getProperty("static.js.version", "") : "" ;
    }
}
