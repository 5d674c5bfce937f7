package com.allanor.patientlib.model;

/**
 * A document type from GetVisitDoctypeList or GetDoumentType. The spinners show it through an
 * ArrayAdapter, which displays toString(), so toString() gives the name.
 */
public class DocumentType {
    public String DocTypeID;
    public String Name;

    public DocumentType(String DocTypeID, String Name) {
        this.DocTypeID = DocTypeID;
        this.Name = Name;
    }

    public String getDocTypeID() {
        return DocTypeID;
    }

    @Override
    public String toString() {
        return Name;
    }
}
