package com.allanor.patientlib.tokbox;

/**
 * Would fetch a video session's key and token from a web service of its own. The app gets them from
 * the portal's StartVideoService instead, so VideoCallingActivity only declares a field of this type.
 */
public class WebServiceCoordinator {
}
