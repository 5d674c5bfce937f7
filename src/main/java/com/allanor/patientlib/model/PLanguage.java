package com.allanor.patientlib.model;

public class PLanguage {
    /**
     * The field shares the class name; in expressions Java resolves the name to the field.
     */
    public String PLanguage;

    public PLanguage(String language) {
        PLanguage = language;
    }

    public PLanguage() {
    }

    public String getEthnicity() {
        return PLanguage;
    }

    public void setEthnicity(String language) {
        PLanguage = language;
    }
}
