/*
 * Holds one encounter note record: identifiers, the template it refers to, the note text in both
 * unsigned and signed forms, who added and signed it, and when. Every value, including the sign
 * flag and the dates, is a String. The class only stores and returns these values and never
 * chooses between the two texts.
 */
package com.allanor.patientlib.model;

public class EncounterNotes {
    /**
     * Kept apart from ID; the class never derives one from the other, so both must be set if both
     * are used.
     */
    public String IDwithtype;
    public String TemplateID;
    /**
     * Both texts are stored side by side, and setting one never clears the other.
     */
    public String UnSignNoteText;
    public String SignNoteText;
    public String CreatedBy;
    public String ID;
    public String AppID;
    public String FileName;
    public String AddDate;
    public String UName;
    /**
     * A String rather than a boolean, so any value, null included, is accepted; no code here
     * interprets it.
     */
    public String IsSign;
    public String SignBy;
    /**
     * A second signer slot next to SignBy; the two are independent, and either may stay null.
     */
    public String SignBy2;
    public String SignDate;

    public EncounterNotes() {
    }

    /**
     * Takes all fourteen values by position, and all are Strings, so an argument in the wrong
     * place compiles and is stored under the wrong field; the empty constructor instead leaves
     * every field null.
     */
    public EncounterNotes(String IDwithtype, String templateID, String unSignNoteText, String signNoteText, String createdBy, String ID, String appID, String fileName, String addDate, String UName, String isSign, String signBy, String signBy2, String signDate) {
        this.IDwithtype = IDwithtype;
        TemplateID = templateID;
        UnSignNoteText = unSignNoteText;
        SignNoteText = signNoteText;
        CreatedBy = createdBy;
        this.ID = ID;
        AppID = appID;
        FileName = fileName;
        AddDate = addDate;
        this.UName = UName;
        IsSign = isSign;
        SignBy = signBy;
        SignBy2 = signBy2;
        SignDate = signDate;
    }

    public String getIDwithtype() {
        return IDwithtype;
    }

    public void setIDwithtype(String IDwithtype) {
        this.IDwithtype = IDwithtype;
    }

    public String getTemplateID() {
        return TemplateID;
    }

    public void setTemplateID(String templateID) {
        TemplateID = templateID;
    }

    public String getUnSignNoteText() {
        return UnSignNoteText;
    }

    public void setUnSignNoteText(String unSignNoteText) {
        UnSignNoteText = unSignNoteText;
    }

    public String getSignNoteText() {
        return SignNoteText;
    }

    public void setSignNoteText(String signNoteText) {
        SignNoteText = signNoteText;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String addDate) {
        AddDate = addDate;
    }

    public String getUName() {
        return UName;
    }

    public void setUName(String UName) {
        this.UName = UName;
    }

    public String getIsSign() {
        return IsSign;
    }

    public void setIsSign(String isSign) {
        IsSign = isSign;
    }

    public String getSignBy() {
        return SignBy;
    }

    public void setSignBy(String signBy) {
        SignBy = signBy;
    }

    public String getSignBy2() {
        return SignBy2;
    }

    public void setSignBy2(String signBy2) {
        SignBy2 = signBy2;
    }

    public String getSignDate() {
        return SignDate;
    }

    public void setSignDate(String signDate) {
        SignDate = signDate;
    }
}
