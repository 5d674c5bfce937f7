package com.allanor.patientlib.model;

/**
 * One of the patient's records in MyRecordActivity, shown by its material text.
 */
public class MyRecord {
    public String Material;

    public String getMaterial() {
        return Material;
    }
}
