package com.allanor.patientlib.model;

/**
 * One row of a fixed or server-backed pick list in the edit-profile dialogs, shown as its text.
 */
public class Status {
    /**
     * The field shares the class name; in expressions Java resolves the name to the field.
     */
    public String Status;

    public Status(String status) {
        Status = status;
    }

    public String getStatus() {
        return Status;
    }
}
