// Stand-in for the clinic's portal SOAP service (see stubs/server/README.md): the operations. Each one
// checks the credentials, then computes its answer from the data store and the request, and stores what
// the writing operations send. An answer is a String (a primitive) or a DataSet (a .NET data set).
package portalstub;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

final class PortalOps {
    static final String M = "http://www.medportal.example/", MP = "http://www.MedPortal.example",
            T = "http://tempuri.org/", V = "https://www.myMedPortal.example", L = "http://medportal.example/";
    /** Every operation and its namespace. */
    static final Map<String, String> NAMESPACES = new HashMap<>();

    static {
        for (String op : ("getPatietProtalRights getPatientInfo getExtraDetailforDemography setDemographyInfo getPhylistByOffice "
                + "requestAppointment getPatientMonthlyAppointment getPatietMedications getPatietLabResults getPatietEncounterNotes "
                + "getPatietEduMaterial getPatientPracticeInfo getPatientProviderInfo GetVisitDoctypeList GeneralScanDocumetList "
                + "GetGeneralDocument GetPDFFormsLetterID getPatietMessage getMessageContactsAndPriority sendMessage").split(" ")) {
            NAMESPACES.put(op, M);
        }
        for (String op : "SendRefillMedicationDetail GetRefillMedicationDetail RemoveRefillMedicationRequest SaveTeleMedMeetings".split(" ")) {
            NAMESPACES.put(op, MP);
        }
        for (String op : "SaveDeviceWithChatID GetPatPhotoImage SetPatPhotoImage GetDoumentType SaveGeneralScanDoc".split(" ")) {
            NAMESPACES.put(op, T);
        }
        NAMESPACES.put("CheckIntakeFormBeforeVideoCall", V);
        NAMESPACES.put("StartVideoService", V);
        NAMESPACES.put("loginCredentialPoral", L);
    }

    /** A SOAP Fault to answer. */
    static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A .NET data set: rows under NewDataSet (or DocumentElement), each named by its table. */
    static final class DataSet {
        private final String container;
        private final StringBuilder rows = new StringBuilder();
        private final Map<String, Integer> counts = new HashMap<>();

        DataSet(String container) {
            this.container = container;
        }

        /** Adds a row of the given columns, taken from the source row ("" where it has none). */
        DataSet row(String table, Map<String, String> source, String... columns) {
            int n = counts.merge(table, 1, Integer::sum);
            rows.append('<').append(table).append(" diffgr:id=\"").append(table).append(n)
                    .append("\" msdata:rowOrder=\"").append(n - 1).append("\">");
            for (String column : columns) {
                String value = source.getOrDefault(column, "");
                rows.append(value.isEmpty() ? "<" + column + "/>" : "<" + column + ">" + PortalServer.escape(value) + "</" + column + ">");
            }
            rows.append("</").append(table).append('>');
            return this;
        }

        String toXml() {
            // The schema is written with no content. The XML a .NET DataSet writes instead has a
            // schema that describes each table and its columns.
            String schema = "<xs:schema id=\"" + container + "\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
                    + "xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"/>";
            String diffgram = "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" "
                    + "xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"";
            return schema + diffgram + (rows.length() == 0 ? "/>"
                    : "><" + container + " xmlns=\"\">" + rows + "</" + container + "></diffgr:diffgram>");
        }
    }

