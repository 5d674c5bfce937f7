// Stand-in for the ksoap2 SOAP client library (not served by any registry this project reaches):
// only the members the app calls. See stubs/README.md.
package org.ksoap2;

/** A SOAP envelope: the body sent (bodyOut) and the body read back (bodyIn). */
public class SoapEnvelope {
    /** SOAP 1.1, the only version the app uses. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
