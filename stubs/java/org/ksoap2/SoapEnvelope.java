// Stand-in for the outside ksoap2 library, written from this app's callers (mytools.basic.WS*).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public SoapEnvelope(int version) {
    }
}
