package com.allanor.patientlib.model;

/**
 * One person the patient may write to, from the contact rows of getMessageContactsAndPriority.
 * isSelected is the tick the recipient dialog shows and toggles.
 */
public class Contacts {
    public String UserID;
    public String Name;
    public boolean isSelected;

    public Contacts(String userID, String name) {
        UserID = userID;
        Name = name;
    }

    public String getUserID() {
        return UserID;
    }

    public String getName() {
        return Name;
    }
}
