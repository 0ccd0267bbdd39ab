/*
 * Gathers usage statistics for an installation and sends them when cleanup runs. While the
 * installer runs, panels report each activation, which builds an ordered list of simple class
 * names. cleanUp then turns the install variables, the selected packs and that list into a
 * Properties set, writes it to the debug log, and posts it as a URL-encoded form with an MD5-based
 * checksum. The target comes from the system property statistic.url, with a built-in default;
 * network failures are dropped silently.
 */
package com.izforge.izpack.util;

import com.inet.setup.panels.util.JsonCreator;
import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.IzPanel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.zip.CRC32;

/*
 * Collects statistic data about the installation (activated panels, selected packs and
 * chosen options), writes it to the log and sends it on cleanup.
 */

public class StatisticHandler implements CleanupClient {

    /**
     * Holds simple class names in activation order, duplicates kept; help views are stored with a
     * "Help:" prefix. cleanUp tests membership by exact name.
     */
    private List<String> activatedPanels = new ArrayList<String>();
    private final InstallData idata;

    //----------------------------------------------------------------------------------------------
    public StatisticHandler(InstallData idata) {
        super();
        this.idata = idata;
    }

    //----------------------------------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * @see com.izforge.izpack.util.CleanupClient#cleanUp()
     */
    public void cleanUp() {

        // Only keys with a non-null value are stored, since insertValue and appendValue ignore
        // null, so an unset variable leaves its key out of the report.
        Properties variables = idata.getVariables();
        Properties props = new Properties();

        // allgemein
        insertValue(props, "opt_Statistic", "CC Setup");
        insertValue(props, "CCVersion", variables.get("APP_VER"));
        // Reports "Headless" when HEADLESS equals "true" in any case, otherwise the
        // COMPONENT_TO_INSTALL value.
        insertValue(props, "opt_Setuptyp", Boolean.toString(true).equalsIgnoreCase((String)variables.get("HEADLESS")) ? "Headless" : variables.get("COMPONENT_TO_INSTALL"));
        String valueRemote = (String)variables.get("SERVLET_REMOTE_INSTALL");
        // opt_Paket is set, to "true", only for a remote servlet install; otherwise it is absent.
        if (Boolean.toString(true).equalsIgnoreCase(valueRemote)) {
            insertValue(props, "opt_Paket", Boolean.toString(true));
        }
        Iterator<String> iter;

        // UsedPanels
        String clicksequence = null;
        // Joins the panel names with commas, e.g. [A, B, A] gives "A,B,A". With no panels it stays
        // null and ClickSequence is left out.
        for (iter = activatedPanels.iterator(); iter.hasNext(); ) {
            String panel = iter.next();
            if (clicksequence == null) {
                clicksequence = panel;
            } else {
                clicksequence += "," + panel;
            }
        }
        insertValue(props, "ClickSequence", clicksequence);

        // Pack list
        String beans = null;
        String drivers = null;
        String samplesCode = null;
        String tutorials = null;
        String samplesReports = null;
        String reportReader = null;
        String manual = null;
        String guides = null;
        boolean isPHPselected = false;

        for (Iterator<?> iterator = idata.selectedPacks.iterator(); iterator.hasNext(); ) {
            Pack pack = (Pack)iterator.next();
            if ("CCApache".equals(pack.id)) {
                isPHPselected = true;
            }
            // Hidden packs are left out of all the component keys below.
            if (!pack.isHidden()) {
                if ("CCDesigner".equals(pack.id) || "CCServer".equals(pack.id) || "CCServletRoot".equals(pack.id)) {
                    // The CCServletRoot pack is reported under the name CCServlet; the other two
                    // keep their id.
                    String packid = pack.id;
                    if ("CCServer".equals(pack.id)) {
                        packid = pack.id;
                    } else if ("CCServletRoot".equals(pack.id)) {
                        packid = "CCServlet";
                    }
                    appendValue(props, "comp_MainComponent", packid);
                }
                if ("CCServer".equals(pack.id) || "CCServletRoot".equals(pack.id)) {
                    appendValue(props, "comp_ServerVersion", pack.id);
                }

                // Packs whose parent is one of the server groups are added to comp_ServerVersion,
                // where appendValue keeps each id once.
                String parent = pack.parent;
                if (parent != null && parent.trim().length() > 0) {
                    if ("Servlets".equals(parent) || "Report Server".equals(parent) || "CCServer".equals(parent) || "CCServletRoot".equals(parent)) {
                        appendValue(props, "comp_ServerVersion", pack.id);
                    }
                }
                // Child ids are comma-joined in selection order, e.g. two Beans packs a and b give
                // "a,b".
                if ("Beans".equals(parent)) {
                    if (beans == null) {
                        beans = pack.id;
                    } else {
                        beans += "," + pack.id;
                    }
                }
                if ("Drivers".equals(parent)) {
                    if (drivers == null) {
                        drivers = pack.id;
                    } else {
                        drivers += "," + pack.id;
                    }
                }
                // Document and reader packs only record "true" when selected; unselected ones
                // leave their key absent.
                if ("Doc_Manual".equals(pack.id)) {
                    manual = Boolean.toString(true);
                }
                if ("Doc_Guides".equals(pack.id)) {
                    guides = Boolean.toString(true);
                }
                if ("Doc_SampleReports".equals(pack.id)) {
                    samplesReports = Boolean.toString(true);
                }
                if ("Doc_Samples".equals(pack.id)) {
                    samplesCode = Boolean.toString(true);
                }
                if ("Doc_Tutorials".equals(pack.id)) {
                    tutorials = Boolean.toString(true);
                }
                if ("CCReportReader".equals(pack.id)) {
                    reportReader = Boolean.toString(true);
                }
            }
        }
        insertValue(props, "comp_Beans", beans);
        insertValue(props, "comp_Drivers", drivers);
        insertValue(props, "comp_SamplesCode", samplesCode);
        insertValue(props, "comp_SamplesReports", samplesReports);
        insertValue(props, "comp_Tutorials", tutorials);
        insertValue(props, "comp_Manual", manual);
        insertValue(props, "comp_Guides", guides);
        insertValue(props, "comp_ReportReader", reportReader);

        HashMap<String, String> map = null;
        String configJson = (String)variables.get("ADD_TO_CONFIG");
        // A blank, null or unparseable ADD_TO_CONFIG yields an empty map, so the config options
        // below are then simply omitted.
        if (configJson != null && configJson.trim().length() > 0) {
            try {
                map = JsonCreator.createMapFromJson(configJson);
            } catch (IllegalArgumentException iae) {
                map = new HashMap<String, String>();
            } catch (NullPointerException npe) {
                map = new HashMap<String, String>();
            }
        } else {
            map = new HashMap<String, String>();
        }

        // Maps LICENSETYPE to a report value, and any other or missing value is reported as
        // notSet. This happens only if the license panel was shown.
        if (activatedPanels.contains("CCLicenseKeyPanel")) {
            String value = (String)variables.get("LICENSETYPE");
            if ("activate".equals(value)) {
                insertValue(props, "opt_License", "existing");
            } else if ("plus".equals(value)) {
                insertValue(props, "opt_License", "plusRequested");
            } else if ("default".equals(value)) {
                insertValue(props, "opt_License", "trialRequested");
            } else {
                insertValue(props, "opt_License", "notSet");
            }
        }

        if (activatedPanels.contains("CCConfigPanel")) {
            if (map.containsKey("remoteInterface.enabled")) {
                insertValue(props, "opt_remoteActivated", map.get("remoteInterface.enabled"));
            }
            if (map.containsKey("permission.logintype")) {
                insertValue(props, "opt_loginType", map.get("permission.logintype"));
            }
            if (map.containsKey("adhoc.enabled")) {
                insertValue(props, "opt_adhocActivation", map.get("adhoc.enabled"));
            }
        }
        if (activatedPanels.contains("CCPropertiesPanel") || activatedPanels.contains("CCRemotePropertiesPanel")) {
            appendValue(props, "opt_ConfigSelect", ((String)variables.get("SELECTED")).toLowerCase());
            appendValue(props, "opt_ConfigScope", ((String)variables.get("SCOPE_NAME")).toUpperCase());
            appendValue(props, "opt_hasConfigs", variables.get("hasConfigs"));

            // Marks a package install as true when the remote variant of the properties panel was
            // shown, and false otherwise.
            if (activatedPanels.contains("CCRemotePropertiesPanel")) {
                appendValue(props, "opt_isPackageInstall", Boolean.toString(true));
            } else {
                appendValue(props, "opt_isPackageInstall", Boolean.toString(false));
            }
        }

        // Each servlet panel shown adds its servlet variable. appendValue comma-joins distinct
        // values, so visiting two container panels reports both.
        if (activatedPanels.contains("ApacheTomcatPanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("TOMCAT_SERVLET"));
        }
        if (activatedPanels.contains("GlassFishPanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("GLASSFISH_SERVLET"));
        }
        if (activatedPanels.contains("GenericPanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("GENERIC_SERVLET"));
        }
        if (activatedPanels.contains("JettyPanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("JETTY_SERVLET"));
        }
        if (activatedPanels.contains("OraclePanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("ORACLE_SERVLET"));
        }
        if (activatedPanels.contains("WeblogicTargetPanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("WEBLOGIC_SERVLET"));
        }
        if (activatedPanels.contains("WebsphereTargetPanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("WEBSPHERE_SERVLET"));
        }
        if (activatedPanels.contains("JBossPanel")) {
            appendValue(props, "comp_ServletVersion", variables.get("JBOSS_SERVLET"));
        }

        if (activatedPanels.contains("WeblogicPanel") || activatedPanels.contains("WebspherePanel")) {
            // A mapping variable that is absent or prints as "[]" gives null, which appendValue
            // ignores. So the key lists only the containers that have a mapping, e.g.
            // "Weblogic,Websphere" when both have one.
            appendValue(props, "opt_DataSourceMapping", (variables.get("WEBLOGIC_MAPPING") != null && !"[]".equals(variables.get("WEBLOGIC_MAPPING").toString())) ? "Weblogic" : null);
            appendValue(props, "opt_DataSourceMapping", (variables.get("WEBSPHERE_MAPPING") != null && !"[]".equals(variables.get("WEBSPHERE_MAPPING").toString())) ? "Websphere" : null);
        }

        if (activatedPanels.contains("ShortcutPanel")) {
            insertValue(props, "opt_programGroup", variables.get("shortCut.programmGroup"));
            insertValue(props, "opt_desktopShortcut", variables.get("shortCut.desktopLink"));
        }

        // No extension registration is reported for headless installs or on macOS.
        if (Boolean.toString(true).equalsIgnoreCase((String)variables.get("HEADLESS")) || OsVersion.IS_MAC) {
            // Nothing
        } else {
            String registerExtensions = "none";
            // A missing variable counts as "0", and any other value means registered. For example,
            // REGISTER_RPT="1" with REGISTER_JRA unset gives "rpt".
            String sregRPT = variables.get("REGISTER_RPT") != null ? variables.get("REGISTER_RPT").toString() : "0";
            String sregJRA = variables.get("REGISTER_JRA") != null ? variables.get("REGISTER_JRA").toString() : "0";
            boolean regRPT = !sregRPT.equalsIgnoreCase("0");
            boolean regJRA = !sregJRA.equalsIgnoreCase("0");
            if (regRPT && regJRA) {
                registerExtensions = "all";
            } else if (regRPT) {
                registerExtensions = "rpt";
            } else if (regJRA) {
                registerExtensions = "jra";
            }
            insertValue(props, "opt_registerExt", registerExtensions);
        }

        insertValue(props, "opt_osName", variables.get("SYSTEM_os_name"));
        insertValue(props, "opt_osArch", variables.get("SYSTEM_os_arch"));
        insertValue(props, "opt_javaVersion", variables.get("SYSTEM_java_version"));
        insertValue(props, "opt_javaVendor", variables.get("SYSTEM_java_vendor"));
        insertValue(props, "opt_javaVMName", variables.get("SYSTEM_java_vm_name"));
        // Taken from the running JVM, not from the install variables.
        insertValue(props, "opt_cpuCount", String.valueOf(Runtime.getRuntime().availableProcessors()));

        // Logging comes first, so the data is in the log even when sending fails.
        writeDataToLog(props);
        sendData(props);
    }

    //----------------------------------------------------------------------------------------------
    private void writeDataToLog(Properties props) {
        // Properties is a hash table, so the log lists the keys in no set order, one "key  --
        // value" line each.
        Enumeration<Object> keys = props.keys();
        StringBuilder builder = new StringBuilder();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            builder.append(key + "  --  " + props.getProperty(key) + "\n");
        }
        Debug.log(builder.toString(), 0);
    }

    //----------------------------------------------------------------------------------------------
    private void sendData(Properties props) {
        // Builds the form body and a checksum over the same pairs. The checksum is CRC32 of each
        // key and value in platform default bytes, plus the sum of all their char codes; e.g. a
        // single pair a=b adds 97+98=195 to the CRC value. The CRC part depends on entry order,
        // while the sum does not.
        CRC32 crc = new CRC32();
        long sumOfAscii = 0;
        StringBuffer bf = new StringBuffer();
        if (props != null && !props.isEmpty()) {
            Iterator<?> iterator = props.entrySet().iterator();
            
            while(iterator.hasNext()) {
                Entry<Object, Object> entry = (Map.Entry<Object, Object>) iterator.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    String key = entry.getKey().toString();
                    String value = entry.getValue().toString();

                    String codedPair = getCodedPair(key, value);
                    // Pairs whose encoding produced nothing are left out of both the body and the
                    // checksum.
                    if (codedPair.length() > 0) {
                        crc.update(key.getBytes());
                        crc.update(value.getBytes());
                        for (char ch : key.toCharArray()) {
                            sumOfAscii += (long)ch;
                        }
                        for (char ch : value.toCharArray()) {
                            sumOfAscii += (long)ch;
                        }

                        if (bf.length() > 0) {
                            bf.append("&");
                        }
                        bf.append(codedPair);
                    }
                }
            }
        }
        // Nothing is sent when no pair made it into the body.
        if (bf.length() > 0) {
            long checksum = crc.getValue();
            checksum += sumOfAscii;
            try {
                // The decimal text of the checksum is hashed with MD5 and sent as the last pair,
                // named checksum.
                java.security.MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.reset();
                md5.update(String.valueOf(checksum).getBytes());
                byte[] digest = md5.digest();

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    int val = 0xFF & digest[i];
                    // Pads each byte to two lowercase hex digits, e.g. 10 gives "0a" and 255 gives
                    // "ff", so the 16-byte digest always becomes 32 characters.
                    hexString.append((val < 16 ? "0" : "") + Integer.toHexString(val));
                }
                bf.append("&").append(getCodedPair("checksum", hexString.toString()));
                URL url = new URL(System.getProperty("statistic.url", "http://stats.example/external-services/install/statistic.php"));
                URLConnection connection = url.openConnection();
                // With output enabled, an HTTP connection sends the body as a POST request.
                connection.setDoOutput(true);
                OutputStream outStream = connection.getOutputStream();
                try {
                    outStream.write(bf.toString().getBytes("UTF8"));
                } finally {
                    outStream.close();
                }

                // The reply is read to the end and thrown away.
                InputStream istream = connection.getInputStream();
                try {
                    while (istream.read() != -1);
                } finally {
                    istream.close();
                }
            } catch (MalformedURLException murle) {
                // Just drop any communication errors
            } catch (IOException ioe) {
                // Just drop any communication errors
            } catch (NoSuchAlgorithmException e) {
                // Statistics are not sent without checksum
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private String getCodedPair(String key, String value) {
        // Form-encodes both parts in UTF-8, so spaces become "+"; e.g. key "a b" and value "c&d"
        // give "a+b=c%26d". If UTF-8 were unsupported, the result would be empty or end after "=".
        StringBuffer bf = new StringBuffer();
        try {
            bf.append(URLEncoder.encode(key, "UTF8"));
            bf.append("=");
            bf.append(URLEncoder.encode(value, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            // Encoding errors are ignored
        }
        return bf.toString();
    }

    //----------------------------------------------------------------------------------------------
    private void insertValue(Properties props, String key, Object value) {
        // Overwrites any earlier value under the key; null values are ignored.
        if (value != null) {
            props.put(key, value);
        }
    }

    //----------------------------------------------------------------------------------------------
    private void appendValue(Properties props, String key, Object value) {
        // Builds a comma-separated list under the key and skips a value already present, comparing
        // it against each trimmed piece. For example, with "CCServer" stored, appending "CCServer"
        // changes nothing and appending "X" gives "CCServer,X".
        if (value != null) {
            Object oldval = props.get(key);
            if (oldval != null) {

                String[] split = oldval.toString().split(",");
                if (split != null) {
                    for (String sp : split) {
                        if (value.equals(sp.trim())) {
                            return;
                        }
                    }
                }

                value = oldval.toString() + "," + value;
            }
            props.put(key, value);
        }
    }

    //----------------------------------------------------------------------------------------------
    public void notifyPanelActivation(IzPanel izPanel) {

        // Called on each panel activation, so going back to a panel records it again.
        activatedPanels.add(izPanel.getClass().getSimpleName());
    }

    //----------------------------------------------------------------------------------------------
    public void notifyHelpActivation(IzPanel currentPanel) {

        activatedPanels.add("Help:" + currentPanel.getClass().getSimpleName());
    }
}