    private static final String[] PROFILE = {"PatID", "DisID", "Lname", "Fname", "MName", "Dob", "Street", "City", "SSN",
            "State", "Zip", "PhoneH", "PhoneW", "PhyID", "phyname", "Nameprefix", "Namesuffix", "Race", "Ethnicity",
            "MaritalStatus", "Sex", "Country"};
    private static final String[] DEMOGRAPHY = {"Fname", "Lname", "Mname:MName", "Sex", "Street", "City", "State", "Zip",
            "PhoneH", "PhoneW", "Country", "MaritalStatus", "Race", "Preferred_Lang", "Ethnicity"};
    private static final String[] VISIT = {"AllowTeleMedicine", "AppStatusID", "AppDate", "AppStartTime", "AppEndTime",
            "Physician", "AppID", "OffName", "Visit", "PhyID", "RecurrenceRule", "RecurrenceParentID", "IsRecApp"};
    private static final String[] MEDICATION = {"Medication_ID", "FirstDataBankMedID", "MedicationName", "BrandName",
            "GenericName", "Form", "Doseasfree", "Dose", "DoseTiming", "Strength", "Quantity", "Route", "Refill", "StartDate",
            "Deleted", "PrescribedBy", "PharmaNotes"};
    private static final String[] REFILL = {"ReqID", "Medication_ID", "BrandName", "RequestedDate", "Instrustions",
            "StatusUpdatedDate", "Status", "StatusUpdatedBy", "VisDel"};
    private static final String[] LAB = {"Orderby", "Status", "OrderDateTime", "OrderText", "ResultAvailable", "TestID",
            "TestCenterType", "LOINC_NUM", "LONG_COMMON_NAME", "Indication", "OrderText1"};
    private static final String[] NOTE = {"IDwithtype", "TemplateID", "UnSignNoteText", "SignNoteText", "CreatedBy", "ID",
            "AppID", "FileName", "AddDate", "UName", "IsSign", "SignBy", "SignBy2", "SignDate"};
    private static final String[] OFFICE = {"OffID", "OffName", "Street", "City", "State", "Zip", "PhoneNo", "FaxNo", "User_NPI"};
    private static final String[] PROVIDER = {"Uname", "UserId", "FirstName", "LastName", "PhyName", "OfficePhone",
            "MobilePhone", "User_Medi_License", "User_NPI", "EmailID"};
    private static final String[] DOCUMENT = {"GSDocID", "FileName", "FileTitle", "DocType", "UName", "AddDate", "AppDate"};
    private static final String[] MESSAGE = {"ReceiverID", "CreatedBy", "PCreatedBy", "Receiver", "PatientAsSender", "MSG",
            "Attachment", "Priority", "Subject", "CreatedDate", "ID", "UserId"};

    private final PortalData data;

    PortalOps(PortalData data) {
        this.data = data;
    }

