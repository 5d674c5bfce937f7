/*
 * Gathers app-wide constants and small Activity and device helpers. The preference file names here
 * are used by SharedPreferenceUtils, and ConnectTimeout sets both timeouts in
 * MarketVersionChecker.GetResponse. lockScreenOrientation and unlockScreenOrientation work as a
 * pair: the first pins the current orientation and the second hands control back to the sensor.
 */
package com.allanor.patientlib.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;

public class Constant {
    public static final String LoginUserDetails="UserPref";
    /**
     * In milliseconds: 120 * 1000 is 120000, which is two minutes.
     */
    public static final Integer ConnectTimeout=120 * 1000;

    /**
     * Only portrait is checked, so any other configuration value, including undefined, locks the
     * screen to landscape.
     */
    public static final void lockScreenOrientation(Activity activity){
        if (activity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static final void unlockScreenOrientation(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the maker text, for example maker "abc" and model
        // "abc 9", the maker is not repeated and the result is "Abc 9". Otherwise the result is
        // the capitalized maker, a space, and the model left as it is.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every whitespace-separated word.
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder phrase = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars) {
            // Only letters are upper-cased, so a word that starts with a digit keeps
            // capitalizeNext set until its first letter. For example, "x 2go" becomes "X 2Go".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
        }
        return phrase.toString();
    }



    public static final String UserProfile= "UserProfile";
    public static final String Rights= "Rights";
    public static final String DAY ="day";
    public static final String MONTH ="month";
    public static final String YEAR ="year";
    public static final String Hours ="hours";
    public static final String Minutes ="minutes";
}
