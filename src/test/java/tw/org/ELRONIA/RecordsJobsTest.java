/*
 * Robolectric tests that walk the member's record screens as a user would: signing in to lab
 * results, uploading and listing blood pressure and sugar, and opening stays, education sheets,
 * treatment plans, consent forms, exam bookings, allergies and questionnaires from the records
 * hub. Every test begins at home(), which writes zone and member into preferences before launching
 * Sys_main, then taps through screens with Ui.click and Ui.next and reads lists through their
 * adapters. Results are checked against a local stub service, over HTTPS or in its TSV files under
 * stubs/server/state. Failure cases take that service down with Ui.offline(true) inside
 * try/finally, so later tests find it up again.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import mytools.basic.FN;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lab results, blood pressure and sugar, and the medical records of member A123456789. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    /** The main screen of zone K with member A123456789 signed in, as the login dialog leaves it. */
    private static Activity home() {
        // The application context is used because the preferences must be written before any
        // Activity exists.
        Context c = RuntimeEnvironment.getApplication();
        // These writes come before Ui.start so the main screen is built with a zone and a
        // signed-in member already stored; each returned value also lands in FN's matching static
        // field.
        FN.zone = FN.Set_SharePref(c, "edit", "ZONE_LOC", "K");
        FN._adm_idno = FN.Set_SharePref(c, "edit", "_ADMIN_IDNO", "A123456789");
        FN._adm_remark = FN.Set_SharePref(c, "edit", "_ADMIN_REMARK", "A");
        // Ui.start runs setup() and then settles the main looper, so loads posted while the screen
        // is created have landed before the test reads it.
        return Ui.start(Sys_main.class, new Intent());
    }

    private static Activity open(Activity from, int button) {
        // Ui.click also settles, so the app has asked for its next screen by the time Ui.next
        // reads the started intent.
        Ui.click(from.findViewById(button));
        // Ui.next returns null if the tap started nothing, so a chained open(open(...)) then fails
        // with a NullPointerException instead of reading the wrong screen.
        return Ui.next();
    }

    /** The records hub's button to one of its screens. */
    private static Activity records(int button) {
        // Each call builds a fresh home screen and hub, so screens from earlier calls in the same
        // test are not reused; only FN's static state carries over.
        return open(open(home(), R.id.tb3_item_btn3), button);
    }

    /** Row n of a list as its adapter draws it (rows below the screen's edge included). */
    private static View row(Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        // Passing a null convertView makes the adapter inflate and bind a new row, so rows the
        // ListView never laid out can still be read.
        return lv.getAdapter().getView(n, null, lv);
    }

    private static View row(Activity a, int n) {
        // Most of these screens keep their main list under listView1.
        return row(a, R.id.listView1, n);
    }

    private static String list(Activity a, int id) {
        StringBuilder sb = new StringBuilder();
        // Each row adds its visible non-empty texts, one per line. A lab row thus gives
        // "空腹血糖\nGLU-AC\n偏高\n", which is the fragment matched further down.
        for (int i = 0; i < ((ListView) a.findViewById(id)).getCount(); i++) sb.append(Ui.texts(row(a, id, i)));
        return sb.toString();
    }

    /**
     * Throws ClassCastException if id names a view that is not an EditText.
     */
    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the positive button of the dialog on top, checking its text first. */
    private static void confirm(String text) {
        // Takes the most recently created dialog; a dialog that an earlier confirm has already
        // closed could still be returned here.
        AlertDialog d = (AlertDialog) Ui.dialog();
        assertTrue(Ui.texts(d.getWindow().getDecorView()).contains(text));
        // The positive button runs the app's handler and Ui.click settles afterwards, so a dialog
        // the handler opens is on top for the next confirm, as in the two-step uploads.
        Ui.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** What the stand-in serves at url, checking its content type. */
    private static String fetch(String url, String type) throws Exception {
        // A real HTTPS request is made to the URL the app built, so the check covers the link and
        // not just the intent.
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        // A prefix check lets a type with parameters, such as "text/html; charset=utf-8", pass for
        // "text/html".
        assertTrue(c.getContentType(), c.getContentType().startsWith(type));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** The PDF viewer was asked to show a document the stand-in serves, whose URL names key. */
    private static void pdfOpened(String key) throws Exception {
        // Reading the next started intent consumes it, so a later Ui.next will not open the viewer
        // intent.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", it.getType());
        assertTrue(it.getDataString(), it.getDataString().contains(key));
        // Every PDF body begins with the bytes "%PDF-", so this proves the served file is a PDF
        // and not an error page.
        assertTrue(fetch(it.getDataString(), "application/pdf").startsWith("%PDF-"));
    }

    /** The questionnaire page Pt_qnr's WebView was told to load. */
    private static String questionnaire(Activity qnr) throws Exception {
        // Reads the private field by reflection; getDeclaredField throws NoSuchFieldException if
        // the field is renamed.
        Field f = Pt_qnr.class.getDeclaredField("webView");
        f.setAccessible(true);
        // The WebView shadow records the last URL passed to loadUrl, which is the questionnaire
        // address.
        return shadowOf((WebView) f.get(qnr)).getLastLoadedUrl();
    }

    private static String stored(String table) throws Exception {
        // Rows are tab-separated, so assertions match fragments joined with "\t".
        return new String(Files.readAllBytes(Paths.get("stubs/server/state/" + table + ".tsv")), UTF_8);
    }

    @Test
    public void labResultsOfAVisit() {
        Activity login = open(home(), R.id.tb3_item_btn1);
        // The ID field arrives filled with the signed-in member's ID from preferences.
        assertEquals("A123456789", ((TextView) login.findViewById(R.id.ed_uid)).getText().toString());
        set(login, R.id.ed_chart, "");
        Ui.click(login.findViewById(R.id.submit_btn));
        // An empty chart number is rejected on the device, with a toast and no sign-in attempt.
        assertEquals(login.getString(R.string.mbr_login_text2), ShadowToast.getTextOfLatestToast());
        set(login, R.id.ed_chart, "0001234");
        set(login, R.id.ed_bday, "0650316");   // not the member's birthday
        Ui.click(login.findViewById(R.id.submit_btn));
        // A wrong birthday reaches the service and comes back as a sign-in failure toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登入失敗!"));
        set(login, R.id.ed_bday, "0650315");
        Ui.click(login.findViewById(R.id.submit_btn));

        Activity lab = Ui.next();
        assertTrue(lab instanceof Lab_page1);
        String shown = list(lab, R.id.listView1);
        assertTrue(shown, shown.contains("空腹血糖\nGLU-AC\n偏高"));
        assertTrue(shown.contains("總膽固醇"));
        // Tapping a row opens a dialog with that item's reference range.
        Ui.click(row(lab, 0).findViewById(R.id.layout1));
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("參考值: "));
    }

    @Test
    public void labPageCallsRowsAndFailedReport() {   // calls off the UI thread, a recycled row, a failed report
        Activity login = open(home(), R.id.tb3_item_btn1);
        set(login, R.id.ed_chart, "0001234");
        set(login, R.id.ed_bday, "0650315");
        Ui.click(login.findViewById(R.id.submit_btn));
        // The original selector is kept so it can be put back and every connection still gets the
        // usual proxy choice.
        java.net.ProxySelector sel = java.net.ProxySelector.getDefault();
        // A one-element array lets the anonymous class record a result that the test reads
        // afterwards.
        boolean[] onMain = {false};   // consulted by every connection, on the thread that opens it
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI u) {
                // The result is OR-ed, so a single connection from the main thread marks the whole
                // run.
                onMain[0] |= android.os.Looper.getMainLooper().isCurrentThread();
                return sel.select(u);
            }

            @Override
            public void connectFailed(java.net.URI u, java.net.SocketAddress a, java.io.IOException e) {
            }
        });
        Activity lab;
        try {
            lab = Ui.next();
        } finally {
            // Restored in finally, so a failing Ui.next cannot leave this selector in place for
            // later tests.
            java.net.ProxySelector.setDefault(sel);
        }
        // Ui.next covered both creation and settling, so every call made while the screen loaded
        // was checked.
        assertFalse("a service call ran on the UI thread", onMain[0]);

        // Waits for the first visit's rows before switching, so the later selection does not race
        // that load.
        rec1Until(() -> list(lab, R.id.listView1).contains("GLU-AC"));
        android.widget.Spinner visits = lab.findViewById(R.id.spinner1);
        // Ui.settle lets the new visit's query finish before the second spinner is changed.
        visits.setSelection(1);   // a health check: its sign-in dates show
        Ui.settle();
        ((android.widget.Spinner) lab.findViewById(R.id.spinner2)).setSelection(1);   // HGB, and U-PRO whose range is empty
        rec1Until(() -> list(lab, R.id.listView1).contains("U-PRO"));
        ListView lv = lab.findViewById(R.id.listView1);
        View v = row(lab, 0);
        assertTrue(list(lab, R.id.listView1), Ui.texts(v).contains("HGB"));
        // v is passed back as convertView, so the adapter rebinds the same view object from HGB to
        // U-PRO.
        lv.getAdapter().getView(1, v, lv);
        assertTrue(Ui.texts(v).contains("U-PRO"));
        android.app.Dialog shown = Ui.dialog();
        Ui.click(v.findViewById(R.id.layout1));
        // A click listener left over from HGB would open its range dialog; since U-PRO's range is
        // empty, the latest dialog must stay the same object.
        org.junit.Assert.assertSame(shown, Ui.dialog());   // no dialog of HGB's range

        Ui.offline(true);
        try {
            // Choosing another visit while offline makes the lab query fail on its first load.
            visits.setSelection(2);
            Ui.settle();
            rec1NetworkError();
        } finally {
            Ui.offline(false);
        }
    }

    /** Settles until done, as the stand-in may answer slowly on a busy machine. */
    private static void rec1Until(java.util.function.BooleanSupplier done) {
        // Up to 25 settles of about 1.2 seconds each, so roughly 30 seconds at most; it never
        // fails on its own and leaves that to the caller's assertion.
        for (int i = 0; i < 25 && !done.getAsBoolean(); i++) Ui.settle();
    }

    /** The app's own dialog of a failed connection is on top. */
    private static void rec1NetworkError() {
        android.app.Dialog d = Ui.dialog();
        // The null check comes first, so a missing dialog fails the assertion instead of throwing.
        assertTrue(d != null && d.isShowing() && Ui.texts(d.getWindow().getDecorView()).contains("網路尚未正確連接"));
    }

    @Test
    public void bloodPressureUpload() throws Exception {
        Activity bp = open(home(), R.id.tb3_item_btn2);
        Ui.click(bp.findViewById(R.id.g2));
        set(bp, R.id.ed_1, "");
        Ui.click(bp.findViewById(R.id.btn1));
        // An empty systolic field is caught before any dialog appears.
        assertEquals("請輸入收縮壓", ShadowToast.getTextOfLatestToast());
        set(bp, R.id.ed_1, "141");
        set(bp, R.id.ed_2, "91");
        set(bp, R.id.ed_3, "77");
        Ui.click(bp.findViewById(R.id.btn1));
        confirm("請確認上傳血壓數值!");
        // The first confirm's handler uploads and opens this success dialog; its positive button
        // then starts a new Bp_main.
        confirm("您的血壓數值已上傳成功!");
        assertTrue(Ui.next() instanceof Bp_main);
        // ed_opddate is read from the original screen, which still holds the measured date.
        String date = ((TextView) bp.findViewById(R.id.ed_opddate)).getText().toString();
        // A space follows the date in the stored row, so a time is saved after it.
        assertTrue(stored("bp").contains("A123456789\tBP\t" + date + " "));
        // The table order differs from the field order: ed_3 (77) comes first, then ed_1 (141) and
        // ed_2 (91).
        assertTrue(stored("bp").contains("\t77\t141\t91\t"));
    }

    @Test
    public void bloodSugarUpload() throws Exception {
        Activity bp = open(home(), R.id.tb3_item_btn2);
        Ui.click(bp.findViewById(R.id.g3));
        set(bp, R.id.ed_blood_sugar, "187");
        Ui.click(bp.findViewById(R.id.btn2));
        // Without a chosen measuring period the upload is refused with a toast.
        assertEquals("請選擇量測時段", ShadowToast.getTextOfLatestToast());
        Ui.click(bp.findViewById(R.id.g4_2));
        Ui.click(bp.findViewById(R.id.btn2));
        confirm("請確認上傳血糖數值!");
        confirm("您的血糖數值已上傳成功!");
        assertTrue(Ui.next() instanceof Bp_main);
        String date = ((TextView) bp.findViewById(R.id.ed_opddate2)).getText().toString();
        assertEquals(FN.Get_NowDate(), date.replace("/", ""));   // today, not a month back
        assertTrue(stored("bp").contains("A123456789\tBS\t" + date + " "));
        // The row ends with the value and the code stored for the g4_2 period, "A".
        assertTrue(stored("bp").contains("\t187\tA\n"));
    }

    @Test
    public void bloodPressureAndSugarHistory() {
        Activity bp = open(home(), R.id.tb3_item_btn2);
        Ui.click(bp.findViewById(R.id.g5_1));
        String rows = list(bp, R.id.listView1);
        // (?s) lets .* span lines, and [^\n]+ matches the date line whatever it reads.
        assertTrue(rows, rows.matches("(?s).*異 常\n[^\n]+\n血壓：128 / 82 mmHg\n脈博：72 bpm\n.*"));
        assertTrue(rows.matches("(?s).*正 常\n[^\n]+\n血壓：118 / 76 mmHg\n脈博：68 bpm\n.*"));
        Ui.click(bp.findViewById(R.id.g5_2));
        rows = list(bp, R.id.listView2);
        assertTrue(rows, rows.contains("血糖：112\n空腹"));
        assertTrue(rows, rows.matches("(?s).*異常\n[^\n]+\n血糖：165\n飯後\n.*"));
    }

    @Test
    public void bloodPressurePickerAndFailedHistory() {   // the picker's month, a failed history query
        Activity bp = open(home(), R.id.tb3_item_btn2);
        // A raw ACTION_DOWN at (0, 0) drives the date field, rather than performClick.
        bp.findViewById(R.id.ed_opddate).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) Ui.dialog();
        // Calendar.MONTH and DatePicker.getMonth are both zero-based, so they compare directly.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH), picker.getDatePicker().getMonth());
        // Dismissed so the error check below finds the app's dialog and not the picker.
        picker.dismiss();
        Ui.offline(true);
        try {
            Ui.click(bp.findViewById(R.id.g5_1));
            rec1NetworkError();
            // Dismissed so the second check cannot pass on the first query's dialog; with no new
            // dialog, the dismissed one is still the latest and fails isShowing.
            Ui.dialog().dismiss();
            Ui.click(bp.findViewById(R.id.g5_2));
            rec1NetworkError();
        } finally {
            Ui.offline(false);
        }
    }

    @Test
    public void recordsHubListsVisitsAndOpensTheirQuestionnaire() throws Exception {
        Activity hub = open(home(), R.id.tb3_item_btn3);
        assertTrue(hub instanceof Pt_main);
        String visits = list(hub, R.id.listView1);
        // Each visit row shows its department with its doctor on the next line.
        assertTrue(visits, visits.contains("心臟內科\n王大明 醫師"));
        Ui.click(row(hub, 0).findViewById(R.id.layout1));
        Activity qnr = Ui.next();
        assertTrue(qnr instanceof Pt_qnr);
        // The questionnaire URL loaded into the WebView is fetched and must serve that visit's
        // page.
        assertTrue(fetch(questionnaire(qnr), "text/html").contains("您對掛號流程滿意嗎?"));
    }

    @Test
    public void hospitalStaysAndDischargeNote() throws Exception {
        Activity ipb = records(R.id.btn1);
        String stays = list(ipb, R.id.listView1);
        // Row 0 is a stay still in progress, shown in place of a discharge date.
        assertTrue(stays, stays.contains("心臟內科\n王大明 醫師\n出院日期：住院中"));
        // LocalDate prints as yyyy-MM-dd, so the discharge 84 days ago must appear in that form.
        assertTrue(stays.contains("陳志強 醫師\n出院日期：" + java.time.LocalDate.now().minusDays(84)));
        // An ongoing stay has no discharge note, so its btn3 stays hidden and only row 1 can open
        // one.
        assertEquals(View.INVISIBLE, row(ipb, 0).findViewById(R.id.btn3).getVisibility());
        Ui.click(row(ipb, 1).findViewById(R.id.btn3));
        confirm("開啟出住院患者出院囑咐單");
        pdfOpened("I2312005");
    }

    /** The error dialog shows on a failed first load (the stand-in down). */
    private static void rec2LoadFails(int hubButton) {
        Activity hub = open(home(), R.id.tb3_item_btn3);
        Ui.offline(true);
        try {
            // The hub itself loaded while the service was up; only the chosen screen's first load
            // fails.
            open(hub, hubButton);
            assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路尚未正確連接"));
        } finally {
            Ui.offline(false);
        }
    }

    /** Taps a document, first with the stand-in down, then with no PDF viewer: a toast each time. */
    private static void rec2PdfFails(View tap, String text) {
        Ui.offline(true);
        try {
            Ui.click(tap);
            confirm(text);
            assertEquals("網路中斷，請再試一次", ShadowToast.getTextOfLatestToast());
            // After a failed download no viewer intent may be started.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            Ui.offline(false);
        }
        // checkActivities(true) makes startActivity throw for an intent no installed activity
        // resolves, so the PDF intent now finds no viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Ui.click(tap);
        confirm(text);
        assertEquals("找不到可開啟PDF檔的程式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hospitalStaysWhenTheServiceFailsOrNoViewer() {
        rec2LoadFails(R.id.btn1);
        Activity ipb = records(R.id.btn1);
        // Row 1 is used because only the discharged stay shows the discharge-note button.
        rec2PdfFails(row(ipb, 1).findViewById(R.id.btn3), "開啟出住院患者出院囑咐單");
    }

    @Test
    public void educationSheetOfAStay() throws Exception {
        // btn1 of the ongoing stay opens that stay's education sheets.
        Ui.click(row(records(R.id.btn1), 0).findViewById(R.id.btn1));
        Activity hedrm = Ui.next();
        assertTrue(hedrm instanceof Pt_hedrm);
        String sheets = list(hedrm, R.id.listView1);
        assertTrue(sheets, sheets.contains("低鹽飲食衛教"));
        Ui.click(row(hedrm, 0).findViewById(R.id.textView1));
        // The dialog names the sheet of row 0, whose text differs from the list text checked
        // above.
        confirm("心導管檢查術後照護");
        pdfOpened("EDU0101");
    }

    @Test
    public void educationSheetsWhenTheServiceFailsOrNoViewer() {
        Activity ipb = records(R.id.btn1);
        Ui.offline(true);
        try {
            Ui.click(row(ipb, 0).findViewById(R.id.btn1));
            // The screen still opens offline and then shows the app's connection error.
            assertTrue(Ui.next() instanceof Pt_hedrm);
            assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路尚未正確連接"));
        } finally {
            Ui.offline(false);
        }
        // Reopened online, so the sheet list is loaded before rec2PdfFails taps row 0.
        Ui.click(row(ipb, 0).findViewById(R.id.btn1));
        Activity hedrm = Ui.next();
        rec2PdfFails(row(hedrm, 0).findViewById(R.id.textView1), "心導管檢查術後照護");
    }

    @Test
    public void stayQuestionnaireIsAnswered() throws Exception {
        Activity ipb = records(R.id.btn1);
        Ui.click(row(ipb, 0).findViewById(R.id.btn2));
        confirm("開啟住院經驗調查問卷");
        Activity qnr = Ui.next();
        String url = questionnaire(qnr);
        assertTrue(fetch(url, "text/html").contains("您對護理人員的服務態度滿意嗎?"));
        // the page's form, sent as the WebView would
        assertTrue(fetch(url + "&save=1&q1=" + URLEncoder.encode("滿意", "UTF-8"), "text/html").contains("問卷已送出"));
        // The stored answer row holds the stay number, the stay type, the question number and the
        // answer.
        assertTrue(stored("qnr_ans").contains("I2401001\tipd\t1\t滿意\t"));
    }

    @Test
    public void questionnaireTimerEndsWithTheScreen() throws Exception {
        Ui.click(row(open(home(), R.id.tb3_item_btn3), 0).findViewById(R.id.layout1));
        // The intent is taken directly, so Ui.next does not start Pt_qnr; the controller below
        // drives its lifecycle instead.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<Pt_qnr> qnr = org.robolectric.Robolectric.buildActivity(Pt_qnr.class, it).setup();
        Ui.settle();
        Field f = Pt_qnr.class.getDeclaredField("timer");
        f.setAccessible(true);
        // Reads the private timer before the screen is torn down.
        java.util.Timer timer = (java.util.Timer) f.get(qnr.get());
        qnr.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
        // that destroying the screen cancelled it.
        org.junit.Assert.assertThrows(IllegalStateException.class, () -> timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
            }
        }, 0));   // cancelled, its thread gone
    }

    @Test
    public void treatmentPlanOfCurrentStay() throws Exception {
        Activity ipb = records(R.id.btn1);
        Ui.click(row(ipb, 0).findViewById(R.id.btn4));
        Activity csn = Ui.next();
        assertTrue(csn instanceof Pt_csn);
        String docs = list(csn, R.id.listView1);
        assertTrue(docs, docs.contains("住院同意書"));
        // The plan lists only documents of the current stay.
        assertFalse(docs.contains("手術同意書"));   // signed before this stay
        Ui.click(row(csn, 0).findViewById(R.id.img2));
        confirm("開啟入院治療計劃");
        pdfOpened("C0001");
    }

    @Test
    public void treatmentPlanWhenTheServiceFailsOrNoViewer() {
        Activity ipb = records(R.id.btn1);
        Ui.offline(true);
        try {
            Ui.click(row(ipb, 0).findViewById(R.id.btn4));
            assertTrue(Ui.next() instanceof Pt_csn);
            assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路尚未正確連接"));
        } finally {
            Ui.offline(false);
        }
        Ui.click(row(ipb, 0).findViewById(R.id.btn4));
        Activity csn = Ui.next();
        // Set after the screen loads, so only the PDF launch meets the missing viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Ui.click(row(csn, 0).findViewById(R.id.img2));
        confirm("開啟入院治療計劃");
        assertEquals("找不到可開啟PDF檔的程式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentForms() throws Exception {
        Activity cns = records(R.id.btn3);
        assertTrue(cns instanceof Pt_consent);
        String docs = list(cns, R.id.listView1);
        assertTrue(docs, docs.contains("心導管檢查同意書") && docs.contains("手術同意書"));
        // Row 2 holds the surgical consent form named in the dialog below.
        Ui.click(row(cns, 2).findViewById(R.id.img2));
        confirm("手術同意書");
        pdfOpened("C0003");
    }

    @Test
    public void consentFormsWhenTheServiceFailsOrNoViewer() {
        // A failed first load is checked before a normal load on a new hub.
        rec2LoadFails(R.id.btn3);
        Activity cns = records(R.id.btn3);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Ui.click(row(cns, 2).findViewById(R.id.img2));
        confirm("手術同意書");
        assertEquals("找不到可開啟PDF檔的程式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drugAllergiesWhenTheServiceFails() {
        Activity home = home();
        Ui.offline(true);
        try {
            // The allergy screen opens from home even with the service down, then shows the error
            // dialog.
            assertTrue(open(home, R.id.tb3_item_btn4) instanceof Pt_adr);
            assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路尚未正確連接"));
        } finally {
            Ui.offline(false);
        }
    }

    @Test
    public void examAppointments() {
        Activity exam = records(R.id.btn2);
        assertTrue(exam instanceof Pt_exam);
        String rows = list(exam, R.id.listView1);
        assertTrue(rows, rows.contains("心臟超音波\n王大明 醫師"));
        // No space separates the name from the doctor's title here, unlike the first row.
        assertTrue(rows.contains("腹部超音波\n吳怡君醫師\n"));
        Ui.click(row(exam, 0).findViewById(R.id.ic_img));
        // Tapping a row's icon toasts that exam's department.
        assertEquals("心臟內科", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void examAppointmentsFailedLoad() {
        Activity hub = open(home(), R.id.tb3_item_btn3);
        Ui.offline(true);
        try {
            open(hub, R.id.btn2);
            rec1NetworkError();
        } finally {
            Ui.offline(false);
        }
    }

    @Test
    public void drugAllergies() {
        Activity adr = open(home(), R.id.tb3_item_btn4);
        assertTrue(adr instanceof Pt_adr);
        // Exact equality: there are two rows, and neither shows any other visible text.
        assertEquals("Penicillin 盤尼西林類\nSulfonamide 磺胺類\n", list(adr, R.id.listView1));
    }
}
