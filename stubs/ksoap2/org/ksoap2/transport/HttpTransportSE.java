// Stand-in for ksoap2-android, which no registry reached here serves: posts the envelope over HTTP.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        if (envelope.version == SoapEnvelope.VER12) {
            connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
        } else {
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.write().getBytes("UTF-8"));
        }
        // An HTTP error status makes getInputStream throw IOException here, so a fault body goes
        // unparsed; ksoap2-android instead reads the error stream and parses it.
        try (InputStream in = connection.getInputStream()) {
            envelope.parse(in);
        } finally {
            connection.disconnect();
        }
    }
}
