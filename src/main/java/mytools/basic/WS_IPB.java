/*
 * ws_get_ipb and ws_get_iemr send their properties to CCH_IPB.asmx on the host FN.WEB_SRV_URL
 * picks for the zone, and return the primitive reply text or "nok" on any exception. api_get_ptcns
 * joins zone, chart and idno into one comma-separated input query value on the KUrl base and
 * returns the body lines, or null after logging a failure. Each call blocks the calling thread
 * until the reply or a timeout.
 */
package mytools.basic;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WS_IPB {

    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String NAMESPACE2 = "http://hospital.example/";
    static int URL_PORT = 443;
    static String URL_FilePath ="/HIS_WS_RG/IPB.asmx";
    static String KUrl="https://api.hospital.example/";
    /**
     * Timeout in milliseconds (15 seconds) given to each HttpsTransportSE.
     */
    static int TIMEOUT = 15000;

    /**
     * zone is used twice, once to choose the host and once as the zone property sent with key and
     * idno.
     */
    public static String ws_get_ipb(String zone,
                                    String WS_NAME,
                                    String key,
                                    String idno) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("zone", zone);
            soapo.addProperty("idno", idno);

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
                    new HttpsTransportSE(FN.WEB_SRV_URL(zone),
                            URL_PORT,
                            "/HIS_WS_RG/CCH_IPB.asmx",
                            TIMEOUT);

            // 呼叫WS method
            transport.call(soap_action, envelope);

            // 取得執行後的結果
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            // A reply that is not a SoapPrimitive fails this cast and ends as "nok", the same as a
            // network error or timeout.
            return sp.toString();

        } catch (Exception e) {
            return "nok";
        }
    }

    public static String ws_get_iemr(String zone,
                                     String WS_NAME,
                                     String key,
                                     String acc_no,
                                     String ftyp) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("zone", zone);
            soapo.addProperty("acc_no", acc_no);
            // acc_no and ftyp are sent as given next to key and zone, on the same CCH_IPB.asmx
            // path as ws_get_ipb.
            soapo.addProperty("ftyp", ftyp);

            // 將SOAP Object設定為Enveloped物件
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 設置envelope的量
            envelope.setOutputSoapObject(soapo);
            envelope.dotNet = true;

            // 設置呼叫WS必要參數
            HttpsTransportSE transport =
                    new HttpsTransportSE(FN.WEB_SRV_URL(zone),
                            URL_PORT,
                            "/HIS_WS_RG/CCH_IPB.asmx",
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

    public static String api_get_ptcns(String WS_NAME,
                                    String zone,
                                    String chart,
                                    String idno) {
        try
        {
            String Url;
            Url = KUrl+"/HIS_API_CSN/Sheet/Look/?input=";
            // The three values are joined with commas after ?input=, so zone "N", chart "123" and
            // idno "X9" give input=N,123,X9. A comma inside any value would shift the fields, and
            // nothing is encoded.
            Url = Url + zone;
            // Because Url is a String, adding the char ',' appends a comma character, not its
            // numeric code.
            Url = Url +','+ chart;
            Url = Url +','+ idno;

            URL url = new URL(Url);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            try {
                // An HTTP error status makes getInputStream throw, so such replies end in the
                // catch as null.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String str = null;
                // Each line is re-joined with "\n", so a non-empty result always ends with a
                // newline and an empty body gives "".
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuilder.append(str + "\n");
                }
                bufferedReader.close();
                return stringBuilder.toString();
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Failure is logged and reported as null, unlike the "nok" the SOAP methods return.
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
    }
    /**
     * Host name only, with no scheme or path.
     */
    public static String WEB_SRV_URL2() {
        return("api.hospital.example");
    }
}
