// Stand-in for the framework's 7z helper, handing on to the 7z command (Debian's p7zip-full).
package com.zoho.framework.utils.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SevenZipUtils {

    /**
     * Adds the files and folders to the archive, made when missing, each under its own name.
     * The 7z format encrypts with AES-256 whenever a password is given, the only encryption
     * method it has.
     */
    public static void appendInZip(String archive, String compressionAlgorithm, List<String> paths, String password, String encryptionAlgorithm) throws IOException, InterruptedException {
        List<String> command = command("a", "-t" + compressionAlgorithm, password);
        command.add(archive);
        command.addAll(paths);
        run(command);
    }

    /**
     * Extracts the named entries, each with what lies below it, leaving out the excluded ones.
     * A wrong password fails.
     */
    public static void unZip(File archive, File destDir, List<String> entries, List<String> excludedEntries, String password) throws IOException, InterruptedException {
        List<String> command = command("x", "-o" + destDir.getPath(), password);
        if (excludedEntries != null) {
            for (String entry : excludedEntries) {
                command.add("-x!" + entry);
            }
        }
        command.add(archive.getPath());
        command.addAll(entries);
        run(command);
    }

    private static List<String> command(String action, String option, String password) {
        List<String> command = new ArrayList<>(List.of("7z", action, "-y", option));
        if (password != null) {
            command.add("-p" + password);
        }
        return command;
    }

    private static void run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("7z " + command.get(1) + " failed: " + output.trim());
        }
    }
}
