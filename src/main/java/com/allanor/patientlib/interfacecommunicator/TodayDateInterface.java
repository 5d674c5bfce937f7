/*
 * Callback receiving a date as month, day, year; SelectDateFragment passes a zero-based month.
 */
package com.allanor.patientlib.interfacecommunicator;

public interface TodayDateInterface {
    void selectDate(int monthOfYear, int dayOfMonth, int year);
}
