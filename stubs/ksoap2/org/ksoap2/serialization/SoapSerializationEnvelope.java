// Stand-in for the ksoap2 SOAP client library: writes the SOAP 1.1 request and reads the answer into
// SoapObject / SoapPrimitive trees, with Android's own XmlPullParser. See stubs/README.md.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Parameters take the operation's namespace (always so here: they are written inside its default xmlns). */
    public boolean dotNet;
    /** No xsi:type attributes (none are ever written here). */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The one child of the answer's operation element (its OpResult). */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    /** The request: the operation element in its namespace, each property a child element, in order. */
    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < request.getPropertyCount(); i++) {
            request.getPropertyInfo(i, info);
            xml.append('<').append(info.name).append('>')
                    .append(info.value == null ? "" : escape(info.value.toString()))
                    .append("</").append(info.name).append('>');
        }
        return xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads an answer: bodyIn becomes the Body's first element, or a SoapFault. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        bodyIn = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")
                    && ENV.equals(parser.getNamespace())) {
                parser.nextTag();
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    return;
                }
                Object body = read(parser);
                if (body instanceof SoapObject && "Fault".equals(((SoapObject) body).getName())) {
                    SoapObject fault = (SoapObject) body;
                    bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
                } else if (body instanceof SoapObject) {
                    bodyIn = body;
                } else {
                    throw new XmlPullParserException("the Body holds no element: " + body);
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP Body in the answer");
    }

    private static String text(SoapObject object, String name) {
        return object.hasProperty(name) ? object.getPropertyAsString(name) : "";
    }

    /**
     * Reads the element the parser stands on: text only becomes a SoapPrimitive; children, or
     * nothing, a SoapObject. The Body's own child keeps its name; any deeper one is an anyType.
     */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean top = parser.getDepth() == 3;
        SoapObject object = new SoapObject(namespace, top ? name : "anyType");
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                object.addProperty(childName, read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object.getPropertyCount() == 0 && text.length() > 0 && !top) {
            return new SoapPrimitive(namespace, name, text.toString());
        }
        return object;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
