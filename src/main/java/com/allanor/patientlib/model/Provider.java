/*
 * Holds one provider's identifiers, names, phone numbers, license and NPI values, and email as ten
 * Strings. It implements Serializable and has both an empty constructor and a full one that sets
 * all ten fields.
 */
package com.allanor.patientlib.model;

import java.io.Serializable;

public class Provider implements Serializable {
    public String Uname;
    public String UserId;
    public String FirstName;
    public String LastName;
    /**
     * PhyName is stored separately from FirstName and LastName and is not built from them here.
     */
    public String PhyName;
    /**
     * Phone numbers are kept as given, with no format or digit check.
     */
    public String OfficePhone;
    public String MobilePhone;

    public Provider() {
    }

    /**
     * Sets all ten fields in the listed order, including the three declared below it; field order
     * in the class body does not affect these assignments because none of the fields has an
     * initializer.
     */
    public Provider(String uname, String userId, String firstName, String lastName, String phyName, String officePhone, String mobilePhone, String user_Medi_License, String user_NPI, String emailID) {
        Uname = uname;
        UserId = userId;
        FirstName = firstName;
        LastName = lastName;
        PhyName = phyName;
        OfficePhone = officePhone;
        MobilePhone = mobilePhone;
        User_Medi_License = user_Medi_License;
        User_NPI = user_NPI;
        EmailID = emailID;
    }

    /**
     * Declared after the constructor, but public like the rest and reachable both directly and
     * through accessors.
     */
    public String User_Medi_License;
    public String User_NPI;
    public String EmailID;

    public String getUname() {
        return Uname;
    }

    public void setUname(String uname) {
        Uname = uname;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhyName() {
        return PhyName;
    }

    public void setPhyName(String phyName) {
        PhyName = phyName;
    }

    public String getOfficePhone() {
        return OfficePhone;
    }

    public void setOfficePhone(String officePhone) {
        OfficePhone = officePhone;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getUser_Medi_License() {
        return User_Medi_License;
    }

    public void setUser_Medi_License(String user_Medi_License) {
        User_Medi_License = user_Medi_License;
    }

    public String getUser_NPI() {
        return User_NPI;
    }

    public void setUser_NPI(String user_NPI) {
        User_NPI = user_NPI;
    }

    public String getEmailID() {
        return EmailID;
    }

    public void setEmailID(String emailID) {
        EmailID = emailID;
    }


}
