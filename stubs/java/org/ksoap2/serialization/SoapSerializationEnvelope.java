// Stand-in for the outside ksoap2 library, written from this app's callers (mytools.basic.WS*).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: the parameters are qualified with the method's namespace, as .NET services read them. */
    public boolean dotNet;
    /** The request (a SoapObject) and, after a call, the reply (a SoapPrimitive). */
    public Object bodyOut, bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
