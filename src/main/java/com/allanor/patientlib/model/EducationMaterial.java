/*
 * Carries one assigned education item as five String fields, with an empty constructor for filling
 * fields one by one and a full one for building in one call; nothing is checked or converted.
 */
package com.allanor.patientlib.model;

public class EducationMaterial {

    public String EduID;
    public String Description;
    public String Title;
    /**
     * Stored as text exactly as passed in; this class parses and checks no date format.
     */
    public String AssignedDate;
    public String Uname;

    public EducationMaterial() {
    }

    /**
     * Arguments are assigned in the order shown; all five are Strings, so a misordered call still
     * compiles.
     */
    public EducationMaterial(String eduID, String description, String title, String assignedDate, String uname) {
        EduID = eduID;
        Description = description;
        Title = title;
        AssignedDate = assignedDate;
        Uname = uname;
    }

    public String getEduID() {
        return EduID;
    }

    public void setEduID(String eduID) {
        EduID = eduID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getAssignedDate() {
        return AssignedDate;
    }

    public void setAssignedDate(String assignedDate) {
        AssignedDate = assignedDate;
    }

    public String getUname() {
        return Uname;
    }

    public void setUname(String uname) {
        Uname = uname;
    }


}
