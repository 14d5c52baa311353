/*
 * Static helpers that send one request to a remote web service and hand back its reply as a
 * String. Most methods build a SOAP 1.1 request with ksoap2, add a key property plus their own
 * properties, post it to one fixed .asmx path on a host chosen from ZONE through FN.WEB_SRV_URL,
 * and return the primitive reply text, or "nok" on any exception. GET_PT_QRCODE instead does an
 * HTTPS GET with a bearer token and returns the body or null, while SCAN_CR_QRCODE posts a JSON
 * body through OkHttp and lets IOException reach its caller. The methods share only the static
 * settings and the ws_return field, which SCAN_CR_QRCODE writes and reads; every call blocks the
 * calling thread until the network answers.
 */
package mytools.basic;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WS_RG {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Base of the GET_PT_QRCODE address; the path and query are appended directly, so a trailing
     * slash here would give a double slash.
     */
    static String KUrl = "https://qr.hospital.example";
    /**
     * Each SOAP method uses this twice: as the namespace of the request element and as the prefix
     * of the SOAPAction, so method X gives this string followed by X.
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String NAMESPACE2 = "http://hospital.example/";
    /**
     * Timeout in milliseconds handed to each HttpsTransportSE, here 15 seconds; when it elapses
     * the call throws and the method returns "nok".
     */
    static int TIMEOUT = 15000;
    /**
     * Passed with the host to each HttpsTransportSE; 443 is the standard HTTPS port.
     */
    static int URL_PORT = 443;
    /**
     * Holds the last reply body read by SCAN_CR_QRCODE; being static, it is shared by all calls
     * and keeps its value between them.
     */
    static String ws_return;
    /**
     * Sends key and dpt to the operation named by SOAP_METHOD and returns the reply text; the
     * operation must answer with a single primitive value, because any other reply fails the cast
     * below and yields "nok".
     */
    public static String ws_get_dpt (String ZONE, String SOAP_METHOD, String KEY, String DPT) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty ("key", KEY);
            request.addProperty ("dpt", DPT);
            // With SOAP 1.1, ksoap2 sends the SOAPAction as an HTTP header.
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            // Makes ksoap2 write the request the way .NET services expect; turning it off changes
            // how the parameters are serialised.
            info.dotNet = true;
            // The value FN.WEB_SRV_URL gives for ZONE is the host argument; port, path and timeout
            // are the same for every SOAP method here.
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            // Posts the envelope and parses the reply into info; transport errors, HTTP errors and
            // timeouts throw here, and a SOAP fault throws here or in getResponse.
            tse.call(soap_action, info);
            // A null or non-primitive reply throws on the cast or on toString, and ends in the
            // catch below.
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            // Every failure becomes the literal "nok", so callers can't tell a timeout from a
            // fault, and a service reply of "nok" looks the same.
            return "nok";
        }
    }

    /**
     * Same request shape as ws_get_dpt, with dpt_no and dr_no; GET_PD builds the identical
     * request, so the two differ only by the SOAP_METHOD the caller passes.
     */
    public static String ws_get_dptpd (String ZONE, String SOAP_METHOD, String KEY, String DPT_NO, String DR_NO) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("dpt_no", DPT_NO);
            // Property names go out as XML element names, which are case-sensitive, so dr_no and
            // DR_NO would reach the service as different parameters.
            request.addProperty("dr_no", DR_NO);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Takes one filter value, d_name, besides the key; like all the SOAP methods it passes its
     * arguments through unchanged, with no trimming or checks.
     */
    public static String ws_get_dptdr (String ZONE, String SOAP_METHOD, String KEY, String D_NAME) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("d_name", D_NAME);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    public static String ws_get_dropd (String ZONE, String SOAP_METHOD, String KEY, String SOPD2, String DPT, String I) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("sOPd2", SOPD2);
            request.addProperty("dpt", DPT);
            request.addProperty("i", I);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * ZONE has two roles here: it picks the host and is also sent as the ZONE property, so the two
     * always agree, unlike in ws_get_dptbyattribute.
     */
    public static String ws_get_rg_list (String ZONE, String SOAP_METHOD, String KEY, String IDNO, String B_DAT, String INPUT_OPD_KIND) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("IDNO", IDNO);
            // B_DAT goes out as the caller's string; no date conversion happens here, so its
            // format is whatever the service parses.
            request.addProperty("B_dat", B_DAT);
            request.addProperty("Input_opd_kind", INPUT_OPD_KIND);
            request.addProperty("ZONE", ZONE);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Sends the whole CANSTRING as one property; any structure inside it is built by the caller,
     * and the XML writer escapes characters such as < and & as it writes.
     */
    public static String opd_canrg (String ZONE, String SOAP_METHOD, String KEY, String CANSTRING) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("CANSTRING", CANSTRING);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * ZONE only chooses the host, while ZONE2 is what the service receives as its ZONE property,
     * so a request can go to one zone's server while naming another.
     */
    public static String ws_get_dptbyattribute (String ZONE, String SOAP_METHOD, String KEY, String IDNO, String TYPE, String ZONE2) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("IDNO", IDNO);
            request.addProperty("TYPE", TYPE);
            request.addProperty("ZONE", ZONE2);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Repeats ZONE as a property, like ws_get_rg_list; the reply is returned as text and not
     * parsed, so a caller converting it to a number must first handle "nok".
     */
    public static String GET_OPD_COUNT (String ZONE, String SOAP_METHOD, String KEY, String opd_dat, String shift, String dr_no) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("opd_dat", opd_dat);
            request.addProperty("shift", shift);
            request.addProperty("dr_no", dr_no);
            request.addProperty("ZONE", ZONE);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Same property names and order as ws_get_dptpd; only the SOAP_METHOD the caller gives selects
     * a different operation.
     */
    public static String GET_PD (String ZONE, String SOAP_METHOD, String KEY, String DPT_NO, String DR_NO) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("dpt_no", DPT_NO);
            request.addProperty("dr_no", DR_NO);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Forwards RGXSTRING as one property; as with CANSTRING in opd_canrg, the string is opaque
     * here.
     */
    public static String rgxrg (String ZONE, String SOAP_METHOD, String KEY, String RGXSTRING) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("RGXSTRING", RGXSTRING);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Uses dpt, as ws_get_dpt does, rather than dpt_no; the name must match what the target
     * operation declares.
     */
    public static String GET_DR2 (String ZONE, String SOAP_METHOD, String KEY, String DPT, String DR_NO) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("dpt", DPT);
            request.addProperty("dr_no", DR_NO);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Sends zone and idno in lower case, unlike the ZONE and IDNO of ws_get_rg_list; since element
     * names are case-sensitive, these spellings belong to this operation.
     */
    public static String GET_PT_RGLIST (String ZONE, String SOAP_METHOD, String KEY, String IDNO) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("zone", ZONE);
            request.addProperty("idno", IDNO);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Sends free text as txt and returns the primitive reply, with the same "nok" rule as the
     * other SOAP calls.
     */
    public static String GET_OPD_CR (String ZONE, String SOAP_METHOD, String KEY, String TXT) {
        String soap_action = NAMESPACE + SOAP_METHOD;
        try {
            SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);
            request.addProperty("key", KEY);
            request.addProperty("txt", TXT);
            SoapSerializationEnvelope info = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            info.setOutputSoapObject(request);
            info.dotNet = true;
            HttpsTransportSE tse = new HttpsTransportSE(FN.WEB_SRV_URL(ZONE), URL_PORT, "/HIS_WS_RG/CCH_RG.asmx", TIMEOUT);
            tse.call(soap_action, info);
            SoapPrimitive soap = (SoapPrimitive) info.getResponse();
            return soap.toString();
        } catch (Exception e) {
            return "nok";
        }
    }
    /**
     * Returns the body text, or null when connecting, the status or the read fails, so its callers
     * test for null rather than "nok".
     */
    public static String GET_PT_QRCODE(String idno, String key) {
        try {
            String url = KUrl + "/patientqrcode/getqrcode?";
            // idno is appended without URL encoding, so a value holding &, # or spaces changes the
            // query.
            url = url + "idno=" + idno;
            URL obj = new URL(url);
            // The cast holds because the address is https; openConnection does not connect yet,
            // the request goes out when the input stream is first asked for.
            HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
            // Must be set before getInputStream sends the request; with key abc the header reads
            // Bearer abc.
            con.setRequestProperty("Authorization", "Bearer " + key);
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    // readLine drops each line ending, \n or \r\n, and one \n is added back, so a
                    // body a\r\nb comes back as a\nb\n.
                    response.append(inputLine).append("\n");
                }
                in.close();
                return response.toString();
            }
            finally {
                // Runs on both the return and an exception, releasing the connection before the
                // outer catch logs.
                con.disconnect();
            }
        } catch (Exception e) {
            // Logged under the tag ERROR with the stack trace, then null is returned.
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
    }
    // The request runs here and the value returned is its reply; a failed request throws.
    public static String SCAN_CR_QRCODE (String ZONE, String GUUID, String key) throws IOException {
        // This call blocks until the reply arrives.
        OkHttpClient client = new OkHttpClient();
        // GUUID is the whole body, sent as given, so it must already be valid JSON, such as a
        // quoted string; with no charset in this media type OkHttp encodes it as UTF-8 and adds
        // charset=utf-8 to the header.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), GUUID);
        Request request = new Request.Builder()
                .url("https://api.hospital.example/HIS_API_CR/api/CR")
                .header("Authorization", "Bearer " + key)
                .post(body)
                .build();
        // A Call can run only once; execute below uses it up.
        final Call call = client.newCall(request);
        // The callback is never registered with OkHttp; its onResponse is called directly with the
        // result of execute, so onFailure never runs and an IOException from execute reaches the
        // caller instead.
        new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse (Call call, Response response) throws IOException {
                ResponseBody client_response = response.body();
                // string() reads the whole body into memory and closes it; an HTTP error status
                // does not throw, so its body is stored like a success.
                ws_return = client_response.string();
            }
        }.onResponse(call, call.execute());
        // Reads the reply back from the static field rather than a local, so it returns whatever
        // ws_return holds at this point.
        return ws_return;
    }
}
