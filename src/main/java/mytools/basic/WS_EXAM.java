/*
 * GET_PT_EXAM sends key, zone and idno over SOAP to CCH_EXAM.asmx on the zone's host and returns
 * the reply text, or "nok" on any exception. GET_GLU_DATA builds a query URL on the gateway base
 * KUrl, sends the caller's token as a Bearer header, and returns the body lines or null after
 * logging. Input_BpData POSTs JSON through OkHttp with the same Bearer scheme and keeps only the
 * returnJsonStr field of the reply in the static ws_return. Each method blocks the calling thread
 * until the reply or a failure.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Helpers for exam data. There is one SOAP call, one authorised GET, and one POST
 * through OkHttp.
 */
public class WS_EXAM {
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String NAMESPACE2 = "http://hospital.example/";
    static int URL_PORT = 443;
    static String URL_FilePath ="/HIS_WS_RG/CCH_RG.asmx";

    /**
     * No trailing slash here, so each route appended below starts with its own slash.
     */
    static String KUrl="https://gateway.hospital.example";
    /**
     * Written inside Input_BpData's callback and read just after it; being static, each call
     * replaces the previous result.
     */
    static String ws_return;
    static int TIMEOUT = 15000;
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static String GET_PT_EXAM(String zone,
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
                            "/HIS_WS_RG/CCH_EXAM.asmx",
                            TIMEOUT);

            // 呼叫WS method
            transport.call(soap_action, envelope);

            // 取得執行後的結果
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            // A complex reply fails the cast above and, like a network error, comes back as "nok".
            return sp.toString();

        } catch (Exception e) {
            return "nok";
        }
    }

    //抓血糖資料
    public static String GET_GLU_DATA(String chartNo,
                                       String bgnDate,
                                       String endDate,
                                       String funcCode,
                                      String type,
                                      String token) {
        try {
            String Url;
            Url = KUrl+"/addwgtcltsys-api/GWgtcltsys?";
            // The query is built by plain concatenation: chartNo "A1" and type "T" give
            // _chartNo=A1 at the start and &_type=T at the end. No value is encoded, so each must
            // already be valid in a URL.
            Url = Url +"_chartNo="+chartNo;
            Url = Url +"&_bgnDate="+bgnDate;
            Url = Url +"&_endDate="+endDate;
            Url = Url +"&_funcCode="+funcCode;
            Url = Url +"&_type="+type;
            URL url = new URL(Url);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // Must be set before getInputStream, which sends the request; the caller passes the
            // bare token because "Bearer " is added here.
            httpsURLConnection.setRequestProperty("Authorization","Bearer "+token);
            try {
                // An HTTP error status makes getInputStream throw, so such replies end in the
                // catch as null rather than as their body.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String str = null;
                // Lines are re-joined with "\n", so a non-empty result always ends with a newline.
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuilder.append(str + "\n");
                }
                bufferedReader.close();
                return stringBuilder.toString();
            } finally {
                httpsURLConnection.disconnect();
            }
        } catch (Exception e) {
            // Failure is logged and reported as null, not as the "nok" the SOAP method uses.
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
    }

    /**
     * 01.新增血壓資料
     *
     * @param json  JOSN格式字串
     * @param token
     * @throws IOException
     */
    public static String Input_BpData(String json,String token) throws IOException {
        // A new OkHttpClient for each call, so nothing is pooled across requests.
        OkHttpClient client = new OkHttpClient();
        String url = KUrl + "/addwgtcltsys-api/PWgtcltsys";
        RequestBody body=RequestBody.create(MediaType.parse("application/json"), json);
        Request request=new Request.Builder()
                .url(url)
                .header("Authorization","Bearer "+token)
                .post(body)
                .build();
        // The call runs here and its reply is handled before returning.
        final Call call = client.newCall(request);
        // onResponse is called directly with execute's result, so onFailure never runs and an
        // IOException from execute goes to the caller.
        new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body=response.body();
                // Read whatever the HTTP status, so an error reply is parsed like a success and
                // yields a value only if it also carries returnJsonStr.
                String result=body.string();
                JSONObject js = null;
                try {
                    js = new JSONObject(result);
                    // Only the returnJsonStr field is kept. If the body is not JSON or lacks that
                    // field, the JSONException is printed and null is returned.
                    ws_return =String.valueOf(js.getString("returnJsonStr"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ws_return = null;
                }

            }
        }.onResponse(call, call.execute());
        return ws_return;
    }

    /**
     * Host name only, with no scheme or path.
     */
    public static String WEB_SRV_URL() {
        return("api.hospital.example");
    }

}
