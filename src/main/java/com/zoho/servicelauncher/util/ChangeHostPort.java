/*
 * Writes the HTTPS port into install.txt, and this machine's host name when asked, then reloads
 * InstallTxt's cache and has RebrandHandler apply the port change. The file is written before the
 * reload so that later readers of InstallTxt see the new values.
 */
package com.zoho.servicelauncher.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records the host and HTTPS port the server runs on, in conf/install.txt and op_common.js.
 */
public class ChangeHostPort
{
    private static final Logger LOGGER = Logger.getLogger(ChangeHostPort.class.getName());

    public static final String REPORTSSECUTITYPROPFILEPATH = InstallTxt.SERVER_HOME + File.separator + "webapps" + File.separator + "ROOT" + File.separator + "WEB-INF" + File.separator + "security-properties.xml";

    /**
     * args[0] is the HTTPS port, "-1" to keep the one in install.txt. args[1] "true" says the
     * server now runs on this machine, whose host name is recorded.
     */
    public static void main(String[] args) {
        // Reading the current port loads InstallTxt's cache if it is empty, so "-1" writes the
        // same value back; a key missing from install.txt gives null, which is written as the text
        // "null".
        String port = "-1".equals(args[0]) ? InstallTxt.getProp("reports.https.port") : args[0];
        try {
            if (Boolean.parseBoolean(args[1])) {
                // Only "true", in any letter case, records the host name; any other second
                // argument leaves reports.host as it was.
                Util.updateKeyValuePair(InstallTxt.INSTALL_TXT, "reports.host", RebrandHandler.getIpAddress().get(RebrandHandler.HOST_NAME));
            }
            Util.updateKeyValuePair(InstallTxt.INSTALL_TXT, "reports.https.port", port);
        } catch (IOException e) {
            // A failure in the host update skips the port update. Either failure is only logged,
            // so the reload and script update below still run on whatever install.txt now holds.
            LOGGER.log(Level.SEVERE, "Exception while updating file : " + InstallTxt.INSTALL_TXT, e);
        }
        // Without this reload, InstallTxt would keep serving the values it cached before the file
        // was rewritten.
        InstallTxt.loadProps();
        RebrandHandler.handlePortChangeInCommonJs();
        LOGGER.log(Level.INFO, "Server runs on port {0}", port);
    }
}
