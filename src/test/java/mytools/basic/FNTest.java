/*
 * Robolectric unit tests for the static helpers in FN and for ProgressDialogUtil. They cover the
 * ID check-digit test, the parallel zone tables and their lookups, the mapping from hour to
 * session, date formatting in the ROC calendar, the read, edit and delete modes of the
 * shared-preference wrapper, and the API key looked up for the app code. The preference test
 * writes to the Robolectric application's preferences, and later reads in the same test depend on
 * those writes.
 */
package mytools.basic;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FNTest {

    @Test
    public void idCheckDigit() {
        // A correct ID passes, and the same ID with only its last digit changed fails. A
        // lower-case first letter is accepted as well.
        assertTrue(FN.Check_idno("A123456789"));
        assertFalse(FN.Check_idno("A123456788"));
        assertTrue(FN.Check_idno("a123456789"));
    }

    @Test
    public void zoneTables() {
        // accloc gives eight zone codes in a fixed order, and each code's index in that order is
        // its zone point.
        String[] codes = FN.accloc();
        assertArrayEquals(new String[]{"K", "L", "U", "D", "B", "N", "T", "H"}, codes);
        // LOC() runs parallel to accloc(), so index i of one belongs to index i of the other.
        assertEquals(FN.LOC().length, codes.length);
        for (int i = 0; i < codes.length; i++) {
            assertEquals(i, FN.Get_Zone_Point(codes[i]));
            assertEquals(FN.LOC()[i], FN.Get_Zone_Nam(codes[i]));
            // WEB_SRV_URL gives a bare host name with no slash, so it carries no scheme and no
            // path.
            assertTrue(FN.WEB_SRV_URL(codes[i]).endsWith(".hospital.example"));
            assertFalse(FN.WEB_SRV_URL(codes[i]).contains("/"));
        }
        // A code outside the table gives null, not a default host.
        assertNull(FN.WEB_SRV_URL("X"));
    }

    @Test
    public void sessionFromHour() {
        // These pin the boundaries: hour 12 is still session 1, hours 13 to 17 are session 2, and
        // hour 18 starts session 3.
        assertEquals(Integer.valueOf(1), FN.Get_Time_Shift(12));
        assertEquals(Integer.valueOf(2), FN.Get_Time_Shift(13));
        assertEquals(Integer.valueOf(2), FN.Get_Time_Shift(17));
        assertEquals(Integer.valueOf(3), FN.Get_Time_Shift(18));
        assertEquals("上午", FN.Get_Shift(1));
    }

    @Test
    public void rocDates() {
        // The month argument is zero-based and the year is shown as year minus 1911, so 2024 with
        // month 4 gives 113/05.
        assertEquals("113/05/25", FN.setDateFormat(2024, 4, 25));
        // Month -1 rolls back to December of the year before: 2025 becomes 2024, which shows as
        // 113/12.
        assertEquals("113/12/31", FN.setDateFormat(2025, -1, 31));
        // setDateFormat2 gives the Gregorian digits, so 20240525 minus 19110000 gives the compact
        // ROC form 1130525. Integer.decode works here only because the string has no leading zero.
        assertEquals(1130525, Integer.decode(FN.setDateFormat2(2024, 4, 25)) - 19110000);
        // ShortDateFormat adds slashes to the seven-digit form and ShortDateFormat2 takes them out
        // again, so the two are a round trip.
        assertEquals("113/05/25", FN.ShortDateFormat("1130525"));
        assertEquals("1130525", FN.ShortDateFormat2(FN.ShortDateFormat("1130525")));
    }

    @Test
    public void progressDialogOfTheScreenShowingIt() {
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ProgressDialogUtil.showProgressDialog(first.get(), "");
        // The first screen is destroyed while its progress dialog is still showing. The next call
        // must then build its dialog on the live activity.
        first.pause().stop().destroy();   // closed with its dialog still up
        AppCompatActivity next = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProgressDialogUtil.showProgressDialog(next, "");
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        while (!(shownOn instanceof Activity)) shownOn = ((ContextWrapper) shownOn).getBaseContext();
        assertSame(next, shownOn);
    }

    @Test
    public void sharePrefReadEdit() {
        Context ctx = RuntimeEnvironment.getApplication();
        String empty = "";
        // When the key is absent, "read" hands back the default it was given, as the very same
        // instance.
        assertSame(empty, FN.Set_SharePref(ctx, "read", "_ADMIN_IDNO", empty));
        assertEquals("A123456789", FN.Set_SharePref(ctx, "edit", "_ADMIN_IDNO", "A123456789"));
        assertEquals("A123456789", FN.Set_SharePref(ctx, "read", "_ADMIN_IDNO", ""));
        // "del" removes the key and returns "". The identity check on the next line then shows
        // that the later read falls back to the passed-in literal.
        assertEquals("", FN.Set_SharePref(ctx, "del", "_ADMIN_IDNO", ""));
        assertTrue(FN.Set_SharePref(ctx, "read", "_ADMIN_IDNO", "") == "");
        FN.Set_SharePref(ctx, "edit", "ZONE_LOC", "U");
        // An edit of "ZONE_LOC" can be read back from the preferences file named by FN.ZONE_LOC,
        // using that same constant as the key.
        assertEquals("U", ctx.getSharedPreferences(FN.ZONE_LOC, 0).getString(FN.ZONE_LOC, ""));
    }

    @Test
    public void apiKeyForAppCode() {
        assertNotNull(FN.CCHAPIKey);
        // The helper object maps the app's own code to CCHAPIKey. An app code it does not know
        // gives null.
        assertEquals(FN.CCHAPIKey, FN.htz_obj.Get_TCAPIKey(FN.APP_COD));
        assertNull(FN.htz_obj.Get_TCAPIKey("APP03"));
    }
}
