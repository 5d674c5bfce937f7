package com.allanor.patientlib.model;

/**
 * A physician of the practice (Table3 of getExtraDetailforDemography): the user id goes to the
 * server, the user name is shown.
 */
public class Physician {
    public String UserID;
    public String UserName;

    public Physician() {
    }

    public Physician(String userID, String userName) {
        UserID = userID;
        UserName = userName;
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
}
