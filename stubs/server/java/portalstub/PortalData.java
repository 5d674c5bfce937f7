// Stand-in for the clinic's portal SOAP service (see stubs/server/README.md): the data store. It loads
// stubs/server/seed.xml into tables of rows (one per element name, a row's columns are the element's
// attributes) and keeps every change in memory for the server's lifetime.
package portalstub;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

final class PortalData {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)?(?: (\\d\\d):(\\d\\d))?");
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "MM-dd-yyyy HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm a", "yyyy-MM-dd",
            "MM-dd-yyyy", "MM/dd/yyyy"};

    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final String publishedVersion;
    private int nextId = 10001;

    PortalData(File seed) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
        Map<String, String> blobs = new HashMap<>();
        for (Element e : children(root)) {
            if (e.getTagName().equals("blob")) {
                blobs.put(e.getAttribute("id"), e.getTextContent().replaceAll("\\s", ""));
            }
        }
        for (Element e : children(root)) {
            if (e.getTagName().equals("blob")) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            NamedNodeMap attributes = e.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                String value = attributes.item(i).getNodeValue();
                Matcher m = RELATIVE.matcher(value);
                if (value.startsWith("blob:")) {
                    value = blobs.get(value.substring(5));
                } else if (m.matches()) {
                    value = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)))
                            .atTime(m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                                    m.group(3) == null ? 0 : Integer.parseInt(m.group(3))).format(ISO);
                }
                row.put(attributes.item(i).getNodeName(), value);
            }
            table(e.getTagName()).add(row);
        }
        publishedVersion = System.getProperty("portal.publishedVersion", root.getAttribute("publishedVersion"));
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a table whose column equals the value. */
    List<Map<String, String>> where(String table, String column, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (row.getOrDefault(column, "").equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> rows = where(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A patient's row, found by user name (any case) and password; null for a wrong pair. */
    Map<String, String> patient(String user, String password) {
        for (Map<String, String> row : table("patient")) {
            if (row.get("UserName").equalsIgnoreCase(user == null ? "" : user.trim()) && row.get("Password").equals(password)) {
                return row;
            }
        }
        return null;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return LocalDateTime.now().format(ISO);
    }

    /** Reads the date formats the app sends; null when none fits. */
    static LocalDateTime parseDate(String text) {
        String s = text == null ? "" : text.trim();
        for (String format : DATE_FORMATS) {
            DateTimeFormatter f = DateTimeFormatter.ofPattern(format, java.util.Locale.US);
            try {
                return format.contains("H") || format.contains("h") ? LocalDateTime.parse(s, f) : LocalDate.parse(s, f).atStartOfDay();
            } catch (RuntimeException notThisOne) {
                // try the next format
            }
        }
        return null;
    }

    /** The ids of a comma-separated list, with any quotes around them ('12','34') dropped. */
    static Set<String> ids(String list) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : (list == null ? "" : list).split(",")) {
            id = id.trim().replace("'", "");
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Decodes Base64 text leniently (line breaks and stray characters are skipped); null when it is not Base64. */
    static byte[] base64(String text) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text == null ? "" : text.replace(' ', '+'));
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
