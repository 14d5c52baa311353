/*
 * Static helpers that each make one blocking request to a remote service and hand back the reply
 * as a String. Most methods follow one SOAP 1.1 path. A request object named after WS_NAME in
 * NAMESPACE is filled with properties and wrapped in a .NET-style envelope. It is posted to the
 * host FN.WEB_SRV_URL picks for a zone, to the fixed host from WEB_SRV_URL2, or to PIC_URL, and
 * the primitive reply is returned, or "nok" on any exception. The api_ methods GET a URL built on
 * KUrl and return the body text, or null after logging a failure, while Get_AccessToken and
 * Chk_AccessToken POST JSON through OkHttp, pass the reply out through the static fields
 * ws_return2 and ws_return, and let IOException reach the caller.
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
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;

public class WS {
    /**
     * Both the SOAP request element and the SOAPAction header are built from this namespace, so it
     * must match the namespace the services declare; for a WS_NAME of "GetX" the action is this
     * string followed by "GetX".
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String NAMESPACE2 = "http://hospital.example/";
    /**
     * Port used by every HttpsTransportSE here; methods that reach another .asmx file pass their
     * own path in place of URL_FilePath.
     */
    static int URL_PORT = 443;
    static String URL_FilePath ="/HIS_WS_RG/CCH_RG.asmx";
    /**
     * Evaluated once, when WS is first initialized, so later changes to what FN.htz_obj reports
     * for "PARKING" are not seen; an exception thrown here surfaces as ExceptionInInitializerError
     * on the first use of the class.
     */
    public static String PARKING_URL = FN.htz_obj.Get_APIURL("PARKING");
    /**
     * Base for the api_ methods, each of which appends its own route and query after it.
     */
    static String KUrl="https://api.hospital.example/";
    /**
     * ws_return2 holds the last body read by Get_AccessToken and ws_return the last one read by
     * Chk_AccessToken; being static, each call overwrites the previous value before the method
     * returns it.
     */
    static String ws_return2;
    static  String ws_return;
    public static String PIC_URL ="https://api2.hospital.example/AD_WS_MVPN/";
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Looks up the base URL for the given zone with the fixed service code "RG"; the result comes
     * entirely from FN.htz_obj.
     */
    public static String RGSRV_URL(String zone) {
        return FN.htz_obj.Get_RGAPIURL(zone,"RG");

    }

    /**
     * Host name only, with no scheme or path, for the services not chosen by zone;
     * HttpsTransportSE joins it with URL_PORT and the service path.
     */
    public static String WEB_SRV_URL2() {
        return("api.hospital.example");
    }

    /**
     * Timeout in milliseconds (15 seconds) given to each HttpsTransportSE, so a server that does
     * not answer ends the call as "nok".
     */
    static int TIMEOUT = 15000;

    /**
     * The ZONE argument both picks the host through FN.WEB_SRV_URL and is sent as the ZONE
     * property, so the server receives the same zone it was reached through.
     */
    public static String ws_get_ipb(String WS_NAME,
                                    String key,
                                    String NAM,
                                    String ZONE) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        // Any failure inside, whether a network error, a SOAP fault, a timeout or a reply that is
        // not a SoapPrimitive, is caught and turned into "nok", so callers test for that string
        // rather than for an exception or null.
        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("NAM", NAM);
            soapo.addProperty("ZONE", ZONE);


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
                    new HttpsTransportSE(FN.WEB_SRV_URL(ZONE),
                            URL_PORT,
                            URL_FilePath,
                            TIMEOUT);

            // 呼叫WS method
            transport.call(soap_action, envelope);

            // 取得執行後的結果
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            // toString gives the text of the single value the service returned; a complex reply
            // fails the cast above and ends as "nok".
            return sp.toString();
        } catch (Exception e) {
            return "nok";
        }
    }

    /**
     * Unlike the zone-routed calls, this one reaches the fixed service under PIC_URL with zone
     * sent only as a property. It uses the plain HttpTransportSE with a full URL and a 1000 ms
     * timeout, so a slow reply turns into "nok" far sooner than in the 15-second calls.
     */
    public static String ws_get_drphoto(String ZONE,
                                        String WS_NAME,
                                        String key,
                                        String emp_no) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;
        // PIC_URL already ends with a slash, so appending the file name gives the full service
        // address.
        String URL_PATH = PIC_URL + "AD_WS_MVPN.asmx";

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("emp_no", emp_no);
            soapo.addProperty("zone", ZONE);



            // 將SOAP Object設定為Enveloped物件
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 設置envelope的量
            envelope.setOutputSoapObject(soapo);
            envelope.dotNet = true;

            // 設置呼叫WS必要參數
            HttpTransportSE transport =
                    new HttpTransportSE(URL_PATH,
                            1000);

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
     * Sends idno, chart and BORN_YYMMDD as given, together with the zone, to the default service
     * path on the zone's host, and returns the service's reply text.
     */
    public static String ws_ver_id(String zone,
                                        String WS_NAME,
                                        String key,
                                        String idno,
                                        String chart,
                                        String BORN_YYMMDD) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("idno", idno);
            soapo.addProperty("chart", chart);
            soapo.addProperty("BORN_YYMMDD", BORN_YYMMDD);
            soapo.addProperty("ZONE", zone);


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
                            URL_FilePath,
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

    //抓醫師
    public static String ws_get_dr(String zone,
                                        String WS_NAME,
                                        String key,
                                        String d_name) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            // Only key and d_name are sent; zone chooses the host but is not passed to the
            // service.
            soapo.addProperty("d_name", d_name);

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
                            URL_FilePath,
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

    public static String ws_memrm(String zone,
                                  String WS_NAME,
                                  String key,
                                  String ZONE,
                                  String MEMRMSTRING) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("ZONE", ZONE);
            // MEMRMSTRING travels as one string property; any structure inside it is for the
            // service to parse.
            soapo.addProperty("MEMRMSTRING", MEMRMSTRING);
            soapo.addProperty("ZONE", zone);
            // 將SOAP Object設定為Enveloped物件
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 設置envelope的量
            envelope.setOutputSoapObject(soapo);
            envelope.dotNet = true;

            // 設置呼叫WS必要參數
            HttpsTransportSE transport =
                    new HttpsTransportSE(FN.WEB_SRV_URL(ZONE),
                            URL_PORT,
                            URL_FilePath,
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
     * zone is sent as a property, but the host is the fixed one from WEB_SRV_URL2 rather than
     * FN.WEB_SRV_URL, so every zone reaches the same server.
     */
    public static String ws_get_parking(String zone,
                                        String WS_NAME,
                                        String key) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("ZONE", zone);


            // 將SOAP Object設定為Enveloped物件
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 設置envelope的量
            envelope.setOutputSoapObject(soapo);
            envelope.dotNet = true;

            // 設置呼叫WS必要參數
            HttpsTransportSE transport =
                    new HttpsTransportSE(WEB_SRV_URL2(),
                            URL_PORT,
                            URL_FilePath,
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


    //抓各科臨床檢查
    public static String ws_get_clineexam(String zone,
                                          String WS_NAME,
                                          String key,
                                          String opd_dat) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        // Same SOAP path as the others, but the exam service file CCH_EXAM.asmx is passed
        // literally in place of URL_FilePath.
        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            soapo.addProperty("opd_dat", opd_dat);
            soapo.addProperty("zone", zone);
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
                            "/HIS_WS_RG/CCH_EXAM.asmx",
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

    //抓歷次勾稽資料
    public static String api_get_hedrm(String prockey,
                                       String idno) {
        try {
            String Url;
            // The URL is KUrl, then the fixed route, then prockey and idno as two path segments,
            // so prockey "P1" and idno "X9" end it with /GET_HEDRM/P1/X9. Both are appended as
            // given and must already be valid inside a URL path.
            Url = KUrl+"/HIS_API_OHEDRM/GET_HEDRM/"+prockey+"/";

            Url = Url + idno;
            URL url = new URL(Url);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            try {
                // getInputStream throws for an HTTP error status, so such replies go to the catch
                // and give null rather than the error body.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String str = null;
                // Each line is re-joined with "\n", so a non-empty body always ends with a
                // newline, any "\r\n" becomes "\n", and an empty body gives "".
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuilder.append(str + "\n");
                }
                bufferedReader.close();
                return stringBuilder.toString();
            } finally {
                // Runs after the return value is built, so the connection is released on success
                // and on failure alike.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Unlike the SOAP methods, failure here is logged and reported as null, so callers of
            // the api_ methods check for null, not "nok".
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
    }
    //抓居家照護給付點資料
    public static String api_get_cns(String WS_NAME,
                                        String input) {
        try {
            String Url;
            // The whole input is placed after ?input= exactly as given; an input of "A,B" is sent
            // literally as the query value.
            Url = KUrl+"/HIS_API_CSN/Supply/Look/?input=";
            Url = Url + input;
            URL url = new URL(Url);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String str = null;
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuilder.append(str + "\n");
                }
                bufferedReader.close();
                return stringBuilder.toString();
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
    }
    //抓系統參數+軟體版本資料
    public static String ws_get_sysinfo(String zone,
                                        String WS_NAME,
                                        String key,
                                        String APP_COD) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            // Goes to the fixed host from WEB_SRV_URL2 and its own APP_SYS_INFO.asmx path, sending
            // only key and APP_COD.
            soapo.addProperty("APP_COD", APP_COD);
            // 將SOAP Object設定為Enveloped物件
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 設置envelope的量
            envelope.setOutputSoapObject(soapo);
            envelope.dotNet = true;

            // 設置呼叫WS必要參數
            HttpsTransportSE transport =
                    new HttpsTransportSE(WEB_SRV_URL2(),
                            URL_PORT,
                            "/APP_SYS_INFO/APP_SYS_INFO.asmx",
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
    //抓問卷
    public static String ws_get_qnr(String zone,
                                                String WS_NAME,
                                                String key,
                                                String opd_kind,
                                                String acc_no) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            // Here zone picks the host only and is not sent as a property.
            soapo.addProperty("opd_kind", opd_kind);
            soapo.addProperty("acc_no", acc_no);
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
                            URL_FilePath,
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
     * 01.取得授權碼
     *
     * @param jsonString  JOSN格式字串
     * @throws IOException
     */
    public static String Get_AccessToken(String jsonString) throws IOException {
        // A new OkHttpClient for each call, so no connection pool or settings are shared with
        // other requests.
        OkHttpClient client = new OkHttpClient();
        // FN.k8s_token is read at call time and becomes the requestToken query value, while
        // jsonString is sent as the POST body.
        String url = "https:/"+"/gateway.hospital.example/k8s-jwt-token/partner/encode?requestToken="+FN.k8s_token;
        RequestBody body=RequestBody.create(MediaType.parse("application/json"), jsonString);
        Request request=new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // The call runs here and its reply is handled before returning; a failed call throws.
        final Call call = client.newCall(request);
        // The anonymous Callback is never queued: its onResponse is called directly with the
        // result of execute, so onFailure never runs.
        new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body=response.body();
                // body.string() reads the whole reply whatever the HTTP status, so an error
                // reply's text is returned as if it were a token; reading it this way also closes
                // the body.
                ws_return2 = body.string();
            }
        }.onResponse(call, call.execute());

        return ws_return2;

    }

    /**
     * 02.驗證授權碼
     *
     * @param jsonString  JOSN格式字串
     * @param token       用「取得授權碼」的回傳值填入
     * @throws IOException
     */
    public static String Chk_AccessToken(String jsonString,String token) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // The value returned by Get_AccessToken goes in as the token query value, appended as
        // given, with jsonString as the POST body.
        String url = "https:/"+"/gateway.hospital.example/k8s-jwt-token/partner/verify?token="+token;
        RequestBody body=RequestBody.create(MediaType.parse("application/json"), jsonString);
        Request request=new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // This waits for its reply like Get_AccessToken; a failed call throws.
        final Call call = client.newCall(request);
        new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body=response.body();
                // Stored in ws_return rather than ws_return2, so a verify call does not overwrite
                // the value kept by Get_AccessToken.
                ws_return = body.string();
            }
        }.onResponse(call, call.execute());

        return ws_return;

    }
    //抓護理衛教單號
    public static String ws_get_edudn(String zone,
                                  String WS_NAME,
                                  String key,
                                  String fkey) {
        /*
        定義WedService method name
                 */
        String soap_action = NAMESPACE + WS_NAME;

        try {
            // 定義SOAP物件
            SoapObject soapo = new SoapObject(NAMESPACE, WS_NAME);

            // 設定WS傳遞的參數
            soapo.addProperty("key", key);
            // zone both picks the host and is sent under the lower-case property name zone,
            // alongside key and fkey.
            soapo.addProperty("zone", zone);
            soapo.addProperty("fkey", fkey);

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
                            URL_FilePath,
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


}
