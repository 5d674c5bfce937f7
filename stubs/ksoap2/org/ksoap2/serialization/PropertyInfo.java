// Stand-in for the ksoap2 SOAP client library: a named property of a SoapObject. See stubs/README.md.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public Object value;
}
