/*
 * Starts a JDK HttpServer on the loopback address and makes a ksoap2 call to it, shaped the same
 * way the WS helpers make theirs. The server's handler reads the request body and the SOAPAction
 * header into fields and answers with a fixed SOAP 1.1 envelope. After the call returns, the test
 * checks the header, the XML escaping of the request body, and the unescaped result. The server is
 * stopped in a finally block.
 */
package org.ksoap2;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A call made the way the WS* helpers make it reaches the server and its result comes back. */
public class SoapWireTest {
    /**
     * Written by the server's handler thread and read by the test thread only after call() has
     * returned.
     */
    String seen, action;

    @Test
    public void callSendsMethodAndParametersAndReadsResult() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/HIS_WS_RG/CCH_RG.asmx", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Reads the request body byte by byte until the end of the stream.
            for (int c; (c = in.read()) != -1; ) b.write(c);
            seen = b.toString("UTF-8");
            action = ex.getRequestHeaders().getFirst("SOAPAction");
            // The result text holds an escaped ampersand, so the test can check that ksoap2
            // unescapes it.
            byte[] out = ("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><GET_DPTResponse xmlns=\"http://tempuri.org/\"><GET_DPTResult>[{\"dpt\":\"01\",\"nam_c\":\"A&amp;B\"}]"
                    + "</GET_DPTResult></GET_DPTResponse></soap:Body></soap:Envelope>").getBytes("UTF-8");
            // The declared length must equal the byte count of the reply body.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "GET_DPT");
            request.addProperty("key", "k");
            // A less-than sign in a parameter must be sent escaped, as the check on the request
            // body confirms.
            request.addProperty("dpt", "1<2");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // With dotNet set, the method element carries the namespace as a default xmlns and its
            // children are unqualified, which is the exact text the test looks for.
            envelope.dotNet = true;
            new HttpTransportSE("http://localhost:" + server.getAddress().getPort() + "/HIS_WS_RG/CCH_RG.asmx", 15000)
                    .call("http://tempuri.org/GET_DPT", envelope);
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();

            assertEquals("http://tempuri.org/GET_DPT", action);
            assertTrue(seen, seen.contains("<GET_DPT xmlns=\"http://tempuri.org/\"><key>k</key><dpt>1&lt;2</dpt></GET_DPT>"));
            assertEquals("[{\"dpt\":\"01\",\"nam_c\":\"A&B\"}]", sp.toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
