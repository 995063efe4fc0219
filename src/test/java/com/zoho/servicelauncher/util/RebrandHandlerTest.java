/*
 * Tests RebrandHandler's steps on the shared sample home: the full main run, then single steps
 * such as the wrapper rename, OEM links, script merge, OAuth scopes, rebranding reset, language
 * texts and host lookup. Results are checked by reading files back as text, as Properties or as
 * YAML maps through Util. Tests that change shared settings restore them in finally blocks,
 * because the home and InstallTxt's cache last beyond each test.
 */
package com.zoho.servicelauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Runs on the copy of the sample server home that the build makes in target/home.
 */
public class RebrandHandlerTest
{
    private static final String HOME = System.getProperty("server.home");

    private static String read(String path) throws Exception {
        // Reads a file under HOME as one string, for contains, startsWith and endsWith checks.
        return Files.readString(Paths.get(HOME, path));
    }

    private static Map sysConfigs() throws Exception {
        // Goes into the aaaserver map and then its system.configurations map; a missing key gives
        // a NullPointerException here.
        Map aaaserver = (Map) Util.readConfYamlFile(HOME + "/conf/onpremise_configurations.yml").get("aaaserver");
        return (Map) aaaserver.get("system.configurations");
    }

    @Test
    public void mainConfiguresTheServerHome() throws Exception {
        // the build gives the home as SERVER_HOME too, and that alone is enough
        System.clearProperty("server.home");
        try {
            RebrandHandler.main(new String[0]);
        } finally {
            System.setProperty("server.home", HOME);
        }

        String orgXml = read("conf/org.xml");
        assertTrue(orgXml.contains("<user emailid=\"admin@example.com\"/>"));
        // The port attribute comes from reports.https.port in the sample install.txt.
        assertTrue(orgXml.contains("<app name=\"AaaServer\" port=\"9443\"/>"));
        assertTrue(orgXml.contains("<appaccount app=\"Reports\"/>"));
        Map conf = Util.readConfYamlFile(HOME + "/conf/onpremise_configurations.yml");
        assertEquals("support@example.com", sysConfigs().get("support.emailid"));
        assertEquals("Reports", sysConfigs().get("partner.name"));
        Map zrop = (Map) conf.get("zrop");
        assertEquals("reports", zrop.get("service.name"));
        // YAML gives the scope type back as an Integer, so it is compared with the int 4.
        assertEquals(4, ((Map) ((Map) zrop.get("oauthscopes")).get("fullaccess")).get("type"));
        assertFalse(read("webapps/ROOT/WEB-INF/security-properties.xml").contains("antivirus"));
        assertTrue(new File(HOME, "webapps/iam/favicon.ico").exists());
        assertTrue(read("webapps/iam/WEB-INF/security-unauth.xml").contains("threshold=\"100\""));
        // The service logo CSS must end with the op file's text, which shows it was appended.
        assertTrue(read("webapps/iam/static/servicelogo.css").endsWith(read("op_files/iam_op_servicelogo.css")));
        assertTrue(read("op_files/op_common.js").contains("':9443'"));
        assertTrue(read("conf/domain/zadomain.properties").contains("AUDIT_MAIL_ID=admin@example.com"));
        assertTrue(read("conf/build_info.properties").contains("PRODUCT_NAME=Reports"));
        assertTrue(read("conf/app.properties").contains("mail.smtp.from=support@example.com"));
        assertTrue(new File(HOME, "aplugin.lock").exists());
        assertFalse(read("pgsql/data/pg_hba.conf").contains("trust"));
        assertTrue(read("pgsql/ext_conf/00framework_ext.conf").contains("work_mem = 128MB"));
        // The private key must end up readable and writable by its owner only; this check needs a
        // POSIX file system.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(HOME, "pgsql/sslcerts/root.key"))));
        assertTrue(read("conf/system_properties.conf").contains("force.restore=true"));
        assertTrue(read("conf/configuration.properties").contains("ignore.tinyint.validation=true"));
        assertTrue(read("webapps/ROOT/WEB-INF/securityxmls/security-import.xml").contains("max-size=\"1000000\""));
        assertTrue(read("conf/Persistence/persistence-configurations.xml").contains("name=\"TransactionTimeOut\" value=\"1800\""));
    }

