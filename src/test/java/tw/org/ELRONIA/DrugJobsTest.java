/*
 * Robolectric tests that drive the drug screens against the stub server. They cover looking up a
 * visit's prescriptions by ID and chart number, opening a drug's details from a refill list, and
 * checking vaccine stock. They also cover booking or cancelling a refill pickup after a QR code is
 * scanned. Each test opens a screen with Ui.start, follows each tap to the next activity with
 * Ui.next, and checks views, toasts, dialogs and, for bookings, the record read straight from
 * WS_PHARM. Offline cases turn the network off with Ui.offline and turn it back on in a finally
 * block.
 */
package tw.org.ELRONIA;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

import mytools.basic.FN;
import mytools.basic.WS_PHARM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prescriptions, a drug's details, vaccine stock, booking and cancelling a refill pickup. */
@RunWith(RobolectricTestRunner.class)
public class DrugJobsTest {
    private Application app;

    @Before
    public void zoneK() {
        app = RuntimeEnvironment.getApplication();
        // Every test runs in zone K; the preference is written before any activity starts and
        // reads it.
        FN.Set_SharePref(app, "edit", "ZONE_LOC", "K");
        // Granting the camera and calendar permissions up front means the scanner and the booking
        // flow find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
    }

    @Test
    public void prescriptionsOfAVisit() {
        Activity main = Ui.start(Sys_main.class, new Intent());
        Ui.click(main.findViewById(R.id.item_btn4));
        Activity hub = Ui.next();
        assertTrue(hub instanceof Drug_main);
        assertTrue(Ui.texts(hub.findViewById(R.id.tv_msg)).contains(hub.getString(R.string.drug_main_text6)));

        Ui.click(hub.findViewById(R.id.btn1));
        Activity p3 = Ui.next();
        shadowOf(p3).setCurrentFocus(p3.findViewById(R.id.ed_uid));   // the user taps the field (Robolectric keeps focus apart)
        ((EditText) p3.findViewById(R.id.ed_uid)).setText("A123456788");   // wrong check digit
        ((EditText) p3.findViewById(R.id.ed_chart)).setText("0001234");
        p3.findViewById(R.id.checkBox1).performClick();
        Ui.click(p3.findViewById(R.id.submit_btn));
        // The ID's last digit does not match its check digit, so submitting shows the
        // mbr_login_text6 toast instead of a result list.
        assertEquals(p3.getString(R.string.mbr_login_text6), ShadowToast.getTextOfLatestToast());
        ((EditText) p3.findViewById(R.id.ed_uid)).setText("A123456789");
        Ui.click(p3.findViewById(R.id.submit_btn));
        ListView visits = p3.findViewById(R.id.listView1);
        assertEquals(3, visits.getAdapter().getCount());
        // A successful lookup remembers the chart number in _ADMIN_CHART, and the fresh hub opened
        // at the end of this test reads it back.
        assertEquals("0001234", FN.Set_SharePref(p3, "read", "_ADMIN_CHART", ""));

        Ui.click(row(visits, 0).findViewById(R.id.layout1));   // the newest visit: R001
        Activity p4 = Ui.next();
        String drugs = rows(p4.findViewById(R.id.listView1));
        assertTrue(drugs, drugs.contains("Amlodipine 5mg") && drugs.contains("Atorvastatin 20mg") && drugs.contains("28 / TAB"));

        // the hub now lists the chronic prescription of the remembered chart (R001's refill window)
        Activity hub2 = Ui.start(Drug_main.class, new Intent());
        // The date is built like the app's own: the day eight days ahead is turned into the
        // seven-digit form by roc and then shortened by FN.ShortDateFormat.
        assertTrue(rows(hub2.findViewById(R.id.listView1)).contains(FN.ShortDateFormat(roc(LocalDate.now().plusDays(8)))));
    }

