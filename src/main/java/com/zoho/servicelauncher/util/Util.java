/*
 * Reads and rewrites the server's configuration files in several forms: key=value lines,
 * java.util.Properties, raw text with regexes, XML through DOM and YAML through SnakeYAML, plus
 * copying, merging and running commands. Every XML helper goes through editXMLFile, which parses
 * the file, picks the matching elements, passes them to a callback and writes the whole document
 * back. The org.xml helpers take their values from InstallTxt. Each helper opens and closes its
 * own files, and the only shared state is InstallTxt's cache and the org.xml path fixed when the
 * class loads.
 */
package com.zoho.servicelauncher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * File helpers for the install-time configuration. Helpers whose callers declare no exception log
 * a failure, a missing file included, and go on.
 */
public class Util
{
    private static final Logger LOGGER = Logger.getLogger(Util.class.getName());

    /**
     * Built from InstallTxt.SERVER_HOME when this class loads, so a later change to the home is
     * not seen here.
     */
    private static final String ORG_XML = InstallTxt.SERVER_HOME + File.separator + "conf" + File.separator + "org.xml";

    /**
     * An empty Properties when the file is missing or cannot be read.
     */
    public static Properties readPropertiesFile(String file) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while reading file : " + file, e);
        }
        return props;
    }

    /**
     * Sets key=value in a key=value file, keeping every other line as it was. A missing key is
     * appended, and a missing file is made.
     */
    public static void updateKeyValuePair(String file, String key, String value) throws IOException {
        Path path = Paths.get(file);
        // A missing file starts as no lines, so the key is appended and Files.write creates the
        // file.
        List<String> lines = Files.exists(path) ? Files.readAllLines(path) : new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            // The line is trimmed and split at its first '=' or ':', and the whole key part is
            // compared. "  reports.https.port : 8443" matches key reports.https.port and becomes
            // "reports.https.port=9443", but "reports.https.port.old=1" does not match. Comment
            // lines and blank lines never match, and every matching line is replaced, so duplicate
            // keys all get the new value.
            String line = lines.get(i).trim();
            if (!line.startsWith("#") && line.split("[=:]", 2)[0].trim().equals(key)) {
                lines.set(i, key + "=" + value);
                found = true;
            }
        }
        if (!found) {
            lines.add(key + "=" + value);
        }
        // Lines are joined with the platform line separator and the file is truncated and
        // rewritten, ending with a separator.
        Files.write(path, lines);
    }

    /**
     * Sets the given keys in the properties file. With overwrite false the file's other keys stay.
     */
    public static void writeIntoPropertyFile(String file, Properties props, boolean overwrite) {
        // With overwrite true the file ends up holding only the given keys; otherwise putAll lets
        // the given values win over the file's.
        Properties fileProps = overwrite ? new Properties() : readPropertiesFile(file);
        fileProps.putAll(props);
        try (OutputStream out = new FileOutputStream(file)) {
            // store writes a date comment line and the keys in no fixed order, and the file's own
            // comments and layout are lost.
            fileProps.store(out, null);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while updating file : " + file, e);
        }
    }

    /**
     * Replaces every match of the regex in the file's text.
     */
    public static void findAndReplaceInFile(String file, String regex, String replacement) {
        try {
            Path path = Paths.get(file);
            // replaceAll reads '$' and '\' in the replacement as group references and escapes, so
            // literal ones need Matcher.quoteReplacement. The file is read and written as UTF-8
            // and is rewritten even when nothing matched.
            Files.writeString(path, Files.readString(path).replaceAll(regex, replacement));
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while updating file : " + file, e);
        }
    }

    public static void appendLinesToFile(String file, String line) {
        try {
            // CREATE and APPEND make the file when it is missing and otherwise add to its end; a
            // missing parent folder is logged as a failure.
            Files.writeString(Paths.get(file), line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while updating file : " + file, e);
        }
    }

    public static void createNewFile(String file) {
        try {
            // An existing file is left untouched, because the false result is ignored.
            new File(file).createNewFile();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while creating file : " + file, e);
        }
    }

    /**
     * Copies src over dest.
     */
    public static void copyFile(String src, String dest) {
        try {
            // An existing dest is replaced, and a missing src is only logged.
            Files.copy(Paths.get(src), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while copying file " + src + " to " + dest, e);
        }
    }

    /**
     * Runs the command, its words split at spaces, and waits for it to end.
     */
    public static void executeCommand(String command) throws IOException, InterruptedException {
        // Splitting at single spaces means an argument cannot contain a space, and two spaces in a
        // row give an empty argument. inheritIO sends the child's output to this process's
        // console. A failure to start throws IOException.
        int exitCode = new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor();
        // A non-zero exit is only logged, so callers cannot tell it from success.
        if (exitCode != 0) {
            LOGGER.log(Level.SEVERE, "Command {0} ended with exit code {1}", new Object[]{command, exitCode});
        }
    }

    /**
     * Appends the second file's text to the first.
     */
    public static void mergeFiles(String first, String second) {
        mergeFiles(first, second, false);
    }

    /**
     * Writes the first file's text followed by the second's into the second file, or into the
     * first when intoSecond is false.
     */
    public static void mergeFiles(String first, String second, boolean intoSecond) {
        try {
            // Both files are read before anything is written, so overwriting one of the inputs is
            // fine: with first "a" and second "b", "ab" goes into the chosen file.
            String text = Files.readString(Paths.get(first)) + Files.readString(Paths.get(second));
            Files.writeString(Paths.get(intoSecond ? second : first), text);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while merging file " + first + " and " + second, e);
        }
    }

    /**
     * Sets updateAttr on each tag element whose attr is attrValue.
     */
    public static void updatePropInXMLFile(String file, String tag, String attr, String attrValue, String updateAttr, String updateValue) {
        editXMLFile(file, tag, attr, attrValue, (doc, elements) -> elements.forEach(e -> e.setAttribute(updateAttr, updateValue)));
    }

    /**
     * Removes each tag element whose attr is attrValue.
     */
    public static void deletePropInXMLFile(String file, String tag, String attr, String attrValue) {
        editXMLFile(file, tag, attr, attrValue, (doc, elements) -> elements.forEach(e -> e.getParentNode().removeChild(e)));
    }

    public static void addDefaultUsersInOrgXml(String emailId) {
        // A user element is added only if no user with this emailid exists, so running this again
        // does not duplicate it.
        addElementInXMLFile(ORG_XML, "user", "emailid", emailId);
    }

    public static void updateConfigInAaaServerApp() {
        // The port comes from install.txt through InstallTxt's cache, so it must be reloaded after
        // install.txt changes.
        updatePropInXMLFile(ORG_XML, "app", "name", "AaaServer", "port", InstallTxt.getProp("reports.https.port"));
    }

    public static void addAppInAppAccounts() {
        // The appaccount's app attribute is the product.name from install.txt.
        addElementInXMLFile(ORG_XML, "appaccount", "app", InstallTxt.getProductName());
    }

    /**
     * Adds a tag element with attr set to attrValue under the root element, unless one is there.
     */
    private static void addElementInXMLFile(String file, String tag, String attr, String attrValue) {
        editXMLFile(file, tag, attr, attrValue, (doc, elements) -> {
            // The isEmpty check makes the add idempotent: a second run finds the element and
            // leaves the document as it was.
            if (elements.isEmpty()) {
                Element element = doc.createElement(tag);
                element.setAttribute(attr, attrValue);
                // The new element becomes the last child of the root element.
                doc.getDocumentElement().appendChild(element);
            }
        });
    }

    /**
     * Hands the document and its tag elements whose attr is attrValue to the edit, then writes
     * the document back.
     */
    private static void editXMLFile(String file, String tag, String attr, String attrValue, BiConsumer<Document, List<Element>> edit) {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Secure processing plus not loading external DTDs keeps parsing from fetching
            // anything outside the file.
            docFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = docFactory.newDocumentBuilder().parse(new File(file));
            // getElementsByTagName matches at any depth in document order and is live. Copying the
            // matches into a list first means removing elements in the callback does not disturb
            // this loop.
            NodeList nodes = doc.getElementsByTagName(tag);
            List<Element> elements = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                // getAttribute gives "" for an absent attribute, so attrValue "" matches elements
                // without attr. A null attrValue throws NullPointerException, which the catch
                // below logs, leaving the file unchanged.
                if (attrValue.equals(element.getAttribute(attr))) {
                    elements.add(element);
                }
            }
            edit.accept(doc, elements);
            // The whole document is written back with the default Transformer even when the
            // callback changed nothing, and any exception before this point leaves the file as it
            // was.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(file)));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating file : " + file, e);
        }
    }

    public static Map readConfYamlFile(String file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            // SnakeYAML's load gives null for an empty file, and a top-level list or scalar cannot
            // be returned as a Map.
            return new Yaml().load(reader);
        }
    }

    public static void writeIntoConfYamlFile(Map map, String file) throws IOException {
        DumperOptions options = new DumperOptions();
        // Block style writes nested maps and lists as indented lines instead of inline {...} and
        // [...].
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(map, writer);
        }
    }
}
