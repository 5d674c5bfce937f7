/*
 * Holds one lab order and its result status as eleven String fields, with an empty constructor and
 * a full constructor that takes the values by position. It implements Serializable, and because
 * every field is a String, Java serialization can write the whole object without extra handling.
 */
package com.allanor.patientlib.model;

import java.io.Serializable;

public class LabResult implements Serializable {

    public String Orderby;
    /**
     * Status and ResultAvailable are separate free-text Strings; nothing here keeps them
     * consistent with each other.
     */
    public String Status;
    /**
     * Date and time are kept together as text; this class does no parsing or format check.
     */
    public String OrderDateTime;
    /**
     * OrderText and OrderText1 are distinct fields that are set and read independently; neither
     * falls back to the other.
     */
    public String OrderText;
    public String ResultAvailable;
    public String TestID;
    public String TestCenterType;
    /**
     * The constructor assigns these capitalised, underscored fields through this. because its
     * parameters have the same names.
     */
    public String LOINC_NUM;
    public String LONG_COMMON_NAME;
    public String Indication;
    public String OrderText1;

    public LabResult() {
    }

    /**
     * Eleven String parameters are assigned in the listed order; since they all share one type, a
     * swapped argument compiles and is stored under the wrong field.
     */
    public LabResult(String orderby, String status, String orderDateTime, String orderText, String resultAvailable, String testID, String testCenterType, String LOINC_NUM, String LONG_COMMON_NAME, String indication, String orderText1) {
        Orderby = orderby;
        Status = status;
        OrderDateTime = orderDateTime;
        OrderText = orderText;
        ResultAvailable = resultAvailable;
        TestID = testID;
        TestCenterType = testCenterType;
        this.LOINC_NUM = LOINC_NUM;
        this.LONG_COMMON_NAME = LONG_COMMON_NAME;
        Indication = indication;
        OrderText1 = orderText1;
    }

    public String getOrderby() {
        return Orderby;
    }

    public void setOrderby(String orderby) {
        Orderby = orderby;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getOrderDateTime() {
        return OrderDateTime;
    }

    public void setOrderDateTime(String orderDateTime) {
        OrderDateTime = orderDateTime;
    }

    public String getOrderText() {
        return OrderText;
    }

    public void setOrderText(String orderText) {
        OrderText = orderText;
    }

    public String getResultAvailable() {
        return ResultAvailable;
    }

    public void setResultAvailable(String resultAvailable) {
        ResultAvailable = resultAvailable;
    }

    public String getTestID() {
        return TestID;
    }

    public void setTestID(String testID) {
        TestID = testID;
    }

    public String getTestCenterType() {
        return TestCenterType;
    }

    public void setTestCenterType(String testCenterType) {
        TestCenterType = testCenterType;
    }

    public String getLOINC_NUM() {
        return LOINC_NUM;
    }

    public void setLOINC_NUM(String LOINC_NUM) {
        this.LOINC_NUM = LOINC_NUM;
    }

    public String getLONG_COMMON_NAME() {
        return LONG_COMMON_NAME;
    }

    public void setLONG_COMMON_NAME(String LONG_COMMON_NAME) {
        this.LONG_COMMON_NAME = LONG_COMMON_NAME;
    }

    public String getIndication() {
        return Indication;
    }

    public void setIndication(String indication) {
        Indication = indication;
    }

    public String getOrderText1() {
        return OrderText1;
    }

    public void setOrderText1(String orderText1) {
        OrderText1 = orderText1;
    }
}
