// Stand-in for the outside ksoap2 library, written from this app's callers (mytools.basic.WS*).
package org.ksoap2.transport;

/** The same call over HTTPS to https://host:port/path. */
public class HttpsTransportSE extends HttpTransportSE {
    public HttpsTransportSE(String host, int port, String path, int timeout) {
        super("https://" + host + ":" + port + path, timeout);
    }
}
