// Stand-in for the framework's file helpers, handing on to commons-io.
package com.zoho.framework.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Copies the folder's contents into dest, keeping what dest already holds.
     */
    public static void copyDirectory(File src, File dest) throws IOException {
        org.apache.commons.io.FileUtils.copyDirectory(src, dest);
    }

    public static void copyFile(File src, File dest) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(src, dest);
    }

    /**
     * Removes a file or a whole folder; false when it is not there or could not be removed.
     */
    public static boolean deleteDir(File file) {
        return org.apache.commons.io.FileUtils.deleteQuietly(file);
    }

    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }
}
