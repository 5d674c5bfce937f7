/*
 * Holds one medication entry as Strings covering identifiers, names, dosing, refill and prescriber
 * details, plus a Boolean selection flag. Only a full eighteen-argument constructor exists, so
 * every instance is created with all values at once and later changed through public fields or
 * setters. It implements Serializable, and its fields are all Strings or a Boolean, which
 * serialize without extra code.
 */
package com.allanor.patientlib.model;

import java.io.Serializable;

public class Medication implements Serializable {
    /**
     * Medication_ID and FirstDataBankMedID are two separate identifiers, each stored as given,
     * with no link kept between them.
     */
    public String Medication_ID;
    public String FirstDataBankMedID;
    public String MedicationName;
    public String BrandName;
    public String GenericName;
    public String Form;
    /**
     * Doseasfree, Dose and DoseTiming are independent text fields; the class does not combine them
     * or choose among them.
     */
    public String Doseasfree;
    public String Dose;
    public String DoseTiming;
    public String Strength;
    /**
     * Quantity and Refill are Strings, so numbers are kept as text and no range or sign check is
     * made.
     */
    public String Quantity;
    public String Route;
    public String Refill;
    public String StartDate;
    /**
     * A String flag rather than a boolean; this class does not interpret its value, so no meaning
     * given to its values is enforced here.
     */
    public String Deleted;
    public String PrescribedBy;
    public String PharmaNotes;
    /**
     * A boxed Boolean, so it is null whenever the constructor receives null; unboxing that null
     * into a primitive boolean throws NullPointerException.
     */
    public Boolean isChecked;

    /**
     * Parameters are assigned in the listed order; seventeen of them are Strings, so swapping two
     * of those compiles without warning.
     */
    public Medication(String medication_ID, String firstDataBankMedID, String medicationName, String brandName, String genericName, String form, String doseasfree, String dose, String doseTiming, String strength, String quantity, String route, String refill, String startDate, String deleted, String prescribedBy, String pharmaNotes, Boolean isChecked) {
        Medication_ID = medication_ID;
        FirstDataBankMedID = firstDataBankMedID;
        MedicationName = medicationName;
        BrandName = brandName;
        GenericName = genericName;
        Form = form;
        Doseasfree = doseasfree;
        Dose = dose;
        DoseTiming = doseTiming;
        Strength = strength;
        Quantity = quantity;
        Route = route;
        Refill = refill;
        StartDate = startDate;
        Deleted = deleted;
        PrescribedBy = prescribedBy;
        PharmaNotes = pharmaNotes;
        this.isChecked = isChecked;
    }

    public String getMedication_ID() {
        return Medication_ID;
    }

    public void setMedication_ID(String medication_ID) {
        Medication_ID = medication_ID;
    }

    public String getFirstDataBankMedID() {
        return FirstDataBankMedID;
    }

    public void setFirstDataBankMedID(String firstDataBankMedID) {
        FirstDataBankMedID = firstDataBankMedID;
    }

    public String getMedicationName() {
        return MedicationName;
    }

    public void setMedicationName(String medicationName) {
        MedicationName = medicationName;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getGenericName() {
        return GenericName;
    }

    public void setGenericName(String genericName) {
        GenericName = genericName;
    }

    public String getForm() {
        return Form;
    }

    public void setForm(String form) {
        Form = form;
    }

    public String getDoseasfree() {
        return Doseasfree;
    }

    public void setDoseasfree(String doseasfree) {
        Doseasfree = doseasfree;
    }

    public String getDose() {
        return Dose;
    }

    public void setDose(String dose) {
        Dose = dose;
    }

    public String getDoseTiming() {
        return DoseTiming;
    }

    public void setDoseTiming(String doseTiming) {
        DoseTiming = doseTiming;
    }

    public String getStrength() {
        return Strength;
    }

    public void setStrength(String strength) {
        Strength = strength;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public String getRoute() {
        return Route;
    }

    public void setRoute(String route) {
        Route = route;
    }

    public String getRefill() {
        return Refill;
    }

    public void setRefill(String refill) {
        Refill = refill;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getDeleted() {
        return Deleted;
    }

    public void setDeleted(String deleted) {
        Deleted = deleted;
    }

    public String getPrescribedBy() {
        return PrescribedBy;
    }

    public void setPrescribedBy(String prescribedBy) {
        PrescribedBy = prescribedBy;
    }

    public String getPharmaNotes() {
        return PharmaNotes;
    }

    public void setPharmaNotes(String pharmaNotes) {
        PharmaNotes = pharmaNotes;
    }

    /**
     * Named getChecked rather than isChecked, and it returns the boxed value, so callers must
     * handle null before using it as a condition.
     */
    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }
}
