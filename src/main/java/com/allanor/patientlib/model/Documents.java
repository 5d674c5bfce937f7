/*
 * Holds the descriptive fields of one stored document as seven Strings, set all at once through
 * the constructor or one by one through public fields and setters. Dates are kept as text, so no
 * date parsing or format check happens here.
 */
package com.allanor.patientlib.model;

public class Documents {
    /**
     * This is the only constructor, so every instance is built with all seven values in this
     * order; all the arguments are Strings, so swapping two of them still compiles.
     */
    public Documents(String GSDocID, String fileName, String fileTitle, String docType, String UName, String addDate, String appDate) {
        this.GSDocID = GSDocID;
        FileName = fileName;
        FileTitle = fileTitle;
        DocType = docType;
        this.UName = UName;
        AddDate = addDate;
        AppDate = appDate;
    }

    public String GSDocID;
    public String FileName;
    public String FileTitle;
    public String DocType;
    public String UName;
    public String AddDate;
    public String AppDate;

    public String getGSDocID() {
        return GSDocID;
    }

    public void setGSDocID(String GSDocID) {
        this.GSDocID = GSDocID;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileTitle() {
        return FileTitle;
    }

    public void setFileTitle(String fileTitle) {
        FileTitle = fileTitle;
    }

    public String getDocType() {
        return DocType;
    }

    public void setDocType(String docType) {
        DocType = docType;
    }

    public String getUName() {
        return UName;
    }

    public void setUName(String UName) {
        this.UName = UName;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String addDate) {
        AddDate = addDate;
    }

    public String getAppDate() {
        return AppDate;
    }

    public void setAppDate(String appDate) {
        AppDate = appDate;
    }


}
