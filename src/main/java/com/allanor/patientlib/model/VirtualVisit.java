/*
 * Holds one visit record as thirteen public String fields, filled either by the no-argument
 * constructor followed by setters or by the all-fields constructor, with a getter and setter pair
 * for each field. It implements Serializable, so instances can be passed through Java object
 * serialization, and it does no parsing or validation: every value stays exactly the text it was
 * given.
 */
package com.allanor.patientlib.model;

import java.io.Serializable;

/**
 * The fields are public, so direct assignment and the setters write the same state, and a change
 * made either way is seen by every holder of the same instance.
 */
public class VirtualVisit implements Serializable {
    /**
     * Flags, IDs, dates and times are all kept as raw strings; nothing here checks their format,
     * so callers must agree on it.
     */
    public String AllowTeleMedicine;
    public String AppStatusID;
    public String AppDate;
    public String AppStartTime;
    public String AppEndTime;
    public String Physician;
    public String AppID;
    public String OffName;
    public String Visit;
    public String PhyID;
    /**
     * The recurrence fields are independent strings; nothing here keeps them consistent with one
     * another.
     */
    public String RecurrenceRule;
    public String RecurrenceParentID;
    public String IsRecApp;

    /**
     * Leaves every field null until a setter or direct assignment fills it.
     */
    public VirtualVisit() {
    }

    /**
     * Arguments are assigned in the same order as the field declarations; since all thirteen are
     * String, two swapped arguments still compile and silently land in the wrong fields.
     */
    public VirtualVisit(String allowTeleMedicine, String appStatusID, String appDate, String appStartTime, String appEndTime, String physician, String appID, String offName, String visit, String phyID, String recurrenceRule, String recurrenceParentID, String isRecApp) {
        AllowTeleMedicine = allowTeleMedicine;
        AppStatusID = appStatusID;
        AppDate = appDate;
        AppStartTime = appStartTime;
        AppEndTime = appEndTime;
        Physician = physician;
        AppID = appID;
        OffName = offName;
        Visit = visit;
        PhyID = phyID;
        RecurrenceRule = recurrenceRule;
        RecurrenceParentID = recurrenceParentID;
        IsRecApp = isRecApp;
    }

    /**
     * Each getter returns the stored reference as is, which may be null.
     */
    public String getAllowTeleMedicine() {
        return AllowTeleMedicine;
    }

    public void setAllowTeleMedicine(String allowTeleMedicine) {
        AllowTeleMedicine = allowTeleMedicine;
    }

    public String getAppStatusID() {
        return AppStatusID;
    }

    public void setAppStatusID(String appStatusID) {
        AppStatusID = appStatusID;
    }

    public String getAppDate() {
        return AppDate;
    }

    public void setAppDate(String appDate) {
        AppDate = appDate;
    }

    public String getAppStartTime() {
        return AppStartTime;
    }

    public void setAppStartTime(String appStartTime) {
        AppStartTime = appStartTime;
    }

    public String getAppEndTime() {
        return AppEndTime;
    }

    public void setAppEndTime(String appEndTime) {
        AppEndTime = appEndTime;
    }

    public String getPhysician() {
        return Physician;
    }

    public void setPhysician(String physician) {
        Physician = physician;
    }

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public String getOffName() {
        return OffName;
    }

    public void setOffName(String offName) {
        OffName = offName;
    }

    public String getVisit() {
        return Visit;
    }

    public void setVisit(String visit) {
        Visit = visit;
    }

    public String getPhyID() {
        return PhyID;
    }

    public void setPhyID(String phyID) {
        PhyID = phyID;
    }

    public String getRecurrenceRule() {
        return RecurrenceRule;
    }

    public void setRecurrenceRule(String recurrenceRule) {
        RecurrenceRule = recurrenceRule;
    }

    public String getRecurrenceParentID() {
        return RecurrenceParentID;
    }

    public void setRecurrenceParentID(String recurrenceParentID) {
        RecurrenceParentID = recurrenceParentID;
    }

    public String getIsRecApp() {
        return IsRecApp;
    }

    public void setIsRecApp(String isRecApp) {
        IsRecApp = isRecApp;
    }
}
