/*
 * Robolectric tests that call the app's own WS_RG, WS and FN network helpers against the stub
 * server. One test fetches a department list over SOAP. Another fetches the education sheets of a
 * stay over REST and checks the reply for a stay with no sheets. The OkHttp token helpers are
 * checked both for issuing and for verifying tokens.
 */
package mytools.basic;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own service helpers reach the stand-in services (hosts, TLS, SOAP, REST, OkHttp). */
@RunWith(RobolectricTestRunner.class)
public class StandInTest {
    @Test
    public void soapDepartmentsOfAZoneGroup() throws Exception {
        // The department list for zone K comes back as a JSON array string, and its first row is
        // checked field by field.
        JSONArray a = new JSONArray(WS_RG.ws_get_dpt("K", "GET_DPT", FN.CCHAPIKey, "1"));
        assertEquals("0100", a.getJSONObject(0).get("dpt").toString());
        assertEquals("一般內科", a.getJSONObject(0).get("nam_c").toString());
    }

    @Test
    public void restEducationSheetsOfAStay() throws Exception {
        JSONArray a = new JSONArray(WS.api_get_hedrm("K", "I2401001"));
        assertEquals("心導管檢查術後照護", a.getJSONObject(0).get("showChtNam").toString().trim());
        // A stay with no sheets gives the three characters "[" "]" and a newline, not an empty
        // string.
        assertEquals(3, WS.api_get_hedrm("K", "NO_STAY").length());   // "[]\n": the caller's no-data reply
    }

    @Test
    public void okHttpTokenHelpersAnswerTheirOwnCall() throws Exception {
        // Two tokens are requested with different APP_COD values, so a reply meant for one call
        // cannot pass for the other.
        String a = WS.Get_AccessToken("{\"APP_COD\":\"A\"}"), b = WS.Get_AccessToken("{\"APP_COD\":\"B\"}");
        assertTrue(tokenClaims(b).contains("\"APP_COD\":\"B\""));
        assertEquals("true", WS.Chk_AccessToken("{}", b));
        // Appending one character breaks the token, so the check answers "false".
        assertEquals("false", WS.Chk_AccessToken("{}", a + "x"));
    }

    private static String tokenClaims(String token) {
        // Takes the middle dot-separated segment of the token and decodes it as URL-safe Base64
        // into UTF-8 JSON text.
        return new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
    }

    @Test
    public void okHttpTokenIsIssuedThenVerified() throws Exception {
        String token = "";
        // Up to 50 tries with a 100 ms pause, about 5 s in all. The loop stops at the first
        // non-empty token.
        for (int i = 0; i < 50 && token.isEmpty(); i++) {   // a failed call gives ""
            token = FN.Get_K8s_Token();
            Thread.sleep(100);
        }
        String ok = "";
        // The same kind of retry is used here, and it ends as soon as the check returns "true".
        for (int i = 0; i < 50 && !ok.equals("true"); i++) {
            ok = FN.Chk_Token(token);
            Thread.sleep(100);
        }
        assertEquals("true", ok);
    }
}