    @Test
    public void failedSearchDoesNotShowAsResult() {
        // The static zone field is set to K alongside the preference written before the test,
        // because this test opens Drug_page3 directly.
        FN.zone = "K";
        Activity p3 = Ui.start(Drug_page3.class, new Intent());
        shadowOf(p3).setCurrentFocus(p3.findViewById(R.id.ed_uid));
        ((EditText) p3.findViewById(R.id.ed_uid)).setText("A123456789");
        ((EditText) p3.findViewById(R.id.ed_chart)).setText("0001234");
        Ui.click(p3.findViewById(R.id.submit_btn));
        // Settles at most 100 times while the progress dialog FN.pb is still showing, so a slow
        // reply is awaited but a stuck one cannot hang the test.
        for (int i = 0; i < 100 && FN.pb.isShowing(); i++) Ui.settle();   // a cold first call can take longer
        assertEquals(3, ((ListView) p3.findViewById(R.id.listView1)).getAdapter().getCount());
        // The first search filled the list with three visits; the second search, made offline,
        // must clear it.
        Ui.offline(true);
        try {
            Ui.click(p3.findViewById(R.id.submit_btn));
            for (int i = 0; i < 100 && FN.pb.isShowing(); i++) Ui.settle();
        } finally {
            Ui.offline(false);
        }
        assertEquals("查詢失敗!請確認輸入資料是否正確~", ShadowToast.getTextOfLatestToast());
        // A null adapter means the three rows from the earlier search are gone rather than shown
        // as this search's result.
        assertEquals(null, ((ListView) p3.findViewById(R.id.listView1)).getAdapter());
    }

    @Test
    public void drugDetailsFromRefillList() {
        // The extras carry what the scanner would pass: the QR text, status "1", "0" for ORD_DAT,
        // and a pickup window from tomorrow to ten days ahead, both in roc form.
        Intent it = new Intent(app, Drug_receive.class).putExtra("PHARM_QRCODE", "xx=22334455&yy=C3D4").putExtra("ORD_STATUS", "1")
                .putExtra("ORD_DAT", "0").putExtra("ORD_DAT_S", roc(LocalDate.now().plusDays(1))).putExtra("ORD_DAT_E", roc(LocalDate.now().plusDays(10)));
        Activity rcv = Ui.start(Drug_receive.class, it);
        Ui.click(row(rcv.findViewById(R.id.listView1), 0).findViewById(R.id.layout1));
        Activity detail = Ui.next();
        assertTrue(detail instanceof Drug_detail);
        assertEquals("Metformin 500mg\nMET500\n", Ui.texts(detail.findViewById(R.id.tv1)) + Ui.texts(detail.findViewById(R.id.tv2)));
    }

