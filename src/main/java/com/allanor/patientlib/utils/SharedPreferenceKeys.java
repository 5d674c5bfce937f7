/*
 * Names the keys that SharedPreferenceUtils stores. The first group lives in the LoginUserDetails
 * file, and the second group, one string per feature, lives in the Rights file.
 */
package com.allanor.patientlib.utils;

public class SharedPreferenceKeys {
    public static final String ServerName ="ServerName";
    public static final String isLogin ="isLogin";
    /**
     * The stored key text is "UseraName", so existing saved data is found only under that
     * spelling.
     */
    public static final String UserName ="UseraName";
    public static final String Password ="Password";
    public static final String PatID ="PatID";
    public static final String AccID ="AccID";
    public static final String Remember ="Remember";
    public static final String SiteURL ="SiteURL";
    public static final String AccountID ="AccountID";


    public static final String    testResults ="testResults";
    public static final String    educationMaterial ="educationMaterial";
    public static final String    generalScan ="generalScan";
    public static final String    forms ="forms";
    public static final String    messageCenter ="messageCenter";
    public static final String    encounterNotes ="encounterNotes";
}
