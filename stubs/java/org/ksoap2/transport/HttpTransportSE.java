// Stand-in for the outside ksoap2 library, written from this app's callers (mytools.basic.WS*).
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/** Posts a SOAP 1.1 request to a URL and keeps the text of the reply's METHODResult element. */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** A fault, a status other than 200 or a reply without a non-empty result throws. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        SoapObject request = (SoapObject) envelope.bodyOut;
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>"
                + request.toXml(envelope.dotNet) + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body);
        }
        if (con.getResponseCode() != 200) {
            throw new IOException("HTTP " + con.getResponseCode());
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        NodeList result;
        try (InputStream in = con.getInputStream()) {
            result = f.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", request.name + "Result");
        }
        if (result.getLength() == 0 || result.item(0).getTextContent().isEmpty()) {
            throw new IOException("no " + request.name + "Result");
        }
        // In this stub bodyIn becomes the result element's text as a SoapPrimitive, unlike ksoap2,
        // where bodyIn holds the parsed response object and getResponse takes the result out of
        // it.
        envelope.bodyIn = new SoapPrimitive(result.item(0).getTextContent());
    }
}
