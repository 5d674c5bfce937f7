/*
 * Wraps a single ethnicity String in a field that shares the class name, which Java allows because
 * fields and types use separate namespaces.
 */
package com.allanor.patientlib.model;

public class Ethnicity {
    public String Ethnicity;

    public Ethnicity(String ethnicity) {
        Ethnicity = ethnicity;
    }

    public Ethnicity() {
    }

    public String getEthnicity() {
        return Ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        Ethnicity = ethnicity;
    }
}