    @Test
    public void refillListUnreachable() {
        FN.zone = "K";
        Intent it = new Intent(app, Drug_receive.class).putExtra("PHARM_QRCODE", "xx=22334455&yy=C3D4").putExtra("ORD_STATUS", "1")
                .putExtra("ORD_DAT", "0").putExtra("ORD_DAT_S", roc(LocalDate.now().plusDays(1))).putExtra("ORD_DAT_E", roc(LocalDate.now().plusDays(10)));
        Ui.offline(true);
        try {
            Ui.start(Drug_receive.class, it);
            for (int i = 0; i < 100 && FN.pb.isShowing(); i++) Ui.settle();
        } finally {
            Ui.offline(false);
        }
        // An unreachable server must leave a dialog whose text includes the "網路尚未正確連接" message.
        assertTrue(Ui.dialog() != null && Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路尚未正確連接"));
    }

    @Test
    public void vaccineStock() {
        Activity hub = Ui.start(Drug_main.class, new Intent());
        Ui.click(hub.findViewById(R.id.btn2));
        Activity p2 = Ui.next();
        String pub = rows(p2.findViewById(R.id.listView1));
        // The list opened first must hold the flu and COVID-19 entries, including the low-stock
        // line with eight doses left, and no Shingrix.
        assertTrue(pub, pub.contains("流感疫苗") && pub.contains("存量不足(剩8劑)") && pub.contains("COVID-19 Vaccine") && !pub.contains("Shingrix"));
        // The g1_2 choice switches the same list to the other group, where the shingles vaccine
        // appears and the flu vaccine does not.
        Ui.click(p2.findViewById(R.id.g1_2));
        String own = rows(p2.findViewById(R.id.listView1));
        assertTrue(own, own.contains("帶狀疱疹疫苗") && own.contains("缺貨中") && own.contains("存量足夠") && !own.contains("流感疫苗"));
    }

    @Test
    public void vaccineStockUnreachable() {
        FN.zone = "K";
        Ui.offline(true);
        try {
            Ui.start(Drug_page2.class, new Intent());
            for (int i = 0; i < 100 && FN.pb.isShowing(); i++) Ui.settle();
        } finally {
            Ui.offline(false);
        }
        assertTrue(Ui.dialog() != null && Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路尚未正確連接"));
    }

    @Test
    public void bookRefillPickup() throws Exception {
        Activity main = Ui.start(Sys_main.class, new Intent());
        // Clearing earlier starts means the peek inside scanner() sees the scanner's intent and
        // not the main screen's.
        shadowOf(app).clearNextStartedActivities();
        Ui.click(main.findViewById(R.id.item_btn5));
        CaptureActivity cap = scanner();
        // An unknown code shows the capture_err dialog; pressing its positive button dismisses it,
        // and the same scanner then reads the valid code.
        scan(cap, "xx=99999999&yy=ZZZZ");   // not a refill code: message, scanning goes on
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains(cap.getString(R.string.capture_err)));
        Ui.click(Ui.dialog().findViewById(android.R.id.button1));
        scan(cap, "xx=12345678&yy=A1B2");
        Activity rcv = Ui.next();
        assertTrue(rcv instanceof Drug_receive);
        assertTrue(Ui.texts(rcv.findViewById(R.id.Layout1)).contains("王小明"));
        // The scanned refill code lists three drugs.
        assertEquals(3, ((ListView) rcv.findViewById(R.id.listView1)).getAdapter().getCount());

        Ui.click(rcv.findViewById(R.id.btnPRV));
        // Tomorrow is booked unless it is a Sunday, in which case Monday is used; for example, a
        // Saturday run books Monday.
        LocalDate day = LocalDate.now().plusDays(1);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.plusDays(1);
        pickDay(Ui.dialog(), day);
        Ui.click(Ui.dialog().findViewById(R.id.btnSELDATE));
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("預約成功"));
        assertEquals(FN.ShortDateFormat(roc(day)), ((TextView) rcv.findViewById(R.id.tv_opd_dat)).getText().toString());
        assertEquals("取消預約", ((TextView) rcv.findViewById(R.id.btnPRV)).getText().toString());
        assertTrue(Ui.texts(rcv.findViewById(R.id.Layout3)).contains("一樓門診藥局慢箋領藥窗口"));
        // The booking is also checked on the server: the record for this code must carry the
        // chosen day in roc form as ORD_DAT.
        assertTrue(WS_PHARM.ws_chk_chroni("K", "CHK_CHRONI", FN.CCHAPIKey, "12345678", "A1B2").contains("\"ORD_DAT\":\"" + roc(day) + "\""));
    }

    @Test
    public void bookPreselectedDay() {
        FN.zone = "K";
        LocalDate day = LocalDate.now().plusDays(1);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.plusDays(1);
        Intent it = new Intent(app, Drug_receive.class).putExtra("PHARM_QRCODE", "xx=22334455&yy=C3D4").putExtra("ORD_STATUS", "1")
                .putExtra("ORD_DAT", "0").putExtra("ORD_DAT_S", roc(day)).putExtra("ORD_DAT_E", roc(LocalDate.now().plusDays(10)));
        Activity rcv = Ui.start(Drug_receive.class, it);
        // The first call to the server can be slow, so this waits, bounded as elsewhere, before
        // the booking button is tapped.
        for (int i = 0; i < 100 && FN.pb.isShowing(); i++) Ui.settle();   // a cold first call can take longer
        Ui.click(rcv.findViewById(R.id.btnPRV));
        Dialog dates = Ui.dialog();
        Ui.click(dates.findViewById(R.id.btnSELDATE));   // the shown day, unchanged
        // Settles until the date dialog is replaced, so the date field is read only after the
        // booking reply has been handled.
        for (int i = 0; i < 100 && Ui.dialog() == dates; i++) Ui.settle();
        assertEquals(FN.ShortDateFormat(roc(day)), ((TextView) rcv.findViewById(R.id.tv_opd_dat)).getText().toString());
        // Writes this code's record back with status "2" and empty dates, so the booking made here
        // does not stay in the stub server's state for later tests.
        WS_PHARM.ws_rev_chroni("K", "REV_CHRONI", FN.CCHAPIKey, "22334455", "C3D4", "2", "", "");
    }

