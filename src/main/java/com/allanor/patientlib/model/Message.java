/*
 * Holds one message as Strings covering sender and receiver identifiers, subject, body, attachment
 * reference, priority and creation date. It implements Serializable and offers two constructors:
 * an empty one that leaves every field null, and a full twelve-argument one.
 */
package com.allanor.patientlib.model;

import java.io.Serializable;

public class Message implements Serializable {
    /**
     * ReceiverID and Receiver are stored separately; setting one does not update the other.
     */
    public String ReceiverID;
    /**
     * CreatedBy, PCreatedBy and PatientAsSender are three independent fields; this class does not
     * decide which one describes the sender.
     */
    public String CreatedBy;
    public String PCreatedBy;
    public String Receiver;
    public String PatientAsSender;
    /**
     * The body text is kept as one String, and no length limit is applied here.
     */
    public String MSG;
    /**
     * Holds whatever String is passed in; nothing checks that it refers to an existing file.
     */
    public String Attachment;
    /**
     * Priority is text, so any comparison or ordering by it is by String value unless a caller
     * converts it.
     */
    public String Priority;
    public String Subject;
    public String CreatedDate;
    public String ID;
    public String UserId;

    public Message() {
    }

    /**
     * Twelve String parameters are stored in the listed order; those whose names match a field are
     * assigned through this to avoid self-assignment.
     */
    public Message(String receiverID, String createdBy, String PCreatedBy, String receiver, String patientAsSender, String MSG, String attachment, String priority, String subject, String createdDate, String ID, String userId) {
        ReceiverID = receiverID;
        CreatedBy = createdBy;
        this.PCreatedBy = PCreatedBy;
        Receiver = receiver;
        PatientAsSender = patientAsSender;
        this.MSG = MSG;
        Attachment = attachment;
        Priority = priority;
        Subject = subject;
        CreatedDate = createdDate;
        this.ID = ID;
        UserId = userId;
    }

    public String getReceiverID() {
        return ReceiverID;
    }

    public void setReceiverID(String receiverID) {
        ReceiverID = receiverID;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getPCreatedBy() {
        return PCreatedBy;
    }

    public void setPCreatedBy(String PCreatedBy) {
        this.PCreatedBy = PCreatedBy;
    }

    public String getReceiver() {
        return Receiver;
    }

    public void setReceiver(String receiver) {
        Receiver = receiver;
    }

    public String getPatientAsSender() {
        return PatientAsSender;
    }

    public void setPatientAsSender(String patientAsSender) {
        PatientAsSender = patientAsSender;
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public String getAttachment() {
        return Attachment;
    }

    public void setAttachment(String attachment) {
        Attachment = attachment;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
