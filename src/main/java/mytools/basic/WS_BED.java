/*
 * Three blocking SOAP 1.1 calls that each send key and loc to a .asmx service on the fixed host
 * from WEB_SRV_URL(), over port 443 with a 15-second timeout. Each returns the service's primitive
 * reply text, or "nok" on any exception. They differ only in the service path and in the WS_NAME
 * the caller supplies, which sets both the request element and the shared soap_action.
 */
package mytools.basic;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WS_BED {
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String NAMESPACE2 = "http://hospital.example/";
    static int URL_PORT = 443;
    /**
     * Shared by all three methods: each one writes it at its start and transport.call reads it, so
     * its value belongs to the call that set it last.
     */
    static String soap_action;
    static int TIMEOUT = 15000;

    public static String ws_get_opsched(String WS_NAME,
                                    String loc,
                                    String key) {
        /*
        定義WedService method name
                 */
        soap_action = NAMESPACE + WS_NAME;

        // Uses the HIS_WS_OPSCHED.asmx path, while ws_get_bed and ws_get_er share HIS_WS_BM.asmx
        // and are told apart only by WS_NAME.
        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("loc", loc);

            // 將SOAP Object設定為Enveloped物件
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 設置envelope的量
            envelope.setOutputSoapObject(soapo);
            // Makes ksoap2 write the request the way .NET ASMX services expect, with the
            // parameters in the method's namespace.
            envelope.dotNet = true;

            // 設置呼叫WS必要參數
            HttpsTransportSE transport =
                    new HttpsTransportSE(WEB_SRV_URL(),
                            URL_PORT,
                            "/HIS_WS_BM/HIS_WS_OPSCHED.asmx",
                            TIMEOUT);

            // 呼叫WS method
            transport.call(soap_action, envelope);

            // 取得執行後的結果
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            // A reply that is not a SoapPrimitive fails this cast and, like a network error or
            // timeout, comes back as "nok".
            return sp.toString();

        } catch (Exception e) {
            return "nok";
        }
    }

    public static String ws_get_bed(String WS_NAME,
                                        String loc,
                                        String key) {
        /*
        定義WedService method name
                 */
        soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("loc", loc);

            // 將SOAP Object設定為Enveloped物件
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 設置envelope的量
            envelope.setOutputSoapObject(soapo);
            envelope.dotNet = true;

            // 設置呼叫WS必要參數
            HttpsTransportSE transport =
                    new HttpsTransportSE(WEB_SRV_URL(),
                            URL_PORT,
                            "/HIS_WS_BM/HIS_WS_BM.asmx",
                            TIMEOUT);

            // 呼叫WS method
            transport.call(soap_action, envelope);

            // 取得執行後的結果
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            return sp.toString();

        } catch (Exception e) {
            return "nok";
        }
    }

    /**
     * Emergency-room status. Same request shape as ws_get_bed, on the same HIS_WS_BM.asmx.
     */
    public static String ws_get_er(String WS_NAME,
                                   String loc,
                                   String key) {
        soap_action = NAMESPACE + WS_NAME;

        try {
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);
            soapo.addProperty("key", key);
            soapo.addProperty("loc", loc);
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(soapo);
            envelope.dotNet = true;
            HttpsTransportSE transport =
                    new HttpsTransportSE(WEB_SRV_URL(),
                            URL_PORT,
                            "/HIS_WS_BM/HIS_WS_BM.asmx",
                            TIMEOUT);
            transport.call(soap_action, envelope);
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            return sp.toString();

        } catch (Exception e) {
            return "nok";
        }
    }

    /**
     * Host name only; HttpsTransportSE joins it with URL_PORT and each method's service path.
     */
    public static String WEB_SRV_URL() {
        return("api.hospital.example");
    }
}
