/*
 * Wraps a single language String in a field named like the class; the empty constructor leaves it
 * null.
 */
package com.allanor.patientlib.model;

public class PLanguage {
    public String PLanguage;

    public PLanguage(String language) {
        PLanguage = language;
    }

    public PLanguage() {
    }

    public String getPLanguage() {
        return PLanguage;
    }

    public void setPLanguage(String language) {
        PLanguage = language;
    }
}