    @Test
    public void cancelRefillPickup() throws Exception {
        LocalDate day = LocalDate.now().plusDays(2);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.plusDays(1);
        // Presets a booking on the server, status "1" with a date two days ahead (Sunday moved to
        // Monday), so the receive screen opens already booked.
        WS_PHARM.ws_rev_chroni("K", "REV_CHRONI", FN.CCHAPIKey, "22334455", "C3D4", "1", roc(day), "");
        Activity hub = Ui.start(Drug_main.class, new Intent());
        shadowOf(app).clearNextStartedActivities();
        Ui.click(hub.findViewById(R.id.btn4));
        scan(scanner(), "xx=22334455&yy=C3D4");
        Activity rcv = Ui.next();
        assertEquals(FN.ShortDateFormat(roc(day)), ((TextView) rcv.findViewById(R.id.tv_opd_dat)).getText().toString());

        Ui.click(rcv.findViewById(R.id.btnPRV));
        Ui.click(Ui.dialog().findViewById(android.R.id.button1));   // 確 定
        assertEquals("取消成功!", ((TextView) rcv.findViewById(R.id.tv_opd_dat)).getText().toString());
        assertEquals("預約領藥", ((TextView) rcv.findViewById(R.id.btnPRV)).getText().toString());
        // After the cancel, the server record for the code is back to status "1".
        assertTrue(WS_PHARM.ws_chk_chroni("K", "CHK_CHRONI", FN.CCHAPIKey, "22334455", "C3D4").contains("\"ORD_STATUS\":\"1\""));
        Ui.click(rcv.findViewById(R.id.btnPRV));   // bookable again: the date dialog, not the cancel one
        assertTrue(Ui.dialog().findViewById(R.id.btnSELDATE) != null);
    }

    /** The scan button of the refill dialog opens the scanner for refill codes. */
    private CaptureActivity scanner() {
        Ui.click(Ui.dialog().findViewById(R.id.btn_scan));
        Intent i = shadowOf(app).peekNextStartedActivity();
        // The scanner is opened in "MD" mode, the mode for refill codes.
        assertEquals("MD", i.getStringExtra("discern_typ"));
        return (CaptureActivity) Ui.next();
    }

    /** Shows the camera a preview frame (NV21, preview size) holding the QR code of text. */
    private static void scan(CaptureActivity act, String text) throws Exception {
        // The frame must match the camera's preview size, because the preview callback receives a
        // buffer of that size.
        Camera.Size s = act.camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height);
        // An NV21 frame is a full-size luminance plane followed by a half-size interleaved chroma
        // plane; a 640×480 preview, for example, needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        for (int y = 0; y < s.height; y++)
            for (int x = 0; x < s.width; x++) nv21[y * s.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        shadowOf(act.camera).invokePreviewCallback(nv21);
        Ui.settle();
    }

    /** Taps the day in the dialog's calendar (through the day's accessibility node, as a screen reader does). */
    private static void pickDay(Dialog dlg, LocalDate d) {
        View root = dlg.getWindow().getDecorView();
        // The dialog's views are measured and laid out by hand, at 1080 wide and at most 1920
        // high, so the calendar's month view has a size before its day nodes are asked for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // The wanted text is the day formatted as "dd MMMM yyyy" in the default locale and zone,
        // the form compared against each day node's content description.
        String want = android.text.format.DateFormat.format("dd MMMM yyyy", d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()).toString();
        assertTrue("no calendar day " + want, tapDay(root, d.getDayOfMonth(), want));
        Ui.settle();
    }

    /**
     * Walks the view tree depth first and, at each SimpleMonthView, asks its accessibility
     * provider for the node whose virtual id is the day of the month. It clicks that node only if
     * the node's description equals want, because every month page has a day with that number. It
     * returns true once a click is made, and false if no page shows that date.
     */
    private static boolean tapDay(View v, int day, String want) {
        AccessibilityNodeProvider p = v.getClass().getSimpleName().equals("SimpleMonthView") ? v.getAccessibilityNodeProvider() : null;
        if (p != null) {
            AccessibilityNodeInfo n = p.createAccessibilityNodeInfo(day);
            if (n != null && want.equals(String.valueOf(n.getContentDescription()))) return p.performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapDay(((ViewGroup) v).getChildAt(i), day, want)) return true;
        return false;
    }

    private static View row(ListView lv, int i) {
        // Builds a new row view from the adapter rather than taking a child of the list, so it
        // works even when the list has never been laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The texts of every row of a list. */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(Ui.texts(row(lv, i)));
        return sb.toString();
    }

    private static String roc(LocalDate d) {
        // Formats the year minus 1911 as three digits, then the month and the day as two digits
        // each; for example, 5 March 2024 gives 113, 03 and 05, which makes "1130305".
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }
}
