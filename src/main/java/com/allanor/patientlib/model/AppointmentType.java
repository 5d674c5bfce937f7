/*
 * Holds one appointment type as an ID and a display name, both plain Strings with public fields
 * and matching accessors; neither the empty constructor nor any setter checks the values.
 */
package com.allanor.patientlib.model;

public class AppointmentType {
    public String AppTypeID;
    public String AppName;

    public AppointmentType() {
    }

    public AppointmentType(String appTypeID, String appName) {
        AppTypeID = appTypeID;
        AppName = appName;
    }

    public String getAppTypeID() {
        return AppTypeID;
    }

    public void setAppTypeID(String appTypeID) {
        AppTypeID = appTypeID;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }
}
