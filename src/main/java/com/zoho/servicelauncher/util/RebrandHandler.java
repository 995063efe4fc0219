/*
 * Runs a one-time post-install pass that rewrites configuration, style, script and database files
 * under the installation root so the server carries the installed product's name, contacts and
 * defaults. Every target path is built once, at class load, from server_home. main calls the steps
 * in a fixed order, each reading its values from InstallTxt and handing the edits to Util. Three
 * methods edit the same on-premise YAML file. Each reads the whole file, changes a few keys under
 * aaaserver/system.configurations and writes it back, so later calls layer on earlier ones and
 * must not run at the same time.
 */
package com.zoho.servicelauncher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RebrandHandler
{
    private static final Logger LOGGER = Logger.getLogger(RebrandHandler.class.getName());

    /**
     * The SERVER_HOME environment variable wins over the server.home system property. If neither
     * is set, the value is null and string concatenation turns every path below into one starting
     * with "null".
     */
    private static String server_home = System.getenv("SERVER_HOME") != null ? System.getenv("SERVER_HOME") : System.getProperty("server.home");

    /**
     * Both roots are the same directory plus a trailing separator, so paths built from them append
     * names directly. Paths built from server_home add their own separator.
     */
    private static final String ZDB_HOME = server_home + File.separator;    // ROOT path name
    private static final String IAM_HOME = server_home + File.separator;   // IAM path name

    private static final String ZADOMAINFILEPATH = ZDB_HOME + "conf" + File.separator + "domain" + File.separator+ "zadomain.properties";
    private static final String ZRBUILDINFOFILEPATH = ZDB_HOME + "conf" + File.separator+ "build_info.properties";
    private static final String SLBUILDINFOFILEPATH = server_home + File.separator+ "conf" + File.separator + "build_info.properties";
    /**
     * Directory scanned by modifyTextInLangFile for language property files.
     */
    private static final String REBRAND_DIR = IAM_HOME + "lib" + File.separator + "iam" + File.separator + "resources" + File.separator;
    private static final String I18N_RESOURCE_FILE = IAM_HOME + "lib" + File.separator + "iam" + File.separator + "resources" + File.separator + "I18NResources_en.properties";

    private static final String ZDB_FAVICON = ZDB_HOME + "webapps"+ File.separator + "ROOT"+ File.separator + "favicon.ico";
    private static final String IAM_FAVICON = IAM_HOME + "webapps"+ File.separator + "iam"+ File.separator + "favicon.ico";
    private static final String IAM_STYLE_CSS = IAM_HOME + File.separator + "webapps"+ File.separator + "iam"+ File.separator + "styles"+ File.separator + "style.css";
    private static final String IAM_ZTOPBAR_CSS = IAM_HOME + File.separator + "webapps"+ File.separator + "iam"+ File.separator + "styles"+ File.separator + "ztopbar.css";
    private static final String IAM_LOGIN_CSS = IAM_HOME + File.separator + "webapps"+ File.separator + "iam"+ File.separator + "static"+ File.separator + "iam3login.css";
    private static final String IAM_WEBLOGIN_CSS = IAM_HOME + File.separator + "webapps"+ File.separator + "iam"+ File.separator + "static"+ File.separator + "weblogin.css";
    private static final String IAM_ACCOUNTSSTYLE_CSS = IAM_HOME + File.separator + "webapps"+ File.separator + "iam" + File.separator+ "v2"+ File.separator + "components"+ File.separator + "css"+ File.separator + "accountsstyle.css";
    private static final String ZROP_ACCOUNTSSTYLE_CSS = server_home + File.separator+ "op_files" + File.separator+ "iam_op_accountsstyle.css";
    private static final String ZROP_SERVICELOGO_CSS = server_home + File.separator+ "op_files" + File.separator+ "iam_op_servicelogo.css";
    private static final String IAM_SERVICELOGO_CSS = IAM_HOME + File.separator+"webapps"+File.separator+"iam"+File.separator+"static"+File.separator+"servicelogo.css";
    private static final String OP_COMMON_JS = server_home + File.separator+ "op_files" + File.separator+ "op_common.js";
    private static final String IAM_COMMON_JS = server_home + File.separator+"webapps"+File.separator+"iam"+File.separator+"v2"+File.separator+"components"+File.separator+"js"+File.separator+"common_profile.js";
    private static final String IAM_MOBILELOGIN_CSS = IAM_HOME + File.separator + "webapps"+ File.separator + "iam" + File.separator + "static"+ File.separator + "mobilelogin.css";
    private static final String IAM_NEW_MOBILELOGIN_CSS = IAM_HOME + File.separator + "webapps"+ File.separator + "iam" + File.separator + "static"+ File.separator + "newmobilelogin.css";

    private static final String ZROP_STYLE_CSS = server_home + File.separator+ "op_files" + File.separator+ "iam_op_style.css";
    private static final String ZROP_ZTOPBAR_CSS = server_home + File.separator+ "op_files" + File.separator+ "iam_op_ztopbar.css";
    private static final String ZROP_LOGIN_CSS = server_home + File.separator+ "op_files" + File.separator+ "reportsop-login.css";
    private static final String ZROP_MOBILELOGIN_CSS = server_home + File.separator+ "op_files" + File.separator+ "iam_op_mobilelogin.css";
    private static final String ZROP_NEW_MOBILELOGIN_CSS = server_home + File.separator+ "op_files" + File.separator+ "iam_op_newmobilelogin.css";

    private static final String APPPROPFILEPATH = server_home + File.separator+ "conf"+ File.separator + "app.properties";
    private static final String IAM_OPCONF_YAML = server_home + File.separator+ "conf"+ File.separator + "onpremise_configurations.yml";
    private static final String IAM_OAUTH_YAML = server_home + File.separator+ "conf"+ File.separator + "oauth_configurations.yml";
    private static final String PGSQL_EXT_CONF = server_home + File.separator+ "pgsql"+ File.separator + "ext_conf" + File.separator+ "00framework_ext.conf";
    private static final String PG_HBA = server_home + File.separator+ "pgsql"+ File.separator + "data" + File.separator+ "pg_hba.conf";
    private static final String SYS_PROP = server_home + File.separator+ "conf"+ File.separator + "system_properties.conf";
    private static final String CONFIGURATION_PROP = server_home + File.separator+ "conf"+ File.separator + "configuration.properties";
    private static final String IAM_SECURITY_UNAUTH = server_home + File.separator + "webapps"+ File.separator + "iam" + File.separator + "WEB-INF" + File.separator + "security-unauth.xml";
    private static final String OSNAME = System.getProperty("os.name");
    /**
     * The wrapper file depends on os.name: a name starting with "Windows" picks wrapper.conf, and
     * anything else, for example "Linux", picks wrapper_linux.conf.
     */
    private static final String ZDBWRAPPERCONF = server_home + File.separator + "conf" + File.separator + (OSNAME.startsWith("Windows") ? "wrapper.conf" : "wrapper_linux.conf");
    private static final String SECURITY_IMPORT = server_home + File.separator + "webapps"+ File.separator + "ROOT" + File.separator + "WEB-INF" + File.separator + "securityxmls" + File.separator + "security-import.xml";
    private static final String ZDB_PERS_CONF = ZDB_HOME + "conf" + File.separator+ "Persistence"+ File.separator + "persistence-configurations.xml";
    private static final String JRE_EAR_LOCAL_POLICY_JAR = server_home + File.separator + "op_files" + File.separator + "local_policy.jar";
    private static final String JRE_EAR_US_EXPORT_JAR = server_home + File.separator + "op_files" + File.separator + "US_export_policy.jar";
    private static final String ZR_JRE_EAR_JAR1_MAC_PATH = server_home + File.separator + "jre" + File.separator + "Contents" + File.separator + "Home" + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "local_policy.jar";
    private static final String ZR_JRE_EAR_JAR2_MAC_PATH = server_home + File.separator + "jre" + File.separator + "Contents" + File.separator + "Home" + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "US_export_policy.jar";
    private static final String ZR_JRE_EAR_JAR1_WIN_LIN_PATH = server_home + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "policy" + File.separator + "limited" + File.separator + "local_policy.jar";
    private static final String ZR_JRE_EAR_JAR2_WIN_LIN_PATH = server_home + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "policy" + File.separator + "limited" + File.separator + "US_export_policy.jar";
    /**
     * Source and target for the readline library copied into the bundled PostgreSQL lib folder by
     * handleFileOverwrites on non-Windows systems.
     */
    private static final String LIBREADLINE_SO_SOURCE_FILE_PATH = server_home + File.separator + "op_files" + File.separator + "libreadline.so.6";
    private static final String LIBREADLINE_SO_TARGET_FILE_PATH = server_home + File.separator + "pgsql" + File.separator + "lib" + File.separator + "libreadline.so.6";



    /**
     * These values equal the positions getIpAddress uses when filling its list: host name at 0,
     * address at 1.
     */
    static int HOST_NAME = 0;
    static int IP_ADDRESS = 1;

    /**
     * Steps run in sequence with no catching here, so an exception thrown by any step except
     * updateReportsAppProperties stops all later steps. handleIAMChanges writes the on-premise
     * YAML before handleRebrandingChanges reads it again to add product name and link keys.
     */
    public static void main(String arg[]) throws Exception {
        handleIAMChanges();
        handleRebrandingChanges();
        updateReportsAppProperties();
        handleAddtionalChanges();

        handlePgsqlConfChanges();
        handlePgsqlSSLChanges();
        handleSysPropChanges();
        handleConfigurationPropChanges();
        handleImportFileSizeLimitChanges();
        handlePersistenceConfChanges();
    }
    private static void handleAddtionalChanges() {
		// The lock file is created directly under the installation root.
		String appIniLockfilePath = server_home+File.separator+"aplugin.lock";
		Util.createNewFile(appIniLockfilePath);
    }
    public static void handleImportFileSizeLimitChanges() {
        // Arguments follow the same pattern used for IAM_SECURITY_UNAUTH: an element name, an
        // attribute name, the attribute value that selects the element, then the attribute to set
        // and its new value.
        Util.updatePropInXMLFile(SECURITY_IMPORT, "file", "name", "FILENAME", "max-size", "1000000");
    }
    public static void handlePersistenceConfChanges() {
        // Matching is on exact text, including quotes and spacing. A file whose StartDBServer or
        // TransactionTimeOut already differs from the searched value, e.g. a timeout of 600, is
        // left unchanged.
        Util.findAndReplaceInFile(ZDB_PERS_CONF, "name=\"StartDBServer\" value=\"false\"", "name=\"StartDBServer\" value=\"true\"");
        Util.findAndReplaceInFile(ZDB_PERS_CONF, "name=\"TransactionTimeOut\" value=\"300\"", "name=\"TransactionTimeOut\" value=\"1800\"");
    }
    public static void handlePgsqlConfChanges() {
        // In pg_hba.conf, the method "trust" accepts connections without a password and "md5"
        // requires one. Only occurrences preceded by two spaces are replaced.
        Util.findAndReplaceInFile(PG_HBA, "  trust", "  md5");
        // Each setting is passed as a separate line for the framework's extra PostgreSQL
        // configuration file: relaxed string escaping, 512MB shared buffers, 128MB work memory, a
        // millisecond timestamp log prefix, and 10 kept WAL segments.
        Util.appendLinesToFile(PGSQL_EXT_CONF, "escape_string_warning = off");
        Util.appendLinesToFile(PGSQL_EXT_CONF, "standard_conforming_strings = off");
        Util.appendLinesToFile(PGSQL_EXT_CONF, "shared_buffers = 512MB");
        Util.appendLinesToFile(PGSQL_EXT_CONF, "work_mem = 128MB");
        Util.appendLinesToFile(PGSQL_EXT_CONF, "log_line_prefix = '[%m]:'");
        Util.appendLinesToFile(PGSQL_EXT_CONF, "wal_keep_segments = 10");

    }

    public static void handlePgsqlSSLChanges() throws Exception{
        // Any os.name containing "win" in lower case skips the permission change.
        if(!OSNAME.toLowerCase().contains("win")) {
            // chmod 600 leaves the certificate and key readable and writable by the owner only.
            Util.executeCommand("chmod 600 "+server_home+ File.separator +"pgsql"+ File.separator +"sslcerts"+File.separator+"server.crt");
            Util.executeCommand("chmod 600 "+ server_home + File.separator+"pgsql"+ File.separator+"sslcerts"+ File.separator +"root.key");
        }
    }
    public static void handleSysPropChanges() throws Exception {
        // Each key and value is passed to Util.updateKeyValuePair for system_properties.conf. The
        // same set, plus ignore.tinyint.validation, is written to configuration.properties by
        // handleConfigurationPropChanges.
        Util.updateKeyValuePair(SYS_PROP, "dbobject.namelength", "255");
        Util.updateKeyValuePair(SYS_PROP,  "accounts.setup.class", "com.zoho.accounts.onpremise.OnPremiseAccountsSetup");
        Util.updateKeyValuePair(SYS_PROP, "isPostgreBuild", "true");
        Util.updateKeyValuePair(SYS_PROP,  "com.adventnet.mfw.bean.BeanProxy", "com.adventnet.mfw.bean.BeanProxy");
        Util.updateKeyValuePair(SYS_PROP,  "service.name", "AaaServer");
        Util.updateKeyValuePair(SYS_PROP,  "disable.isc.signature", "true");
        Util.updateKeyValuePair(SYS_PROP,  "accounts.query.set.distinct", "true");
        Util.updateKeyValuePair(SYS_PROP,  "AuthInterface", "com.adventnet.persistence.IAMAuth");
        Util.updateKeyValuePair(SYS_PROP,  "license.validator.class", "com.zoho.mickey.license.DefaultLicenseValidator");
        Util.updateKeyValuePair(SYS_PROP,  "force.restore", "true");
    }
    public static void handleConfigurationPropChanges() throws Exception {
        LOGGER.log(Level.INFO, "About to update file : {0}", CONFIGURATION_PROP);
        // Install properties are loaded before the file is built. This method itself reads none of
        // them.
        InstallTxt.loadProps();
        Properties newzrprops = new Properties();

        newzrprops.put("dbobject.namelength", "255");
        newzrprops.put("accounts.setup.class", "com.zoho.accounts.onpremise.OnPremiseAccountsSetup");
        newzrprops.put("isPostgreBuild", "true");
        newzrprops.put("com.adventnet.mfw.bean.BeanProxy", "com.adventnet.mfw.bean.BeanProxy");
        newzrprops.put("service.name", "AaaServer");
        newzrprops.put("disable.isc.signature", "true");
        newzrprops.put("accounts.query.set.distinct", "true");
        newzrprops.put("AuthInterface", "com.adventnet.persistence.IAMAuth");
        newzrprops.put("license.validator.class", "com.zoho.mickey.license.DefaultLicenseValidator");
        newzrprops.put("force.restore", "true");
        newzrprops.put("ignore.tinyint.validation", "true");

        // Only the eleven keys put above are handed to the writer.
        Util.writeIntoPropertyFile(CONFIGURATION_PROP, newzrprops, false);

        LOGGER.log(Level.INFO, "Successfully updated file : {0}", CONFIGURATION_PROP);
    }

    /**
     * The order matters: org.xml users and app registration come first, then the YAML defaults,
     * then file copies, CSS merges and finally the port rewrite in the common script file.
     */
    public static void handleIAMChanges() throws Exception{
        
        // Both the user and the support email come from install properties.
        Util.addDefaultUsersInOrgXml(InstallTxt.getProp("user.emailid"));//adding default users to org.xml

        Util.updateConfigInAaaServerApp();

        Util.addAppInAppAccounts();

        setDefaultConfigInIAMConf(InstallTxt.getProp("support.emailid"));

        handleFileOverwrites();
        handleCssMergeFileMerge();
        handlePortChangeInCommonJs();
    }
    public static void handleCssMergeFileMerge() {
        // Each call pairs a style file under the iam webapp with its counterpart under op_files.
        Util.mergeFiles(IAM_ACCOUNTSSTYLE_CSS,ZROP_ACCOUNTSSTYLE_CSS);
        Util.mergeFiles(IAM_SERVICELOGO_CSS,ZROP_SERVICELOGO_CSS);
    }
    public static void handlePortChangeInCommonJs(){
        String reportsHttpsPort = InstallTxt.getProp("reports.https.port");
        // The search string is written as a regular expression for a quote, a colon, three or four
        // digits and a quote, such as ':8443'. It is swapped for a colon and the configured
        // reports HTTPS port, e.g. ':9443'.
        Util.findAndReplaceInFile(OP_COMMON_JS, "':\\d{3,4}'", "':"+ reportsHttpsPort+"'"); //Change HTTPS port default port in File
    }
    public static void handleJsFileMerge() {
        // The merge is given the absolute path of the op_files script. The port rewrite runs
        // afterwards, so it sees the script file as the merge left it.
        Util.mergeFiles(IAM_COMMON_JS , new File(OP_COMMON_JS).getAbsolutePath(), true);
        handlePortChangeInCommonJs();
    }
    public static void handleFileOverwrites() throws Exception{
        // Removes the antivirus host and port property entries from the security properties file
        // named by ChangeHostPort.
        Util.deletePropInXMLFile(ChangeHostPort.REPORTSSECUTITYPROPFILEPATH, "property", "name", "antivirus.host");
        Util.deletePropInXMLFile(ChangeHostPort.REPORTSSECUTITYPROPFILEPATH, "property", "name", "antivirus.port");
        File favicon = new File(ZDB_FAVICON);
        // The favicon is copied only when the source exists, so a missing source file is skipped
        // instead of failing.
        if(favicon.exists()) {
           Util.copyFile(ZDB_FAVICON, IAM_FAVICON);
        }
        
        
        // Sets threshold 100 on the url entry whose path is /apiauthtoken/nb/create in the
        // unauthenticated security XML.
        Util.updatePropInXMLFile(IAM_SECURITY_UNAUTH, "url", "path", "/apiauthtoken/nb/create", "threshold", "100");
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1) { // not on Windows
            File dir = new File(LIBREADLINE_SO_TARGET_FILE_PATH);//Copy the libreadline.so.6 file
            // The library is copied only when the target is absent, so reruns keep an existing
            // copy.
            if (!dir.exists()) {
                LOGGER.log(Level.SEVERE, "[COLDB]: Copying libreadline.so.6");
                Util.copyFile(LIBREADLINE_SO_SOURCE_FILE_PATH, LIBREADLINE_SO_TARGET_FILE_PATH);
            } else {
                LOGGER.log(Level.SEVERE, "[COLDB]: libreadline.so.6 already exists");
            }
        }
    }
    /**
     * The product name is looked up again from InstallTxt for each use. The domain properties are
     * written first, then the YAML keys and links, then PRODUCT_NAME in both build_info files,
     * then the wrapper names.
     */
    public static void handleRebrandingChanges() throws Exception{
        LOGGER.log(Level.INFO, "RebrandHandler ** Changes START");
        handleZRDomainChanges();
        changeProdNameInIAMConf(InstallTxt.getProductName());
        handleIAMLinks();
        Util.updateKeyValuePair(ZRBUILDINFOFILEPATH, "PRODUCT_NAME", InstallTxt.getProductName());
        Util.updateKeyValuePair(SLBUILDINFOFILEPATH, "PRODUCT_NAME", InstallTxt.getProductName());
        handleProdNameInWrapper(InstallTxt.getProductName());
        
        
        LOGGER.log(Level.INFO, "RebrandHandler ** Changes END");
    }
    public static void handleProdNameInWrapper(String productName) throws Exception{
        LOGGER.log(Level.INFO, "About to perform wrapper changes");
        // All whitespace is removed for the service name but kept in the display name and
        // description. For example, "My Product" gives wrapper.ntservice.name "MyProductServer"
        // and displayname "My Product Server".
        String serviceName=productName.replaceAll("\\s", ""); //To remove whitespaces
        Util.updateKeyValuePair(ZDBWRAPPERCONF, "wrapper.ntservice.name", serviceName+"Server");
        Util.updateKeyValuePair(ZDBWRAPPERCONF, "wrapper.ntservice.displayname", productName+" Server");
        Util.updateKeyValuePair(ZDBWRAPPERCONF, "wrapper.ntservice.description", productName+" Server");
        LOGGER.log(Level.INFO, "Successfully performed wrapper changes");
    }
    public static void updateReportsAppProperties()
    {
        LOGGER.log(Level.INFO, "About to update file : " + APPPROPFILEPATH);

        try
        {
            Properties properties = Util.readPropertiesFile(APPPROPFILEPATH);

            // Empty strings clear the admin and user lists. The support email is reused for the
            // three sender and support mail keys below.
            properties.setProperty("zr.dm.adminlist", "");
            properties.setProperty("adminconsole.userslist", "");
            properties.setProperty("coldb.alert.mail.id", "zroptemplate@vendor-two.example");
            properties.setProperty("zdb.coldb.adminlist", "");
            properties.setProperty("sysprop.userslist", "");
            // Properties is a Hashtable, so a missing install value (null) makes setProperty throw
            // NullPointerException. That lands in the catch below, and nothing is written.
            properties.setProperty("zdb.sysgen.mailid", InstallTxt.getProp("support.emailid"));
            properties.setProperty("mail.smtp.from", InstallTxt.getProp("support.emailid"));
            properties.setProperty("crmplus.support.mailid", InstallTxt.getProp("support.emailid"));
            
            Util.writeIntoPropertyFile(APPPROPFILEPATH, properties, false);

            LOGGER.log(Level.INFO, "Successfully updated file : " + APPPROPFILEPATH);
        }
        catch(Exception e)
        {
            // The failure is logged and not rethrown, so main goes on with the next step.
            LOGGER.log(Level.SEVERE, "Exception while updating file : " + APPPROPFILEPATH);
            e.printStackTrace();
        }
    }

    /**
     * Sets the default IAM system configurations, using the given support mail id
     * and hard coded default values for the rest.
     * @param supportEmail
     * @throws Exception
     */
    public static void setDefaultConfigInIAMConf(String supportEmail) throws Exception{
        // Uses the default on-premise YAML path under conf.
        setDefaultConfigInIAMConf(supportEmail,IAM_OPCONF_YAML);
    }
    public static void setDefaultConfigInIAMConf(String supportEmail, String conf_path) throws Exception{
        // The file must contain aaaserver with a system.configurations map. Otherwise the casts
        // yield null and the next get or put throws NullPointerException before anything is
        // written.
        Map onpremise_configurations_map = Util.readConfYamlFile(conf_path);
      
        Map aaaserver_configs = (Map) onpremise_configurations_map.get("aaaserver");

        Map sys_configs = (Map) aaaserver_configs.get("system.configurations");
        
        // These puts overwrite existing values and add missing keys, while keys not named here
        // keep their file values. Both support.emailid and abuse.emailid take the supportEmail
        // argument.
        sys_configs.put("smtp.auth.enable","false");
        sys_configs.put("support.emailid",supportEmail);
        sys_configs.put("iam.copyright.year", "2023");
        sys_configs.put("block.emaildomain","@xyz.com");
        sys_configs.put("min.username.length","2");
        sys_configs.put("deactivateuser.notify.email","test@test.com");
        sys_configs.put("notify.email","test@test.com");
        sys_configs.put("alert.picker","test@test.com");
        sys_configs.put("iam.multidc.blockdomains","false");
        sys_configs.put("iamtickets.threshold","10");
        sys_configs.put("enable.weblogin.throttle", "true");
        sys_configs.put("weblogin.threshold", "10");
        sys_configs.put("hide.headerlinks", "true");
        sys_configs.put("weblogin.allowed.threshold.percentage", "80");
        sys_configs.put("weblogin.allowed.skipoption.percentage", "100");
        sys_configs.put("securemode.default.value", "false");
        sys_configs.put("disable.login.csrf.check", "true");
        sys_configs.put("password.strength.threshold", "50");
        sys_configs.put("proxyapi.iterator.threshold", "40000");
        sys_configs.put("supportedlanguages", "en,zh,ja,fr,it,es,pt,de,nl,ru,pl,tr,hu,br,tw,ro,ka");
        sys_configs.put("iam.excluded.langauges",
            "ps,es-BO,ar-SY,el-GR,nl-NL,sr-CS,de-GR,en-AU,he-IL,mk-MK,ar-TN,aa,ab,hu-HU,ae,qu,af,es-SV,ak,es-CR,am,es-CL,an,es-CO,ar,as,pt-PT,av,ar-EG,es-CU,ay,az,en-SG,ar-DZ,rm,rn,ba,be,bg,rw,es-PR,bh,bi,bm,bn,es-PY,bo,sa,sc,bs,sd,se,sg,si,sk,sl,sm,sn,so,en-PH,ca,sq,sr,ss,st,ce,su,sv,sw,ch,ko-KR,co,ta,cr,cs,te,ru-RU,cu,cv,tg,th,es-AR,ti,cy,tk,tl,tn,da-DK,to,da,ts,tt,ty,lv-LV,en-MT,nl-BE,dv,ug,dz,uk,hi-IN,ur,el-CY,de-CH,ee,uz,el,ar-QA,eo,nn-NO,et,ve,eu,es-PE,en-NZ,vi,es-PA,vo,tr-TR,fa,fr-FR,vi-VN,ff,fi,fj,fo,wa,ar-AE,sl-SI,fy,fr-CH,wo,ga,gd,ar-SA,de-DE,sr-BA,gl,zh-HK,pt-BR,ar-SD,sr-RS,gn,ar-BH,gu,es-MX,gv,xh,it-IT,id-ID,ha,he,es-NI,th-TH,hi,en-IE,ar-KW,ho,ms-MY,en-IN,hr,en-ZA,ht,no-NO,yi,hy,hz,yo,ia,ar-LB,id,ie,ig,ii,ik,ar-LY,io,za,is,iu,fr-CA,fr-BE,ga-IE,zu,ar-MA,es-HN,hr-HR,jv,sr-ME,de-AT,is-IS,bg-BG,kg,cs-CZ,ki,kj,kk,kl,km,kn,ko,zh-TW,kr,ks,sk-SK,ku,kv,kw,ky,ar-OM,sq-AL,la,lb,sv-SE,lg,li,uk-UA,ln,lo,en-US,lt,lu,lv,zh-CN,mg,mh,mi,mk,ja-JP,ml,mn,mo,ar-YE,mr,ms,mt,es-GT,my,be-BY,na,nb,ro-RO,zh-SG,nd,ne,mt-MT,ng,et-EE,it-CH,en-GB,nn,fi-FI,no,en-CA,nr,nv,lt-LT,ny,es-DO,ar-IQ,oc,es-EC,es-US,oj,om,ca-ES,or,os,es-UY,es-ES,ar-JO,es-VE,pa,pi,de-LU,fr-LU,pl-PL");
        sys_configs.put("check.portal.unconfirmeduser","false");
        sys_configs.put("plus.character.allowed.domain.regex","(zaop|op|zohocorp|zohotest).com");
        sys_configs.put("onpremise.clear.previous.sessions", "true");
        sys_configs.put("iam.context.path", "iam");
        sys_configs.put("trusted.domain.pattern", "localhost"); // Used for account domain trust features
        sys_configs.put("blocked.emaildomains.pattern", "");

        sys_configs.put("enable.tfa", "true");
        sys_configs.put("mail.no.reply","");
        sys_configs.put("ipinfo.enabled", "false");
        sys_configs.put("iam.adt.cookie.name", "_zropiamadt");
        sys_configs.put("iam.bdt.cookie.name", "_zropiambdt");
        sys_configs.put("ignore.username.email.post","true");
        sys_configs.put("iam.cookie.domain","");
        sys_configs.put("mail.mode", "SMTP");
        sys_configs.put("mail.authtype", "Basic");
        sys_configs.put("abuse.emailid",supportEmail);
        sys_configs.put("api.tfa.ticket.disable","true");
        sys_configs.put("hide.mfa.mode.mzadevice","true");
        sys_configs.put("hide.mfa.mode.yubikey","true");
        sys_configs.put("hide.mfa.mode.otp","true");
        sys_configs.put("trusted.domain.check","false");
        // Unlike the neighbouring entries, these two values are a Boolean and an Integer rather
        // than strings.
        sys_configs.put("reauth.v1.force.redirect", false);
        sys_configs.put("max.org.users.update", 5000);
        sys_configs.put("assignuser.domaincheck.enabled", "false");
        // An existing zrop section keeps its other keys and gets the oauthscopes and subscopes.
        // When it is absent, an empty map is added, so the written file always has a zrop key.
        Map zrop_conf_map = (Map) onpremise_configurations_map.get("zrop");

        if ( zrop_conf_map == null ) {
            zrop_conf_map = new HashMap();
        } 
        // The map is filled in place, so the zrop section keeps any keys it had besides
        // oauthscopes and subscopes.
        getOAuthScopes(conf_path, zrop_conf_map);

        LOGGER.log(Level.INFO,"After updating oauthscopes {0}" , zrop_conf_map);
        onpremise_configurations_map.put("zrop",zrop_conf_map);
        // The whole document, including the untouched sections, is written back to the same path.
        Util.writeIntoConfYamlFile(onpremise_configurations_map, conf_path);
    }

    public static void getOAuthScopes() throws Exception {
        Map<String,Object> map = new HashMap<String,Object>();
        // Starts from an empty zrop map, and the result becomes the only top-level key in the map
        // written to the OAuth YAML file.
        map.put("zrop",getOAuthScopes(IAM_OAUTH_YAML, new HashMap()));
        Util.writeIntoConfYamlFile(map, IAM_OAUTH_YAML);
    }
    public static Map getOAuthScopes(String file, Map zropMap) throws Exception {

        LOGGER.log(Level.INFO, "Before updating oauthscopes {0}", zropMap);
        // Ten scope names are used. fullaccess gets type 4 and the other nine get type 2.
        String[] scopes = {"data","usermanagement","embed","share","modeling","metadata","mobileapi","mobilebi","dashboardapi","fullaccess"};
        
        Map oauthMap = new HashMap();
        for(String scope : scopes){
            Map confMap = new HashMap();
            // Each scope entry lists the five operations and a label per operation. For "data",
            // READ maps to "data - READ" and ALL to "data - ALL".
            if(scope.equals("fullaccess")){
                confMap.put("type", 4);
            }else{
                confMap.put("type", 2);
            }
            confMap.put("operations","READ,CREATE,UPDATE,DELETE,ALL");
            confMap.put("READ",scope + " - READ");
            confMap.put("UPDATE",scope + " - UPDATE");
            confMap.put("CREATE",scope + " - CREATE");
            confMap.put("DELETE",scope + " - DELETE");
            confMap.put("ALL",scope + " - ALL");

            // Each call builds oauthscopes fresh, so it replaces any earlier oauthscopes in
            // zropMap instead of merging with it.
            oauthMap.put(scope,confMap);
        }
        zropMap.put("oauthscopes",oauthMap);
        Map subScope = new HashMap();
        // fullaccess lists all ten names joined with commas, itself included:
        // "data,usermanagement,...,fullaccess".
        subScope.put("fullaccess", String.join(",", scopes));
        zropMap.put("subscopes",subScope);

        LOGGER.log(Level.INFO, "OAuthMap returned {0}", oauthMap);
        // Returns the same map it was given, now holding oauthscopes and subscopes. The file
        // argument is not read.
        return zropMap;
    }

    public static void changeProdNameInIAMConf(String productName) throws Exception{
        // Same read, change, write cycle and aaaserver/system.configurations precondition as
        // setDefaultConfigInIAMConf. It rereads the file, so keys written there survive.
        Map onpremise_configurations_map = Util.readConfYamlFile(IAM_OPCONF_YAML);
      
        Map aaaserver_configs = (Map) onpremise_configurations_map.get("aaaserver");
      
        Map sys_configs = (Map) aaaserver_configs.get("system.configurations");
        
        // All three keys take the same product name.
        sys_configs.put("partner.name",productName);
        sys_configs.put("partneraccount.defaultname",productName);
        sys_configs.put("send.iam3.mail.templates",productName);

        Util.writeIntoConfYamlFile(onpremise_configurations_map, IAM_OPCONF_YAML);
    }
    public static void handleIAMLinks() throws Exception{

        Map onpremise_configurations_map = Util.readConfYamlFile(IAM_OPCONF_YAML);
      
        Map aaaserver_configs = (Map) onpremise_configurations_map.get("aaaserver");
      
        Map sys_configs = (Map) aaaserver_configs.get("system.configurations");
        
        // All three links start empty. The OEM branch only logs, so in that case the three keys
        // are written as empty strings.
        String iamHelpLink="",iamTrustedBrowserFAQLink="",iamTrustedBrowserTrbsHelpGuide="";

        if(InstallTxt.isOpOEM()){
            LOGGER.fine("Use this block to update OEM specific links");
        }else if(InstallTxt.getProductName().equals("Zoho Analytics")){
            iamHelpLink="https://www.vendor-one.example/analytics/help/onpremise/overview.html";
            iamTrustedBrowserFAQLink="https://www.vendor-one.example/analytics/help/onpremise/trusted-browsers.html";
            iamTrustedBrowserTrbsHelpGuide="https://www.vendor-one.example/analytics/help/onpremise/troubleshooting/mfa-issues.html";
        }else{
            iamHelpLink="https://www.vendor-two.example/analytics-plus/help/index.html";
            iamTrustedBrowserFAQLink="https://www.vendor-two.example/analytics-plus/help/trusted-browsers.html";
            iamTrustedBrowserTrbsHelpGuide="https://www.vendor-two.example/analytics-plus/help/troubleshooting/mfa-issues.html";
        }
        sys_configs.put("iam.helplink",iamHelpLink);
        sys_configs.put("iam.trustedbrowser.faq.link",iamTrustedBrowserFAQLink);
        sys_configs.put("mfa.trbs.helpguide",iamTrustedBrowserTrbsHelpGuide);

        Util.writeIntoConfYamlFile(onpremise_configurations_map, IAM_OPCONF_YAML);
    }
    public static void handleZRDomainChanges() {
        LOGGER.log(Level.INFO, "About to update file : {0}", ZADOMAINFILEPATH);

        // Install properties are loaded here before any getProp call in this method.
        InstallTxt.loadProps();
        Properties newzrprops = new Properties();

        // Three keys share the product name, and the support email fills four mail keys.
        // Properties rejects null values, so a missing install value throws NullPointerException
        // here, uncaught, and stops main.
        newzrprops.put("PRODUCT_NAME", InstallTxt.getProductName());
        newzrprops.put("REBRANDED_PRODUCT_NAME", InstallTxt.getProductName());
        newzrprops.put("BROWSER_TXT", InstallTxt.getProductName());
        newzrprops.put("PRODUCT_EDITION", InstallTxt.getProp("product.edition"));
        newzrprops.put("SUPPORT_MAIL_ID", InstallTxt.getProp("support.emailid"));
        newzrprops.put("INTEG_AUDIT_MAIL_ID", InstallTxt.getProp("support.emailid"));
        newzrprops.put("CONTACT_NUMBER", InstallTxt.getProp("contact.number"));
        newzrprops.put("SHARETO_SUPPORT_MAILID", InstallTxt.getProp("support.emailid"));
        newzrprops.put("SALES_MAIL_ID", InstallTxt.getProp("sales.emailid"));
        newzrprops.put("AUDIT_MAIL_ID", InstallTxt.getProp("user.emailid"));

        // Only these ten keys are handed to the writer for the domain properties file.
        Util.writeIntoPropertyFile(ZADOMAINFILEPATH, newzrprops, false);

        LOGGER.log(Level.INFO, "Successfully updated file : {0}", ZADOMAINFILEPATH);
    }

    public static void resetRebranding() {
        LOGGER.log(Level.INFO, "About to update file : {0}", ZADOMAINFILEPATH);

        Properties newzrprops = new Properties();
        // Only IS_REBRANDED is handed to the writer, set to false.
        newzrprops.put("IS_REBRANDED", "false");
        Util.writeIntoPropertyFile(ZADOMAINFILEPATH, newzrprops, false);
        LOGGER.log(Level.INFO, "Successfully updated file : {0}", ZADOMAINFILEPATH);
    }

    /**
     * Updates one key in every language file whose name starts with filePrefix and ends in
     * .properties under REBRAND_DIR. For example, prefix "I18NResources" matches
     * I18NResources_en.properties.
     */
    public static void modifyTextInLangFile(String filePrefix, final String key, final String value) {
        LOGGER.log(Level.INFO, "RebrandHandler ** entering modifyTextInLangFile");
        File dir = new File(REBRAND_DIR);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(filePrefix) && name.endsWith(".properties");
            }
        };
        // listFiles returns null when the directory is missing or unreadable, so the loop needs
        // REBRAND_DIR to exist.
        File[] files = dir.listFiles(filter);
        FileInputStream in = null;
        FileOutputStream out = null;
        for (File langFile : files) {
            try {
                in = new FileInputStream(langFile);
                Properties props = new Properties();
                props.load(in);

                boolean toModify = false;

                /* Modifying the key */

                String valString = props.getProperty(key);
                // A file is rewritten only when it already has the key with a non-blank value.
                // Missing or blank keys are not added, so such files stay untouched.
                if ((valString != null) && (!valString.trim().equals(""))) {
                    toModify = true;
                    props.put(key, value);
                }

                if (toModify) {
                    out = new FileOutputStream(langFile);
                    // Properties.store rewrites the whole file, dropping its original comments and
                    // key order and adding a timestamp header line.
                    props.store(out, null);
                    LOGGER.log(Level.INFO, "modifyTextInLangFile ** Successfully modified properties in file " + langFile.getAbsolutePath());
                }
            } catch (Exception ie) {
                // A failure is logged per file, and the loop moves on to the next language file.
                LOGGER.log(Level.SEVERE, "modifyTextInLangFile ** Exception while modifying file " + langFile.getAbsolutePath() + " * Reason : " + ie.getMessage());
                ie.printStackTrace();
            } finally {
                try {
                    in.close();
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        LOGGER.log(Level.INFO, "RebrandHandler ** exiting modifyTextInLangFile");
    }
    public static List<String> getIpAddress() {
        InetAddress ip;
        List<String> hostNameInfo = null;
        try {
            // The list is created before the lookup, so a failure returns an empty list rather
            // than null.
            hostNameInfo=new ArrayList<>();
            // Gives the host name at index 0 and the address at index 1, matching HOST_NAME and
            // IP_ADDRESS.
            ip = InetAddress.getLocalHost();
            hostNameInfo.add(ip.getHostName());
            hostNameInfo.add(ip.getHostAddress());
        } catch (UnknownHostException e) {
            // Only the exception message is logged, and the list returned stays empty.
            LOGGER.log(Level.SEVERE, "Error while fetching the ip address :: {0}", new Object[]{e.getMessage()});
        }
        return hostNameInfo;
    }
}
