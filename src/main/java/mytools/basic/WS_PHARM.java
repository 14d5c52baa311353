/*
 * Sends SOAP operations to .asmx services on the host returned by FN.WEB_SRV_URL(ZONE), over HTTPS
 * on URL_PORT with TIMEOUT, and returns the reply text. Every request is SOAP 1.1 in NAMESPACE,
 * uses the action NAMESPACE + PROTOCOL_NAME and dotNet serialization, and always takes its key
 * from p1; the other arguments map to differently named properties in each method. Any exception,
 * from the host lookup, the call, the cast or the reply, yields "nok". The methods share only
 * static settings and can be called in any order.
 */
package mytools.basic;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WS_PHARM {

    /**
     * Both the request element and the SOAP action are built from NAMESPACE, so it has to match
     * the namespace the services declare.
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String NAMESPACE2 = "http://hospital.example/";

    /**
     * The ksoap2 transport reads this in milliseconds: 15 * 1000 = 15000, so 15 seconds.
     */
    static int TIMEOUT = 15 * 1000;

    static int URL_PORT= 443;
    /**
     * Only ws_get_pharm_lamp reads this field. ws_get_formulary and ws_get_formulary_detail write
     * the same path inline, and the remaining methods use CCH_PHARM.asmx.
     */
    static String URL_FilePath = "/HIS_WS_RG/CCH_RG.asmx";


    public static String ws_get_pharm_lamp(String ZONE, String PROTOCOL_NAME, String p1, String p2)
    {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {

            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            Request.addProperty("ZONE", ZONE);
            // p2 goes out as LAMP_DAT, and ZONE is both sent and used to pick the host.
            Request.addProperty("LAMP_DAT", p2);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            // The host lookup runs inside the try, so anything FN.WEB_SRV_URL throws for a zone is
            // reported as "nok" as well.
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, URL_FilePath, TIMEOUT);
            ht.call(soap_action, envelope);
            // The result is returned straight from the try. A reply that is not a SoapPrimitive
            // throws ClassCastException, and a null reply throws at toString; both become "nok".
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {

            return "nok";
        }
    }

    public static String ws_get_vaccine_stk(String ZONE,String PROTOCOL_NAME,String p1)
    {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            // Here ZONE only chooses the host and is not sent, so key is the sole parameter.
            Request.addProperty("key", p1);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_PHARM.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            return "nok";
        }
    }



    public static String ws_get_formulary(String ZONE, String PROTOCOL_NAME, String p1, String p2, String p3)
    {
        // The catch returns before this holder is used, so callers see either the reply text or
        // "nok".
        String tmp ="";
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {

            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);

            // p2 and p3 go out as chart_no and idno, alongside ZONE and the key.
            Request.addProperty("ZONE", ZONE);
            Request.addProperty("key", p1);
            Request.addProperty("chart_no", p2);
            Request.addProperty("idno", p3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            tmp =  response.toString();
        } catch (Exception e) {
            return "nok";
        }
        return tmp;

    }
    public static String ws_get_formulary_detail(String ZONE, String PROTOCOL_NAME, String p1, String p2, String p3, String p4,String p5,String p6)
    {
        String tmp ="";
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            Request.addProperty("chart_no", p2);
            Request.addProperty("idno", p3);
            Request.addProperty("vs_dat", p4);
            Request.addProperty("dept", p5);
            // The ZONE property comes from p6, while the ZONE argument only picks the host.
            // Callers must supply both, and nothing here checks that they agree.
            Request.addProperty("ZONE", p6);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            // This is the same path as URL_FilePath, written inline.
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            tmp =  response.toString();
        } catch (Exception e) {
            return "nok";
        }
        return tmp;

    }

    public static String ws_chk_chroni(String ZONE, String PROTOCOL_NAME, String p1, String p2, String p3) {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            // Argument and property names are shifted by one: p2 is sent as "p1" and p3 as "p2",
            // because p1 carries the key. The zone property is lowercase here, unlike ZONE in some
            // other methods, and each name must match the operation's parameter name exactly.
            Request.addProperty("p1", p2);
            Request.addProperty("p2", p3);
            Request.addProperty("zone",ZONE);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_PHARM.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            return "nok";
        }
    }


    public static String ws_get_pscforcdlist(String ZONE, String PROTOCOL_NAME, String p1, String p2, String p3) {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            Request.addProperty("ZONE", ZONE);
            // The same shift as in ws_chk_chroni applies here, with p2 sent as "p1" and p3 as
            // "p2", but the zone goes out under the uppercase name ZONE.
            Request.addProperty("p1", p2);
            Request.addProperty("p2", p3);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_PHARM.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            return "nok";
        }
    }

    public static String ws_get_chroni_list(String ZONE, String PROTOCOL_NAME, String p1, String p2) {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            // The zone is sent under the lowercase name, and p2 supplies chart_no.
            Request.addProperty("zone", ZONE);
            Request.addProperty("chart_no", p2);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_PHARM.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            return "nok";
        }
    }

    public static String ws_rev_chroni(String ZONE, String PROTOCOL_NAME, String p1, String p2, String p3,String p4,String p5,String p6 ) {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            // The arguments map as follows: p1 to key, p2 to "p1", p3 to "p2", p4 to in_status, p5
            // to in_ord_dat and p6 to in_device_id, and the ZONE argument is also sent as zone.
            Request.addProperty("key", p1);
            Request.addProperty("p1", p2);
            Request.addProperty("p2", p3);
            Request.addProperty("in_status", p4);
            Request.addProperty("in_ord_dat", p5);
            Request.addProperty("zone", ZONE);
            Request.addProperty("in_device_id", p6);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_PHARM.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            return "nok";
        }
    }

    public static String GET_PT_ADR(String ZONE, String PROTOCOL_NAME, String p1, String p2) {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            Request.addProperty("zone", ZONE);
            // p2 supplies idno, and the zone argument both picks the host and is sent under the
            // lowercase name.
            Request.addProperty("idno", p2);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_PHARM.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            // As in the other methods, this "nok" cannot be told apart from a reply whose text is
            // "nok".
            return "nok";
        }
    }
}
