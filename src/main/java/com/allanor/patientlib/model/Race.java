/*
 * Wraps one race String in a field named like the class, with accessors.
 */
package com.allanor.patientlib.model;

public class Race {
    public String Race;

    public Race(String race) {
        Race = race;
    }

    public Race() {
    }

    public String getRace() {
        return Race;
    }

    public void setRace(String race) {
        Race = race;
    }
}
