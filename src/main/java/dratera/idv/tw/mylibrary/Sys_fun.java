/*
 * Collects app helpers: key and URL lookups that pick Sys_info constants by code, an update check,
 * an ID check-digit validator and a URL probe. The update check and message lookup each call
 * Sys_info.get_sys_info with "GET_APP_INFO", decode the first JSON array element in JSONDecode,
 * and read the result back from static fields. Because of this shared state, a failed call returns
 * whatever an earlier call left behind.
 */
package dratera.idv.tw.mylibrary;

import android.net.ParseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sys_fun {
    /**
     * Written only by JSONDecode and shared across all instances; they start as null and 0 until a
     * decode succeeds.
     */
    static String Srv_msg;
    static int Srv_verCode2;
    static String ws_return;

    public String Get_TCAPIKey(String appCode)
    {
        String str = null;
        // Only these seven codes get the key; any other code yields null, and a null appCode
        // throws NullPointerException.
        if ((appCode.equals("APP01")) || (appCode.equals("APP02")) || (appCode.equals("APP04")) || (appCode.equals("APP08")) || (appCode.equals("APP10")) || (appCode.equals("APP15")) || (appCode.equals("APP13"))) {
            str = Sys_info.CCHAPIKey;
        }
        return str;
    }

    public String Get_APIURL(String APIURLTYPE)
    {
        // The comparisons are exact and case-sensitive; an unmatched type returns null.
        String str = null;
        if (APIURLTYPE.equals("SYS")) {
            str = Sys_info.SYS_URL;
        }
        if (APIURLTYPE.equals("PIC")) {
            str = Sys_info.PIC_URL;
        }
        if (APIURLTYPE.equals("LAB")) {
            str = Sys_info.LAB_URL;
        }
        if (APIURLTYPE.equals("PARKING")) {
            str = Sys_info.PARKING_URL;
        }

        return str;
    }

    public String Get_RGAPIURL(String srvNm, String APIURLTYPE)
    {
        String str = null;
        if (APIURLTYPE.equals("RG")) {
            str = Sys_info.WEB_RGSRV_URL(srvNm);
        }
        return str;
    }
    public boolean Get_APP_SYS_INFO(String appCode, int Local_verCode) {
        // True only when the server version is strictly greater. After a failed fetch, the
        // comparison uses the version from an earlier call, or 0 before any success.
        if (APP_SYS_INFO(appCode) > Local_verCode) {
            return true;
        }else{
            return false;
        }
    }
    public String Get_APP_SYS_MSG(String appCode) {
        return APP_SYS_MSG(appCode);
    }
    public String Get_EXCPTMSG(String code) {
        return Sys_info.ExcptMsg(code);
    }


    private static int APP_SYS_INFO(String appCode)  {
        // Each call fetches again; APP_SYS_MSG does not reuse this reply.
        ws_return = Sys_info.get_sys_info(Sys_info.CCHAPIKey, "GET_APP_INFO", appCode);
        try {
            JSONArray replyArray = new JSONArray(ws_return);
            if (replyArray.length() == 0 || replyArray.equals("nok")) {
                // JSON 无有效资料
            }else {
                JSONDecode(ws_return);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // any other failure is swallowed as well
            return Srv_verCode2;
        }
    }

    private static String APP_SYS_MSG(String appCode)  {
        ws_return = Sys_info.get_sys_info(Sys_info.CCHAPIKey, "GET_APP_INFO", appCode);
        try {
            JSONArray replyArray = new JSONArray(ws_return);
            if (replyArray.length() == 0 || replyArray.equals("nok")) {
                // JSON 无有效资料
            }else {
                JSONDecode(ws_return);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // any other failure is swallowed as well
            return Srv_msg;
        }
    }

    private static void JSONDecode(String reply) throws JSONException, ParseException {
        JSONObject appInfo = new JSONArray(reply).getJSONObject(0);
        // A non-numeric versionCode throws before Srv_msg is set, leaving the message from the
        // previous decode.
        Srv_verCode2 = Integer.valueOf(appInfo.getString("versionCode").trim()).intValue();
        Srv_msg = appInfo.getString("sys_msg").trim();
    }
    // Validates a national ID number or a resident certificate number by its check digit
    public boolean CheckIdno(String id)
    {
        boolean result = false;
        if ((id != null) && (!"".equals(id)))
        {
            char[] cArray = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
            int[] intCountry1 = new int[]{1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30};
            int[] intCountry2 = new int[]{1, 10, 9, 8, 7, 6, 5, 4, 9, 3, 2, 2, 11, 10, 8, 9, 8, 7, 6, 5, 4, 3, 11, 3, 12, 10};
            int[] intImmigrated = new int[]{0, 8, 6, 4, 2, 0, 8, 6, 2, 4, 2, 0, 8, 6, 0, 4, 2, 0, 8, 6, 4, 2, 6, 0, 8, 4};
            id = id.toUpperCase();
            char[] iD = id.toCharArray();
            int checksum = 0;

            String pattern1 = "[A-Z]{1}[1-2]{1}[0-9]{8}";
            if (id.matches(pattern1)) // pattern match
            {
                // binarySearch over the sorted A-Z array gives the letter's 0-25 index into the
                // table; digits 1 to 8 are then weighted 8 down to 1.
                checksum = intCountry1[Arrays.binarySearch(cArray, iD[0])];
                for (int i = 1, j = 8; i < 9; i++, j--)
                {
                    checksum += Character.digit(iD[i], 10) * j;
                }
                // The check digit lifts the sum to a multiple of 10: a sum of 127 gives (10 - 7) %
                // 10 = 3, and 130 gives 0 rather than 10.
                checksum = (10 - (checksum % 10)) % 10;
                if (checksum == Character.digit(iD[9], 10))
                {
                    return true;
                }
            }
            // Here the second character must be A to D, so an ID matching the first pattern never
            // matches this one; a failed first check ends with false.
            String pattern2 = "[A-Z]{1}[A-D]{1}[0-9]{8}";
            if (id.matches(pattern2))
            {
                checksum = intCountry2[Arrays.binarySearch(cArray, iD[0])];
                // Both letters add table values, so only digits 2 to 8 are weighted, 7 down to 1,
                // before the same check-digit rule.
                checksum += intImmigrated[Arrays.binarySearch(cArray, iD[1])];
                for (int i = 2, j = 7; i < 9; i++, j--)
                {
                    checksum += Character.digit(iD[i], 10) * j;
                }
                checksum = (10 - (checksum % 10)) % 10;
                if (checksum == Character.digit(iD[9], 10)) result = true;
            }
        }
        return result;
    }

    /*
       * Checks a URL:
       * 200 returns "true"
       * 403, 404, 500, 504 return the status code
       * other codes return the host address
       * "999" on error
    */
    public static String dp_url(String ruls){
        String rt = "999";
        try {
            URL u = new URL(ruls);
            HttpURLConnection url = (HttpURLConnection) u.openConnection();
            url.setRequestProperty("User-agent", "IE/8.0");
            url.setReadTimeout(50000);
            url.connect();
            // getByName resolves the host, so an unknown host throws an IOException and the result
            // stays "999".
            String IP = "url:" + Inet4Address.getByName(u.getHost());
            int statusCode = url.getResponseCode();
            System.out.println(statusCode);
            if(statusCode == 200){
                rt = "true";
            }else if(statusCode == 500){
                rt = "500";
            }else if(statusCode == 504){
                rt = "504";
            }else if(statusCode == 403){
                rt = "403";
            }else if(statusCode == 404){
                rt = "404";
            }else{
                // For other codes, the result is "url:" followed by the InetAddress string form,
                // host name and address.
                rt = IP;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rt;
    };

}
