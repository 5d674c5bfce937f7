/*
 * Holds video call settings: a constant self-subscribe flag and reassignable key and secret
 * strings.
 */
package com.allanor.patientlib.utils;

public class VideoCallUtils {
    public static final boolean SUBSCRIBE_TO_SELF = false;
    public static String API_KEY = "YOUR_API_KEY";
    public static String API_SECRET = "YOUR_API_SECRET";
}