    @Test
    public void wrapperEditKeepsOtherLinesAndAddsMissingKey() throws Exception {
        RebrandHandler.handleProdNameInWrapper("My Product");

        List<String> lines = Files.readAllLines(Paths.get(HOME, "conf/wrapper_linux.conf"));
        // The include line must survive as the first line, and the java command line must be
        // untouched.
        assertEquals("#include ../conf/wrapper_common.conf", lines.get(0));
        assertEquals("wrapper.java.command=../jre/bin/java", lines.get(1));
        // The service name drops the spaces of "My Product" and adds "Server", while the display
        // name and description keep them.
        assertEquals("wrapper.ntservice.name=MyProductServer", lines.get(2));
        assertEquals("wrapper.ntservice.displayname=My Product Server", lines.get(3));
        assertEquals("wrapper.ntservice.description=My Product Server", lines.get(4));
        // Five lines in all means each wrapper key is present exactly once, whether it was
        // replaced or appended.
        assertEquals(5, lines.size());
    }

    @Test
    public void oemLinksAreEmpty() throws Exception {
        String installTxt = HOME + "/conf/install.txt";
        Util.updateKeyValuePair(installTxt, "op.oem", "true");
        // Reloaded so that isOpOEM sees the new value; the finally block restores and reloads so
        // later tests do not run as OEM.
        InstallTxt.loadProps();
        try {
            RebrandHandler.handleIAMLinks();
        } finally {
            Util.updateKeyValuePair(installTxt, "op.oem", "false");
            InstallTxt.loadProps();
        }
        // In OEM mode the help links are written as empty strings, not removed.
        assertEquals("", sysConfigs().get("iam.helplink"));
        assertEquals("", sysConfigs().get("mfa.trbs.helpguide"));
    }

    @Test
    public void jsFileMergePutsProfileScriptFirstAndKeepsPort() throws Exception {
        RebrandHandler.handleJsFileMerge();

        String js = read("op_files/op_common.js");
        // The profile script's text must come first in the merged file.
        assertTrue(js.startsWith(read("webapps/iam/v2/components/js/common_profile.js")));
        assertTrue(js.contains("':9443'"));
        // The merged file must carry the port 9443 from install.txt and not 8443.
        assertFalse(js.contains("':8443'"));
    }

    @Test
    public void oauthScopesAreWrittenUnderZrop() throws Exception {
        RebrandHandler.getOAuthScopes();

        Map zrop = (Map) Util.readConfYamlFile(HOME + "/conf/oauth_configurations.yml").get("zrop");
        Map data = (Map) ((Map) zrop.get("oauthscopes")).get("data");
        // The data scope's type comes back from YAML as an Integer.
        assertEquals(2, data.get("type"));
        assertEquals("data - READ", data.get("READ"));
        assertEquals("data,usermanagement,embed,share,modeling,metadata,mobileapi,mobilebi,dashboardapi,fullaccess", ((Map) zrop.get("subscopes")).get("fullaccess"));
    }

    @Test
    public void resetRebrandingKeepsOtherKeys() throws Exception {
        RebrandHandler.resetRebranding();

        String domain = read("conf/domain/zadomain.properties");
        assertTrue(domain.contains("IS_REBRANDED=false"));
        // The reset keeps the PRODUCT_NAME key in place, even if its value is emptied.
        assertTrue(domain.contains("PRODUCT_NAME="));
    }

    @Test
    public void langFileTextChangesOnlyWhereTheKeyHasText() throws Exception {
        Path blank = Paths.get(HOME, "lib/iam/resources/I18NResources_xx.properties");
        // A language file whose IAM.OR is blank, which must stay byte for byte the same; it is
        // deleted in finally so that other tests never see it.
        Files.writeString(blank, "IAM.OR=\n");
        try {
            RebrandHandler.modifyTextInLangFile("I18NResources_", "IAM.OR", "either");
            assertEquals("IAM.OR=\n", Files.readString(blank));
        } finally {
            Files.delete(blank);
        }
        // The files where the key has text get the new value.
        assertEquals("either", Util.readPropertiesFile(HOME + "/lib/iam/resources/I18NResources_en.properties").getProperty("IAM.OR"));
        assertEquals("either", Util.readPropertiesFile(HOME + "/lib/iam/resources/I18NResources_fr.properties").getProperty("IAM.OR"));
    }

    @Test
    public void ipAddressListsHostNameFirst() throws Exception {
        List<String> info = RebrandHandler.getIpAddress();

        // HOST_NAME and IP_ADDRESS are indexes into the returned list, matched against the local
        // host's name and address.
        assertEquals(InetAddress.getLocalHost().getHostName(), info.get(RebrandHandler.HOST_NAME));
        assertEquals(InetAddress.getLocalHost().getHostAddress(), info.get(RebrandHandler.IP_ADDRESS));
    }
}