    /** Answers one operation (already checked to exist); p holds the request's properties by name. */
    synchronized Object call(String op, Map<String, String> p) throws Fault {
        if (op.equals("loginCredentialPoral")) {
            Map<String, String> patient = data.patient(p.get("Username"), p.get("Mypass"));
            DataSet set = new DataSet("NewDataSet");
            return patient == null ? set : set.row("Table", patient, "ServerName", "AccID", "PatID", "SiteURL", "AccountID");
        }
        if (op.equals("SaveDeviceWithChatID")) {
            if (data.find("patient", "UserName", p.getOrDefault("UserName", "").trim()) == null) {
                throw new Fault("soap:Client", "Unknown user name");
            }
            data.table("device").add(new LinkedHashMap<>(p));
            return "true";
        }
        boolean t = T.equals(NAMESPACES.get(op));
        Map<String, String> pat = data.patient(p.get(t ? "userName" : "Username"), p.get(t ? "userPass" : "Mypass"));
        if (pat == null) {
            throw new Fault("soap:Client", "Invalid user name or password");
        }
        String patId = pat.get("PatID");
        DataSet set = new DataSet("NewDataSet");
        switch (op) {
            case "getPatietProtalRights":
                return set.row("Table", pat, "TestResults", "EducationMaterial", "GeneralScan", "Forms", "MessageCenter", "EncounterNotes");
            case "getPatientInfo":
                return set.row("Table", pat, PROFILE);
            case "getExtraDetailforDemography":
                data.table("ethnicity").forEach(r -> set.row("Table", r, "Ethnicity"));
                data.table("language").forEach(r -> set.row("Table1", r, "PLanguage"));
                data.table("race").forEach(r -> set.row("Table2", r, "Race"));
                for (Map<String, String> r : listed(pat, "providers", "provider", "UserId")) {
                    set.row("Table3", Map.of("UserID", r.get("UserId"), "UserName", r.get("PhyName")), "UserID", "UserName");
                }
                data.table("apptype").forEach(r -> set.row("Table4", r, "AppTypeID", "AppName"));
                listed(pat, "offices", "office", "OffID").forEach(r -> set.row("Table5", r, "OffID", "OffName"));
                return set;
            case "setDemographyInfo":
                return setDemography(pat, p.get("xmlDemography"));
            case "GetPatPhotoImage": {
                DataSet photo = new DataSet("DocumentElement");
                return pat.get("Photo").isEmpty() ? photo : photo.row("PatPhoto", Map.of("ImageData", pat.get("Photo")), "ImageData");
            }
            case "SetPatPhotoImage": {
                byte[] image = PortalData.base64(p.get("ImgData"));
                if (image == null || image.length < 4 || !(image[1] == 'P' && image[2] == 'N' && image[3] == 'G'
                        || (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8)) { // a PNG or a JPEG
                    return "false";
                }
                pat.put("Photo", Base64.getEncoder().encodeToString(image));
                return "true";
            }
            case "getPhylistByOffice":
                for (Map<String, String> r : data.table("provider")) {
                    if (PortalData.ids(r.get("offices")).contains(p.getOrDefault("offID", "").trim())) {
                        set.row("Table", Map.of("UserId", r.get("UserId"), "UserName", r.get("PhyName"), "OffID", p.get("offID").trim()),
                                "UserId", "UserName", "OffID");
                    }
                }
                return set;
            case "requestAppointment":
                return requestAppointment(pat, p);
            case "getPatientMonthlyAppointment": {
                LocalDateTime start = PortalData.parseDate(p.get("dtStart")), end = PortalData.parseDate(p.get("dtEnd"));
                if (start == null || end == null) {
                    throw new Fault("soap:Client", "String was not recognized as a valid DateTime.");
                }
                List<Map<String, String>> visits = new ArrayList<>();
                for (Map<String, String> v : data.where("visit", "PatID", patId)) {
                    LocalDateTime day = PortalData.parseDate(v.get("AppStartTime")).toLocalDate().atStartOfDay();
                    if (!day.isBefore(start.toLocalDate().atStartOfDay()) && !day.isAfter(end)) {
                        visits.add(visit(v));
                    }
                }
                visits.sort((a, b) -> a.get("AppStartTime").compareTo(b.get("AppStartTime")));
                visits.forEach(v -> set.row("Table", v, VISIT));
                return set;
            }
            case "CheckIntakeFormBeforeVideoCall": {
                Map<String, String> v = ownVisit(patId, p.get("AppID"));
                return v == null ? "error" : v.get("AppID") + "," + v.get("IntakeForm") + "," + v.get("IntakeSaved");
            }
            case "StartVideoService": {
                Map<String, String> v = ownVisit(patId, p.get("AppID"));
                if (v == null) {
                    return "error";
                }
                Map<String, String> meeting = new LinkedHashMap<>(p);
                meeting.put("SessionID", "2_MX" + UUID.randomUUID().toString().replace("-", ""));
                meeting.put("Token", "T1==" + Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
                meeting.put("Started", PortalData.now());
                meeting.put("Ended", "");
                data.table("meeting").add(meeting);
                return meeting.get("SessionID") + "," + meeting.get("Token") + "," + v.get("AppID");
            }
            case "SaveTeleMedMeetings": {
                if (ownVisit(patId, p.get("AppID")) == null) {
                    return "false";
                }
                for (Map<String, String> m : data.where("meeting", "AppID", p.get("AppID").trim())) {
                    if (m.get("Ended").isEmpty()) {
                        m.put("Ended", PortalData.now());
                        m.put("EndDescription", p.getOrDefault("description", ""));
                    }
                }
                return "true";
            }
            case "getPatietMedications":
                data.where("medication", "PatID", patId).stream().filter(r -> !"true".equalsIgnoreCase(r.get("Deleted")))
                        .forEach(r -> set.row("Table", r, MEDICATION));
                return set;
            case "SendRefillMedicationDetail": {
                Set<String> ids = PortalData.ids(p.get("MedicationIDs"));
                List<Map<String, String>> meds = new ArrayList<>();
                for (String id : ids) {
                    Map<String, String> med = data.find("medication", "Medication_ID", id);
                    if (med == null || !med.get("PatID").equals(patId)) {
                        return "false";
                    }
                    meds.add(med);
                }
                if (meds.isEmpty() || !patId.equals(p.getOrDefault("PatientID", "").trim())) {
                    return "false";
                }
                LocalDateTime when = PortalData.parseDate(p.get("RequestDate"));
                for (Map<String, String> med : meds) {
                    data.table("refill").add(new LinkedHashMap<>(Map.of("PatID", patId, "ReqID", data.newId(),
                            "Medication_ID", med.get("Medication_ID"), "BrandName", med.get("BrandName"),
                            "RequestedDate", (when == null ? LocalDateTime.now() : when).format(PortalData.ISO),
                            "Status", "Pending", "VisDel", "1")));
                }
                return "true";
            }
            case "GetRefillMedicationDetail":
                if (patId.equals(p.getOrDefault("PatientID", "").trim())) {
                    data.where("refill", "PatID", patId).forEach(r -> set.row("Table", r, REFILL));
                }
                return set;
            case "RemoveRefillMedicationRequest": {
                Map<String, String> refill = data.find("refill", "ReqID", p.getOrDefault("ReqID", "").trim());
                if (refill == null || !refill.get("PatID").equals(patId) || !"1".equals(refill.get("VisDel"))) {
                    return "false";
                }
                data.table("refill").remove(refill);
                return "true";
            }
            case "getPatietLabResults": {
                Set<String> asked = PortalData.ids(p.get("Results")), allowed = PortalData.ids(pat.get("TestResults"));
                data.where("labresult", "PatID", patId).stream()
                        .filter(r -> asked.contains(r.get("TestID")) && allowed.contains(r.get("TestID")))
                        .forEach(r -> set.row("Table", r, LAB));
                return set;
            }
            case "getPatietEncounterNotes": {
                Set<String> asked = PortalData.ids(p.get("Results")), allowed = PortalData.ids(pat.get("EncounterNotes"));
                data.where("note", "PatID", patId).stream()
                        .filter(r -> asked.contains(r.get("ID")) && allowed.contains(r.get("ID")))
                        .forEach(r -> set.row("Table", r, NOTE));
                return set;
            }
            case "getPatietEduMaterial":
                if ("1".equals(pat.get("EducationMaterial"))) {
                    data.where("education", "PatID", patId).forEach(r -> set.row("Table", r, "EduID", "Description", "Title", "AssignedDate", "Uname"));
                }
                return set;
            case "getPatientPracticeInfo":
                listed(pat, "offices", "office", "OffID").forEach(r -> set.row("Table", r, OFFICE));
                return set;
            case "getPatientProviderInfo":
                listed(pat, "providers", "provider", "UserId").forEach(r -> set.row("Table", r, PROVIDER));
                return set;
            case "GetVisitDoctypeList":
                for (Map<String, String> v : data.where("visit", "PatID", patId)) {
                    if (!"4".equals(v.get("AppStatusID"))) {
                        set.row("VisitType", visit(v), "AppID", "AppDate");
                    }
                }
                data.table("doctype").forEach(r -> set.row("DocumentType", r, "DocTypeID", "Name"));
                return set;
            case "GetDoumentType":
                data.table("doctype").forEach(r -> set.row("Table", r, "DocTypeID", "Name"));
                return set;
            case "GeneralScanDocumetList": {
                String visitId = p.getOrDefault("VisitID", "").trim(), typeId = p.getOrDefault("DocTypeID", "").trim();
                for (Map<String, String> d : data.table("document")) {
                    Map<String, String> doc = document(d);
                    String group = doc.get("DocType").equals("PDF Forms") ? "PDF_x0020_Forms"
                            : doc.get("DocType").equals("Blank PDF Forms") ? "Blank_x0020_PDF_x0020_Forms" : "Documents";
                    boolean blank = !d.containsKey("PatID");
                    if ((blank || d.get("PatID").equals(patId))
                            && (blank || visitId.isEmpty() || visitId.equals("0") || visitId.equals(d.get("AppID")))
                            && (typeId.isEmpty() || typeId.equals("0") || typeId.equals(d.get("DocTypeID")))
                            && "1".equals(pat.get(group.equals("Documents") ? "GeneralScan" : "Forms"))) {
                        set.row(group, doc, DOCUMENT);
                    }
                }
                return set;
            }
            case "GetGeneralDocument": {
                Map<String, String> d = ownDocument(patId, p.get("DocID"));
                DataSet file = new DataSet("DocumentElement");
                return d == null ? file : file.row("GeneralScanDoc", d, "GSDocID", "FileName", "ImageData");
            }
            case "GetPDFFormsLetterID": {
                Map<String, String> d = ownDocument(patId, p.get("DocID"));
                return d == null || !d.containsKey("LetterID") ? "0" : d.get("LetterID");
            }
            case "SaveGeneralScanDoc":
                return saveDocuments(pat, p.get("strDocXML"));
            case "getPatietMessage": {
                int count = number(p.get("MessageNumbers"), number(pat.get("MessageCenter"), 50));
                data.where("message", "PatID", patId).stream()
                        .sorted((a, b) -> b.get("CreatedDate").compareTo(a.get("CreatedDate"))).limit(count)
                        .forEach(r -> set.row("Table", r, MESSAGE));
                return set;
            }
            case "getMessageContactsAndPriority":
                for (Map<String, String> r : listed(pat, "providers", "provider", "UserId")) {
                    set.row("Table", Map.of("UserID", r.get("UserId"), "Name", r.get("Uname")), "UserID", "Name");
                }
                data.table("priority").forEach(r -> set.row("Table1", r, "PriorityID", "Priority"));
                return set;
            case "sendMessage":
                return sendMessage(pat, p);
            default:
                throw new Fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + op + ".");
        }
    }

    /** The rows of a table whose key column is in the patient's comma-separated list. */
    private List<Map<String, String>> listed(Map<String, String> pat, String list, String table, String key) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : PortalData.ids(pat.get(list))) {
            Map<String, String> row = data.find(table, key, id);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private Map<String, String> ownVisit(String patId, String appId) {
        Map<String, String> v = data.find("visit", "AppID", appId == null ? "" : appId.trim());
        return v != null && v.get("PatID").equals(patId) ? v : null;
    }

    /** A visit row with the columns the lists read: its day, physician, office and type names. */
    private Map<String, String> visit(Map<String, String> v) {
        Map<String, String> row = new HashMap<>(v);
        row.put("AppDate", v.get("AppStartTime").substring(0, 10) + "T00:00:00");
        row.put("Physician", name("provider", "UserId", v.get("PhyID"), "PhyName"));
        row.put("OffName", name("office", "OffID", v.get("OffID"), "OffName"));
        row.put("Visit", name("apptype", "AppTypeID", v.get("AppTypeID"), "AppName"));
        return row;
    }

    private String name(String table, String key, String id, String column) {
        Map<String, String> row = data.find(table, key, id);
        return row == null ? "" : row.get(column);
    }

    /** A document the patient may open: their own, or a blank form (which has no PatID). */
    private Map<String, String> ownDocument(String patId, String docId) {
        Map<String, String> d = data.find("document", "GSDocID", docId == null ? "" : docId.trim());
        return d != null && (!d.containsKey("PatID") || d.get("PatID").equals(patId)) ? d : null;
    }

    /** A document row with its type's name and its visit's day. */
    private Map<String, String> document(Map<String, String> d) {
        Map<String, String> row = new HashMap<>(d);
        row.put("DocType", name("doctype", "DocTypeID", d.get("DocTypeID"), "Name"));
        Map<String, String> v = data.find("visit", "AppID", d.getOrDefault("AppID", ""));
        row.put("AppDate", v == null ? "" : visit(v).get("AppDate"));
        return row;
    }

    private static Element parse(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // no parse errors printed: they answer "error"/"false"
            return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static String child(Element parent, String name) {
        for (Element e : PortalData.children(parent)) {
            if (e.getTagName().equals(name)) {
                return e.getTextContent().trim();
            }
        }
        return null;
    }

    /** setDemographyInfo: updates the profile from the DocumentElement the edit screen writes. */
    private String setDemography(Map<String, String> pat, String xml) {
        Element root = parse(xml == null ? "" : xml);
        if (root == null) {
            return "error";
        }
        Map<String, String> changes = new HashMap<>();
        String dob = child(root, "Dob");
        if (dob != null && !dob.isEmpty()) {
            LocalDateTime date = PortalData.parseDate(dob);
            if (date == null) {
                return "error";
            }
            changes.put("Dob", date.toLocalDate().atStartOfDay().format(PortalData.ISO));
        }
        String phyId = child(root, "PhyID");
        if (phyId != null && !phyId.isEmpty()) {
            Map<String, String> provider = data.find("provider", "UserId", phyId);
            if (provider == null) {
                return "error";
            }
            changes.put("PhyID", phyId);
            changes.put("phyname", provider.get("PhyName"));
        }
        for (String field : DEMOGRAPHY) {
            String[] names = field.split(":");
            String value = child(root, names[0]);
            if (value != null) {
                changes.put(names[names.length - 1], value);
            }
        }
        pat.putAll(changes);
        return "Profile updated successfully";
    }

    /** requestAppointment: stores a requested visit (AppStatusID 5). */
    private String requestAppointment(Map<String, String> pat, Map<String, String> p) {
        Map<String, String> office = data.find("office", "OffID", p.getOrDefault("OffID", "").trim());
        Map<String, String> provider = data.find("provider", "UserId", p.getOrDefault("PhyID", "").trim());
        LocalDateTime start = PortalData.parseDate(p.get("AppStartTime")), end = PortalData.parseDate(p.get("AppEndtime"));
        if (office == null || provider == null || start == null || end == null
                || !PortalData.ids(provider.get("offices")).contains(office.get("OffID"))) {
            return "error";
        }
        Map<String, String> type = data.find("apptype", "AppTypeID", p.getOrDefault("AppType", "").trim());
        Map<String, String> v = new LinkedHashMap<>();
        v.put("PatID", pat.get("PatID"));
        v.put("AppID", data.newId());
        v.put("AppStartTime", start.format(PortalData.ISO));
        v.put("AppEndTime", end.format(PortalData.ISO));
        v.put("PhyID", provider.get("UserId"));
        v.put("OffID", office.get("OffID"));
        v.put("AppTypeID", type == null ? "" : type.get("AppTypeID"));
        v.put("AllowTeleMedicine", "false");
        v.put("AppStatusID", "5");
        v.put("IntakeForm", "false");
        v.put("IntakeSaved", "false");
        v.put("IsRecApp", "0");
        v.put("Reason", p.getOrDefault("Reason", ""));
        v.put("CreateDate", p.getOrDefault("CreateDate", ""));
        data.table("visit").add(v);
        return "Your appointment request for " + start.format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US))
                + " with " + provider.get("PhyName") + " has been sent.";
    }

