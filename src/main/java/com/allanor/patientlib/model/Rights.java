/*
 * Holds six String entries, one each for test results, education material, general scan, forms,
 * message center and encounter notes. Its fields have no access modifier, unlike most model
 * classes here, so code outside this package reaches them only through the getters and setters.
 */
package com.allanor.patientlib.model;

public class Rights {
    String TestResults;
    String EducationMaterial;
    String GeneralScan;
    String Forms;
    String MessageCenter;

    public Rights() {
    }

    /**
     * Sets all six entries, including EncounterNotes, which is declared at the end of the class;
     * declaration order does not matter for this assignment.
     */
    public Rights(String testResults, String educationMaterial, String generalScan, String forms, String messageCenter, String encounterNotes) {
        TestResults = testResults;
        EducationMaterial = educationMaterial;
        GeneralScan = generalScan;
        Forms = forms;
        MessageCenter = messageCenter;
        EncounterNotes = encounterNotes;
    }

    public String getTestResults() {
        return TestResults;
    }

    public void setTestResults(String testResults) {
        TestResults = testResults;
    }

    public String getEducationMaterial() {
        return EducationMaterial;
    }

    public void setEducationMaterial(String educationMaterial) {
        EducationMaterial = educationMaterial;
    }

    public String getGeneralScan() {
        return GeneralScan;
    }

    public void setGeneralScan(String generalScan) {
        GeneralScan = generalScan;
    }

    public String getForms() {
        return Forms;
    }

    public void setForms(String forms) {
        Forms = forms;
    }

    public String getMessageCenter() {
        return MessageCenter;
    }

    public void setMessageCenter(String messageCenter) {
        MessageCenter = messageCenter;
    }

    public String getEncounterNotes() {
        return EncounterNotes;
    }

    public void setEncounterNotes(String encounterNotes) {
        EncounterNotes = encounterNotes;
    }

    /**
     * Package-private, like the other five entries.
     */
    String EncounterNotes;
}
