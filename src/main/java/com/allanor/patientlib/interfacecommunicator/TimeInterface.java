/*
 * Callback receiving a chosen time; SelectTimeFragment passes the hour in 24-hour form.
 */
package com.allanor.patientlib.interfacecommunicator;

public interface TimeInterface {
    void selectTime(int hrs, int min);
}
