/*
 * Holds one office's name, address, phone, fax and NPI as strings. Implements Serializable so the
 * whole object can travel between screens in a Bundle.
 */
package com.allanor.patientlib.model;

import java.io.Serializable;

/**
 * One practice (office) of getPatientPracticeInfo. Serializable, because PracticeActivity hands it
 * to PracticeDetailsActivity inside a Bundle.
 */
public class Practice implements Serializable {
    /**
     * OffID has no getter; code that needs it reads the public field.
     */
    public String OffID;
    public String OffName;
    public String Street;
    public String City;
    public String State;
    public String Zip;
    public String PhoneNo;
    public String FaxNo;
    public String User_NPI;

    public Practice(String OffID, String OffName, String Street, String City, String State, String Zip, String PhoneNo, String FaxNo, String User_NPI) {
        this.OffID = OffID;
        this.OffName = OffName;
        this.Street = Street;
        this.City = City;
        this.State = State;
        this.Zip = Zip;
        this.PhoneNo = PhoneNo;
        this.FaxNo = FaxNo;
        this.User_NPI = User_NPI;
    }

    public String getOffName() {
        return OffName;
    }

    public String getStreet() {
        return Street;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getFaxNo() {
        return FaxNo;
    }

    public String getUser_NPI() {
        return User_NPI;
    }
}
