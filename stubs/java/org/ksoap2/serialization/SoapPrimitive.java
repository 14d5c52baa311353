// Stand-in for the outside ksoap2 library, written from this app's callers (mytools.basic.WS*).
package org.ksoap2.serialization;

/** The text of a reply's result element. */
public class SoapPrimitive {
    private final String text;

    public SoapPrimitive(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