    /** SaveGeneralScanDoc: stores each GeneralScanDoc of the DocumentElement, or none when one is wrong. */
    private String saveDocuments(Map<String, String> pat, String xml) {
        Element root = parse(xml == null ? "" : xml);
        if (root == null || !root.getTagName().equals("DocumentElement")) {
            return "false";
        }
        List<Map<String, String>> docs = new ArrayList<>();
        for (Element e : PortalData.children(root)) {
            String appId = child(e, "AppID"), typeId = child(e, "DocTypeID"), fileName = child(e, "FileName");
            byte[] file = PortalData.base64(child(e, "ImageData"));
            if (!e.getTagName().equals("GeneralScanDoc") || ownVisit(pat.get("PatID"), appId) == null
                    || data.find("doctype", "DocTypeID", typeId == null ? "" : typeId) == null
                    || fileName == null || !fileName.contains(".") || file == null) {
                return "false";
            }
            String title = child(e, "FileTitle");
            docs.add(new LinkedHashMap<>(Map.of("GSDocID", data.newId(), "PatID", pat.get("PatID"), "AppID", appId,
                    "DocTypeID", typeId, "FileTitle", title == null || title.isEmpty() ? fileName : title, "FileName", fileName,
                    "UName", pat.get("UserName"), "AddDate", PortalData.now(), "ImageData", Base64.getEncoder().encodeToString(file))));
        }
        if (docs.isEmpty()) {
            return "false";
        }
        data.table("document").addAll(docs);
        return "true";
    }

