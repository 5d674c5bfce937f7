package com.allanor.patientlib.model;

/**
 * A visit from GetVisitDoctypeList. The visit spinner shows it through an ArrayAdapter, which
 * displays toString(), so toString() gives the visit's date.
 */
public class DocVisitType {
    public String AppID;
    public String AppDate;

    public DocVisitType(String AppID, String AppDate) {
        this.AppID = AppID;
        this.AppDate = AppDate;
    }

    public String getAppID() {
        return AppID;
    }

    @Override
    public String toString() {
        return AppDate;
    }
}
