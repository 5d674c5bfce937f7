package com.allanor.patientlib.model;

/**
 * A physician of one office, as getPhylistByOffice lists them: UserId, UserName and OffID.
 */
public class PhysicianByOffice {
    public String UserID;
    public String UserName;
    public String OffID;

    public PhysicianByOffice() {
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setOffID(String offID) {
        OffID = offID;
    }
}
