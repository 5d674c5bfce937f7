/*
 * Holds one refill request as Strings covering the medication brand name, request date,
 * instructions and status history. Only the full eight-argument constructor exists, so every
 * instance is built with all values, and later changes go through public fields or setters.
 */
package com.allanor.patientlib.model;

public class RefillMedication {
    public String ReqID;
    public String BrandName;
    public String RequestedDate;
    /**
     * The field and accessor names keep this spelling, so code that uses them must match it
     * exactly.
     */
    public String Instrustions;
    /**
     * StatusUpdatedDate and StatusUpdatedBy are separate from Status; setting Status does not
     * update either of them.
     */
    public String StatusUpdatedDate;
    public String Status;
    public String StatusUpdatedBy;
    /**
     * VisDel is a String whose values this class does not interpret.
     */
    public String VisDel;

    /**
     * Eight Strings are taken by position, so a swapped argument compiles and lands in the wrong
     * field.
     */
    public RefillMedication(String reqID, String brandName, String requestedDate, String instrustions, String statusUpdatedDate, String status, String statusUpdatedBy, String visDel) {
        ReqID = reqID;
        BrandName = brandName;
        RequestedDate = requestedDate;
        Instrustions = instrustions;
        StatusUpdatedDate = statusUpdatedDate;
        Status = status;
        StatusUpdatedBy = statusUpdatedBy;
        VisDel = visDel;
    }

    public String getReqID() {
        return ReqID;
    }

    public void setReqID(String reqID) {
        ReqID = reqID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getRequestedDate() {
        return RequestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        RequestedDate = requestedDate;
    }

    public String getInstrustions() {
        return Instrustions;
    }

    public void setInstrustions(String instrustions) {
        Instrustions = instrustions;
    }

    public String getStatusUpdatedDate() {
        return StatusUpdatedDate;
    }

    public void setStatusUpdatedDate(String statusUpdatedDate) {
        StatusUpdatedDate = statusUpdatedDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStatusUpdatedBy() {
        return StatusUpdatedBy;
    }

    public void setStatusUpdatedBy(String statusUpdatedBy) {
        StatusUpdatedBy = statusUpdatedBy;
    }

    public String getVisDel() {
        return VisDel;
    }

    public void setVisDel(String visDel) {
        VisDel = visDel;
    }
}
