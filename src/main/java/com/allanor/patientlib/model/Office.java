/*
 * Pairs an office ID with its name as two public String fields with accessors; the empty
 * constructor leaves both null until they are set.
 */
package com.allanor.patientlib.model;

public class Office {
    public Office() {
    }

    public Office(String offID, String offName) {
        OffID = offID;
        OffName = offName;
    }

    public String OffID;

    public String OffName;

    public String getOffID() {
        return OffID;
    }

    public void setOffID(String offID) {
        OffID = offID;
    }

    public String getOffName() {
        return OffName;
    }

    public void setOffName(String offName) {
        OffName = offName;
    }
}