    /** sendMessage: stores a message from the patient to the providers named by ReceiverIDs. */
    private String sendMessage(Map<String, String> pat, Map<String, String> p) {
        Set<String> ids = PortalData.ids(p.get("ReceiverIDs"));
        Set<String> allowed = PortalData.ids(pat.get("providers"));
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            Map<String, String> provider = data.find("provider", "UserId", id);
            if (provider == null || !allowed.contains(id)) {
                return "error";
            }
            names.add(provider.get("Uname"));
        }
        if (names.isEmpty()) {
            return "error";
        }
        Map<String, String> original = data.find("message", "ID", p.getOrDefault("AttachMSGID", "").trim());
        boolean forwarded = original != null && original.get("PatID").equals(pat.get("PatID")) && "true".equals(original.get("Attachment"));
        Map<String, String> priority = data.find("priority", "PriorityID", p.getOrDefault("Priority", "").trim());
        LocalDateTime created = PortalData.parseDate(p.get("CreatedDate"));
        Map<String, String> m = new LinkedHashMap<>(p);
        m.keySet().removeAll(List.of("Username", "Mypass"));
        m.put("PatID", pat.get("PatID"));
        m.put("ID", data.newId());
        m.put("UserId", ids.iterator().next());
        m.put("ReceiverID", String.join(",", ids));
        m.put("CreatedBy", pat.get("ServerName"));
        m.put("PCreatedBy", pat.get("ServerName"));
        m.put("Receiver", String.join(", ", names));
        m.put("PatientAsSender", "true");
        m.put("Attachment", !p.getOrDefault("FileNames", "").trim().isEmpty() || forwarded ? "true" : "false");
        m.put("Priority", priority == null ? p.getOrDefault("Priority", "") : priority.get("Priority"));
        m.put("CreatedDate", (created == null ? LocalDateTime.now() : created).format(PortalData.ISO));
        if (forwarded && p.getOrDefault("FileNames", "").trim().isEmpty()) {
            m.put("AttachFile", original.get("AttachFile"));
        }
        data.table("message").add(m);
        return "true";
    }
}
