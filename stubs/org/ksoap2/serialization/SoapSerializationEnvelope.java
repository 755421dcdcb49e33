package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the call as a SOAP 1.1 request and reads
 * the reply's result (the first element in the body's response element) or its fault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Parameters in the method's namespace, as .NET services expect; otherwise unqualified. */
    public boolean dotNet;
    private SoapObject request;
    private SoapPrimitive response;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    public Object getResponse() throws IOException {
        // A fault is thrown as a plain IOException carrying only the fault string, whereas ksoap2
        // throws a SoapFault, an IOException subclass that also holds the fault code and detail.
        if (fault != null)
            throw new IOException(fault);
        return response;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String method = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>').append(escape(String.valueOf(property.value)))
               .append("</").append(property.name).append('>');
        }
        return xml.append("</").append(method).append("></soap:Body></soap:Envelope>").toString();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals("faultstring")) {
                fault = parser.nextText();
                return;
            }
            if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Body")
                    && parser.nextTag() == XmlPullParser.START_TAG && !ENV.equals(parser.getNamespace())) {
                // Only the first child of the response element is kept, and only as text, whereas
                // ksoap2 returns a Vector when the response holds several results.
                if (parser.nextTag() == XmlPullParser.START_TAG)
                    response = new SoapPrimitive(parser.getNamespace(), parser.getName(), parser.nextText());
                return;
            }
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
