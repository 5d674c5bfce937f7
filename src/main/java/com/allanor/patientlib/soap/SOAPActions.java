/*
 * Gathers SOAP action URIs as static String fields, one per web-service operation, read directly
 * through the class without creating an instance. Each value is an exact identifier, so the
 * scheme, host, letter case and path spelling are all part of it and must stay as written.
 */
package com.allanor.patientlib.soap;

/**
 * All fields except the video-call group are non-final, so any class can reassign them at runtime,
 * and the new value is then seen by every later reader in the same class loader.
 */
public class SOAPActions {
    /**
     * This entry's URI differs from most of the others in host form and in its path segment, so it
     * cannot be derived from the field name or a shared prefix.
     */
    public static String Login = "http://medportal.example/loginCredentialPoral";
    public static String getPatientInfo = "http://www.medportal.example/getPatientInfo";
    public static String getMessageContactsAndPriority = "http://www.medportal.example/getMessageContactsAndPriority";
    public static String getExtraDetailforDemography = "http://www.medportal.example/getExtraDetailforDemography";
    public static String getPatietMedications = "http://www.medportal.example/getPatietMedications";
    public static String getPatietLabResults = "http://www.medportal.example/getPatietLabResults";
    public static String getPatietEncounterNotes = "http://www.medportal.example/getPatietEncounterNotes";
    public static String getPatietEduMaterial = "http://www.medportal.example/getPatietEduMaterial";
    public static String getPhylistByOffice = "http://www.medportal.example/getPhylistByOffice";
    public static String getPatientPracticeInfo = "http://www.medportal.example/getPatientPracticeInfo";
    public static String getPatientProviderInfo = "http://www.medportal.example/getPatientProviderInfo";
    public static String getPatietProtalRights = "http://www.medportal.example/getPatietProtalRights";
    public static String setDemographyInfo = "http://www.medportal.example/setDemographyInfo";
    public static String getPatientMonthlyAppointment = "http://www.medportal.example/getPatientMonthlyAppointment";
    public static String requestAppointment = "http://www.medportal.example/requestAppointment";
    public static String getPatietMessage = "http://www.medportal.example/getPatietMessage";
    public static String sendMessage = "http://www.medportal.example/sendMessage";
    /**
     * Entries under this different namespace show that the host is not shared across operations;
     * each action has to be copied whole rather than built from a common base.
     */
    public static String SaveGeneralScanDoc = "http://tempuri.org/SaveGeneralScanDoc";
    public static String GetDoumentType = "http://tempuri.org/GetDoumentType";
    public static String GetPDFFormsLetterID = "http://www.medportal.example/GetPDFFormsLetterID";
    /**
     * Letter case differs from the lower-case hosts above; keep it as written, because the URI is
     * compared as a literal string.
     */
    public static String SendRefillMedicationDetail = "http://www.MedPortal.example/SendRefillMedicationDetail";
    public static String RemoveRefillMedicationRequest = "http://www.MedPortal.example/RemoveRefillMedicationRequest";
    public static String GetRefillMedicationDetail = "http://www.MedPortal.example/GetRefillMedicationDetail";
    public static String GeneralScanDocumetList = "http://www.medportal.example/GeneralScanDocumetList";
    public static String GetVisitDoctypeList = "http://www.medportal.example/GetVisitDoctypeList";
    public static String GetGeneralDocument = "http://www.medportal.example/GetGeneralDocument";
    public static String SetPatPhotoImage = "http://tempuri.org/SetPatPhotoImage";
    public static String GetPatPhotoImage = "http://tempuri.org/GetPatPhotoImage";
    //video call
    public static final String SaveTeleMedMeetings = "http://www.MedPortal.example/SaveTeleMedMeetings";
    /**
     * This entry and the one above it are final, so unlike the earlier fields they cannot be
     * reassigned.
     */
    public static final String SaveDeviceWithChatID = "http://tempuri.org/SaveDeviceWithChatID";
    /**
     * This entry uses the https scheme and a different host from most entries above.
     */
    public static final String StartVideoService = "https://www.myMedPortal.example/StartVideoService";
    /**
     * Not final, unlike the two entries above, and its field name is shorter than the last segment
     * of its URI, so look it up by value rather than by name.
     */
    public static String CheckIntakeForm = "https://www.myMedPortal.example/CheckIntakeFormBeforeVideoCall";
}
