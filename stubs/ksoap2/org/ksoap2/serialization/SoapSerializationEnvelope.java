// Stand-in for ksoap2-android, which no registry reached here serves: writes the request's envelope
// and reads the answer's <MethodResponse><MethodResult> text with the platform's XmlPullParser.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject bodyOut;
    private SoapPrimitive bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * This stub has no fault handling: it returns the text parse stored, or null before parse
     * runs. ksoap2's getResponse instead throws SoapFault for a fault body.
     */
    public Object getResponse() {
        return bodyIn;
    }

    // .NET takes the method's parameters in its namespace; others take them unqualified.
    public String write() {
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(getNamespace()).append("\"><soap:Body><").append(tag)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(bodyOut.namespace).append("\">");
        for (PropertyInfo p : bodyOut.properties) {
            xml.append('<').append(p.name).append('>').append(String.valueOf(p.value).replace("&", "&amp;")
                    .replace("<", "&lt;").replace(">", "&gt;")).append("</").append(p.name).append('>');
        }
        return xml.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        int body = -1;
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("Body")) body = parser.getDepth();
            else if (body > 0 && parser.getDepth() == body + 2) {
                bodyIn = new SoapPrimitive(parser.nextText());
                return;
            }
        }
    }
}
