/*
 * Builds SOAP 1.1 requests with ksoap2, posts them over HTTPS to web services chosen by a zone
 * code, and returns the text of each reply. Every request method follows the same path: it creates
 * a SoapObject in NAMESPACE named after PROTOCOL_NAME, adds named string properties, wraps it in a
 * .NET-style envelope, picks a host through WEB_SRV_URL or WEB_SRV_URL2, and calls the service on
 * URL_PORT with TIMEOUT. Any exception along the way, including one from a null zone, becomes the
 * string "nok". The methods share only the static settings and need no call order.
 */
package mytools.basic;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WS_LAB {


    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String NAMESPACE2 = "http://hospital.example/";

    /**
     * Only ws_get_qrylbsignstring and ws_get_labdata use this path; the other two methods pass
     * their own. These settings are static and not final, so changing one affects every later
     * call.
     */
    static String URL_FilePath = "/APP_WS_LAB/app_ws_lab.asmx";
    static int URL_PORT= 443;

    /**
     * ksoap2 reads the transport timeout in milliseconds: 15 * 1000 = 15000, so 15 seconds.
     */
    static int TIMEOUT = 15 * 1000;


    // 依院區代碼取得主機名稱，未知代碼回傳 null
    public static String WEB_SRV_URL(String zone) {
        // Each check is a separate if rather than an else-if, so every one runs, but at most one
        // assigns because the codes differ. Matching is exact and case-sensitive, so "k" gives
        // null, and a null zone throws NullPointerException at the first equals.
        String tmp = null;

        if (zone.equals("K")) {
            tmp = "api-k.hospital.example";
        }
        if (zone.equals("L")) {
            tmp = "zone-l.hospital.example";
        }
        if (zone.equals("U")) {
            tmp = "zone-u.hospital.example";
        }
        if (zone.equals("D")) {
            tmp = "zone-d.hospital.example";
        }
        if (zone.equals("B")) {
            tmp = "zone-b.hospital.example";
        }
        if (zone.equals("N")) {
            tmp = "zone-n.hospital.example";
        }
        if (zone.equals("T")) {
            tmp = "zone-t.hospital.example";
        }
        if (zone.equals("H")) {
            tmp = "zone-h.hospital.example";
        }


        return tmp;
    }

    /**
     * Uses the same codes and hosts as WEB_SRV_URL except for "K", which maps to a different host.
     * ws_get_labopddate and ws_get_nowschedule use this lookup.
     */
    public static String WEB_SRV_URL2(String zone) {
        String tmp = null;

        if (zone.equals("K")) {
            tmp = "svc-k.hospital.example";
        }
        if (zone.equals("L")) {
            tmp = "zone-l.hospital.example";
        }
        if (zone.equals("U")) {
            tmp = "zone-u.hospital.example";
        }
        if (zone.equals("D")) {
            tmp = "zone-d.hospital.example";
        }
        if (zone.equals("B")) {
            tmp = "zone-b.hospital.example";
        }
        if (zone.equals("N")) {
            tmp = "zone-n.hospital.example";
        }
        if (zone.equals("T")) {
            tmp = "zone-t.hospital.example";
        }
        if (zone.equals("H")) {
            tmp = "zone-h.hospital.example";
        }


        return tmp;
    }


    public static String ws_get_qrylbsignstring(String zone, String PROTOCOL_NAME, String p1, String p2, String p3,  String p4) {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        String resStr;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            // The property names, not the argument order, carry the meaning: p1 goes out as key,
            // p2 as sChart, p3 as sChart2 and p4 as sdb.
            Request.addProperty("key", p1);
            Request.addProperty("sChart",p2);
            Request.addProperty("sChart2",p3);
            Request.addProperty("sdb",p4);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            // Setting dotNet makes ksoap2 qualify the parameters in the request namespace, which
            // is the form ASP.NET .asmx services expect.
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(WEB_SRV_URL(zone), URL_PORT,URL_FilePath, TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = null;
            // The cast expects a single primitive result. A complex reply fails the cast and a
            // null one fails at toString, and the catch turns both into "nok".
            response = (SoapPrimitive) envelope.getResponse();
            resStr = response.toString();
        } catch (Exception e) {
            // Callers get "nok" for every failure with no detail, so a reply whose text is "nok"
            // cannot be told apart from an error.
            return "nok";
        }

        return resStr.toString();
    }

    public static String ws_get_labdata(String loc, String PROTOCOL_NAME, String p1, String p2, String p3,String sDataType,String source) {
        String soap_action = NAMESPACE + PROTOCOL_NAME;
        String resStr;
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            Request.addProperty("IDNO",p2);
            Request.addProperty("LabDate",p3);
            Request.addProperty("source",source);
            // loc serves twice: it picks the host through WEB_SRV_URL and is also sent as the loc
            // property.
            Request.addProperty("loc",loc);
            Request.addProperty("sDataType",sDataType);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            HttpsTransportSE ht = new HttpsTransportSE(WEB_SRV_URL(loc), URL_PORT,URL_FilePath, TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = null;
            response = (SoapPrimitive) envelope.getResponse();
            resStr = response.toString();

        } catch (Exception e) {
            return "nok";
        }
        return resStr.toString();
    }


    public static String ws_get_labopddate(String ZONE, String PROTOCOL_NAME, String p1, String p2) {

        String soap_action = NAMESPACE + PROTOCOL_NAME;
        String resStr = "XXX";
        try {


            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            Request.addProperty("ZONE", ZONE);
            Request.addProperty("chart_no",p2);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            // Uses WEB_SRV_URL2 and a fixed path instead of URL_FilePath. ZONE both picks the host
            // and is sent as a property.
            HttpsTransportSE ht = new HttpsTransportSE(WEB_SRV_URL2(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = null;
            response = (SoapPrimitive) envelope.getResponse();
            resStr = response.toString();

        } catch (Exception e) {
            return "nok";
        }
        return resStr.toString();
    }

    public static String ws_get_nowschedule(String ZONE, String PROTOCOL_NAME, String p1) {

        String soap_action = NAMESPACE + PROTOCOL_NAME;
        String resStr = "XXX";
        try {
            SoapObject Request = new SoapObject(NAMESPACE, PROTOCOL_NAME);
            Request.addProperty("key", p1);
            Request.addProperty("ZONE", ZONE);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            // Follows the same pattern as ws_get_labopddate, but calls the CCH_LAB path and sends
            // only key and ZONE.
            HttpsTransportSE ht = new HttpsTransportSE(WEB_SRV_URL2(ZONE), URL_PORT, "/HIS_WS_RG/CCH_LAB.asmx", TIMEOUT);
            ht.call(soap_action, envelope);
            SoapPrimitive response = null;
            response = (SoapPrimitive) envelope.getResponse();
            resStr = response.toString();

        } catch (Exception e) {
            return "nok";
        }
        return resStr.toString();
    }

}
