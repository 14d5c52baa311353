/*
 * Robolectric tests of the queue boards reached from Pd_main (clinic, doctor, exam, lab, surgery
 * and pharmacy) and of the main screen's bed, emergency, parking, payment and chat tiles. The stub
 * server reads its tsv tables from stubs/server/data, and files written under stubs/server/state
 * take their place. clock() and addRows() write those files, and tearDown deletes them. Each board
 * counts a static timer down from a thread that sleeps real seconds, and reloads when the timer
 * runs out. Tests therefore set the timer to 1 and poll with reload(). Two helpers measure how the
 * timer behaves across a pause and resume, and across the network coming back.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.function.Supplier;

import mytools.basic.FN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The queue and progress boards, and the other hospital services on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
    /**
     * DATA holds the shipped tables. A file of the same name in STATE overrides one table.
     */
    private static final Path DATA = Paths.get("stubs/server/data"), STATE = Paths.get("stubs/server/state");

    @After
    public void tearDown() throws Exception {
        // The threadstop fields are static and outlive the activity. Setting them stops the tick
        // threads this test started.
        pd_page1.threadstop = Pd_dr.threadstop = Pd_exam.threadstop = Pd_lab.threadstop = Or_page1.threadstop
                = Drug_page1.threadstop = Bed_page1.threadstop = true;   // as their onPause does
        FN.isopen_voice = "";
        // Only these three tables are ever written, so deleting them returns the server to its
        // shipped data.
        for (String t : new String[]{"clock", "sched", "stays"}) Files.deleteIfExists(STATE.resolve(t + ".tsv"));
    }

    @Test
    public void clinicRoomNumberFollowsTheStandIn() {
        FN.zone = "K";
        FN.isopen_voice = "Y";
        // Adds a session for doctor D004 on today's weekday (Monday is 1), shift 3, room 302.
        addRows("sched", "D004\t" + LocalDate.now().getDayOfWeek().getValue() + "\t3\t302\t第302診\t3F\t40\t40\t1\t\tnull\t");
        // At 19:00 an hour of the evening session has passed: 60 / 6 = 10 patients seen, so the
        // number shown is 11.
        clock("19:00");   // evening shift from 18:00, one patient per 6 minutes
        Ui.click(Ui.start(Pd_main.class, new Intent()).findViewById(R.id.btn1));
        ExpandableListView groups = Ui.next().findViewById(R.id.lvExp);
        // Expands the third group and taps its first child to open the room list.
        groups.expandGroup(2);
        Ui.click(groups.getExpandableListAdapter().getChildView(2, 0, true, null, groups).findViewById(R.id.layout1));
        ListView rooms = Ui.next().findViewById(R.id.list1);
        assertTrue(rows(rooms), rows(rooms).contains("302 診|林淑芬|11|診間位置：中華路院區"));
        clock("19:30");
        // At 19:30, 90 / 6 + 1 = 16.
        reload(() -> pd_page1.timer = 1, () -> rows(rooms), "302 診|林淑芬|16");

        // Counts the lines before the 302 row to get that row's index in the list.
        int row = rows(rooms).substring(0, rows(rooms).indexOf("302 診")).split("\n", -1).length - 1;
        Ui.click(rooms.getAdapter().getView(row, null, rooms).findViewById(R.id.layout1));
        Activity dr = Ui.next();
        TextView now = dr.findViewById(R.id.textView1);
        assertTrue(Ui.texts(dr.findViewById(R.id.textView3)).contains("中華路院區302 診"));
        assertEquals("16", now.getText().toString());
        // At 20:00, 120 / 6 + 1 = 21. At 20:30, 150 / 6 + 1 = 26.
        for (String[] step : new String[][]{{"20:00", "21"}, {"20:30", "26"}}) {   // each new number is announced
            clock(step[0]);
            reload(() -> Pd_dr.timer = 1, () -> now.getText().toString(), step[1]);
            Ui.waitFor(4000);
            // The shadowed TextToSpeech does not call its init listener, so the test fires a
            // successful init by hand and the queued number is then spoken.
            shadowOf(FN.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            assertEquals("現在看診號" + step[1] + "號", shadowOf(FN.tts).getLastSpokenText());
        }
    }

    @Test
    public void clinicBoardsTickOnceAfterAQuickReturn() throws Exception {
        // Allows fewer than 3 extra ticks, since timing on real seconds is loose.
        int extra = boardExtraTicksAfterQuickResume(pd_page1.class, new Intent().putExtra("dpt", "0300").putExtra("nam_c", "婦產科"));
        assertTrue("extra ticks: " + extra, extra < 3);
    }

    @Test
    public void clinicBoardShowsAFailedLoadAndRetries() {
        FN.zone = "K";
        addRows("sched", "D004\t" + LocalDate.now().getDayOfWeek().getValue() + "\t3\t302\t第302診\t3F\t40\t40\t1\t\tnull\t");
        Ui.offline(true);
        try {
            Activity page = Ui.start(pd_page1.class, new Intent().putExtra("dpt", "0300").putExtra("nam_c", "婦產科"));
            // A board opened offline shows the network toast when its first load fails.
            assertEquals("網路中斷，請再試一次", ShadowToast.getTextOfLatestToast());
            Ui.offline(false);
            // Once the network is back, forcing the countdown to run out makes the next load fill
            // the list.
            reload(() -> pd_page1.timer = 1, () -> rows(page.findViewById(R.id.list1)), "302 診|林淑芬");
        } finally {
            Ui.offline(false);
        }
    }

    @Test
    public void clinicNumberAnnouncedAfterTheDoctorsOtherSession() {
        FN.zone = "K";
        FN.isopen_voice = "Y";
        int day = LocalDate.now().getDayOfWeek().getValue();   // the afternoon's room 303 is listed after 302
        // The doctor's afternoon room 303 is on the same day as the evening room 302.
        addRows("sched", "D004\t" + day + "\t3\t302\t第302診\t3F\t40\t40\t1\t\tnull\t", "D004\t" + day + "\t2\t303\t第303診\t3F\t40\t40\t1\t\tnull\t");
        clock("19:30");
        // Opened with 11 as the number last seen, the screen loads the current one, which at 19:30
        // is 16.
        TextView now = Ui.start(Pd_dr.class, drIntent("11")).findViewById(R.id.textView1);
        assertEquals("16", now.getText().toString());
        Ui.waitFor(4000);
        clock("20:00");
        reload(() -> Pd_dr.timer = 1, () -> now.getText().toString(), "21");
        Ui.waitFor(4000);
        shadowOf(FN.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("現在看診號21號", shadowOf(FN.tts).getLastSpokenText());
    }

    @Test
    public void clinicNumberBoardTicksWhenTheNetworkReturns() throws Exception {
        assertTrue(boardTicksWhenNetworkReturns(Pd_dr.class, drIntent("0")) > 0);
    }

    /** Pd_dr for room 302 of D004 (zone K), with the number last seen on the list. */
    private static Intent drIntent(String seen) {
        return new Intent().putExtra("name", "302").putExtra("nam_c", "婦產科").putExtra("d_name", "林淑芬").putExtra("dpt_no", "0300")
                .putExtra("dr_no", "D004").putExtra("shift", "3").putExtra("opd_dat", "").putExtra("pd_num", seen);
    }

    /** A board's ticks beyond one a second over about 6 s after a pause and a resume within the same second. */
    private static int boardExtraTicksAfterQuickResume(Class<? extends Activity> cls, Intent intent) throws Exception {
        // The board is built directly with a controller so that it can be paused and resumed on
        // demand.
        org.robolectric.android.controller.ActivityController<? extends Activity> c = org.robolectric.Robolectric.buildActivity(cls, intent).setup();
        // Waits up to 10 settle rounds while the progress dialog of the first load is showing.
        for (int i = 0; i < 10 && FN.pb.isShowing(); i++) Ui.settle();   // its first load
        c.pause().resume();
        java.lang.reflect.Field timer = cls.getDeclaredField("timer");
        // The timer is static, so the field is read and written with a null target. A start of 100
        // keeps it from reaching zero in the 4.5 s that follow.
        timer.setInt(null, 100);   // no reload meanwhile
        long start = System.currentTimeMillis();
        Thread.sleep(4500);
        Ui.settle();
        // Ticks counted minus whole seconds elapsed. For example, one tick thread leaves about 96
        // after 4 s, giving 100 − 96 − 4 = 0. A second thread would leave about 92, giving 4.
        return 100 - timer.getInt(null) - (int) ((System.currentTimeMillis() - start) / 1000);
    }

    /** How far a board counts down in about 2.5 s once resumed with the network that was off when it opened. */
    private static int boardTicksWhenNetworkReturns(Class<? extends Activity> cls, Intent intent) throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        // The active network is removed before setup, so the board opens with no network, and it
        // is put back before the resume.
        shadowOf(cm).setActiveNetworkInfo(null);
        org.robolectric.android.controller.ActivityController<? extends Activity> c = org.robolectric.Robolectric.buildActivity(cls, intent).setup();
        shadowOf(cm).setActiveNetworkInfo(up);
        c.pause().resume();
        int start = cls.getDeclaredField("timer").getInt(null);
        Ui.settle();
        Ui.settle();
        // A positive difference after two settle rounds means the countdown started again after
        // the resume.
        return start - cls.getDeclaredField("timer").getInt(null);
    }

    @Test
    public void examRoomQueues() {
        // Opens the exam board in zone K at 10:00.
        ListView lv = board(R.id.btn2, "K", "10:00").findViewById(R.id.list1);
        assertTrue(rows(lv), rows(lv).contains("10|超音波室一診 腹部超音波|胃腸肝膽科_吳怡君 醫師\n"));
        assertTrue(rows(lv), rows(lv).contains("31|心電圖室診 心電圖\n"));   // no doctor line
        assertTrue(rows(lv), rows(lv).contains("0|X光室診 一般X光\n"));   // afternoon room not open yet
        clock("10:30");
        // Half an hour later, the first ultrasound room has moved from 10 to 13.
        reload(() -> Pd_exam.timer = 1, () -> rows(lv), "13|超音波室一診 腹部超音波|胃腸肝膽科_吳怡君 醫師\n");
    }

    @Test
    public void examBoardTicksOnceAfterAQuickReturn() throws Exception {
        int extra = boardExtraTicksAfterQuickResume(Pd_exam.class, new Intent());
        assertTrue("extra ticks: " + extra, extra < 3);
    }

    @Test
    public void examBoardTicksWhenTheNetworkReturns() throws Exception {
        assertTrue(boardTicksWhenNetworkReturns(Pd_exam.class, new Intent()) > 0);
    }

    @Test
    public void examBoardKeepsItsRowsWhenAReloadFails() {
        ListView lv = board(R.id.btn2, "K", "10:00").findViewById(R.id.list1);
        String shown = rows(lv);
        Ui.offline(true);
        try {
            // String.valueOf turns a missing toast into "null" rather than failing. The test waits
            // for the network toast of the failed reload.
            reload(() -> Pd_exam.timer = 1, () -> String.valueOf(ShadowToast.getTextOfLatestToast()), "網路中斷，請再試一次");
        } finally {
            Ui.offline(false);
        }
        // A failed reload leaves the rows that were shown before.
        assertEquals(shown, rows(lv));
    }

    @Test
    public void labQueues() {
        Activity lab = board(R.id.btn3, "L", "10:00");
        Supplier<String> screen = () -> Ui.texts(lab.getWindow().getDecorView());
        // Lab counters of zone L at 10:00, with the number of people waiting.
        assertTrue(screen.get(), screen.get().contains("A 櫃檯目前號碼\n101\nC 櫃檯目前號碼\n2021\nB 櫃檯目前號碼\n1031\n目前等候人數\n15\n"));
        clock("10:30");   // zone L has no D and H counters: their rows stay hidden
        reload(() -> Pd_lab.timer = 1, screen, "A 櫃檯目前號碼\n121\nC 櫃檯目前號碼\n2025\nB 櫃檯目前號碼\n1037\n目前等候人數\n15\n");
    }

    @Test
    public void labBoardTicksOnceAfterAQuickReturn() throws Exception {
        int extra = boardExtraTicksAfterQuickResume(Pd_lab.class, new Intent());
        assertTrue("extra ticks: " + extra, extra < 3);
    }

    @Test
    public void labBoardTicksWhenTheNetworkReturns() throws Exception {
        assertTrue(boardTicksWhenNetworkReturns(Pd_lab.class, new Intent()) > 0);
    }

    @Test
    public void surgeryStatus() {
        Activity or = board(R.id.btn4, "K", "10:00");
        ListView lv = or.findViewById(R.id.listView1);
        assertTrue(rows(lv), rows(lv).contains("女|開刀中|林○玲") && rows(lv).contains("男|準備中|陳○志") && rows(lv).contains("男|恢復室|王○明"));
        clock("11:30");
        // At 11:30 the patients' states have moved on from their 10:00 values.
        reload(() -> Or_page1.timer = 1, () -> rows(lv), "男|開刀中|陳○志");
        assertTrue(rows(lv), rows(lv).contains("女|恢復室|林○玲") && rows(lv).contains("男|回病房|王○明"));
        ((Spinner) or.findViewById(R.id.spinner)).setSelection(3);   // 回病房
        // Lets the spinner's listener run, and it filters the list to the chosen state and toasts
        // its label.
        Ui.settle();
        assertEquals("男|回病房|王○明\n", rows(lv));
        assertEquals("回病房", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surgeryBoardTicksWhenTheNetworkReturns() throws Exception {
        assertTrue(boardTicksWhenNetworkReturns(Or_page1.class, new Intent()) > 0);
    }

    @Test
    public void surgeryBoardKeepsItsRowsWhenAReloadFails() {
        ListView lv = board(R.id.btn4, "K", "10:00").findViewById(R.id.listView1);
        String shown = rows(lv);
        Ui.offline(true);
        try {
            reload(() -> Or_page1.timer = 1, () -> String.valueOf(ShadowToast.getTextOfLatestToast()), "網路中斷，請再試一次");
        } finally {
            Ui.offline(false);
        }
        assertEquals(shown, rows(lv));
    }

    @Test
    public void pharmacyPickupNumbers() {
        ListView lv = board(R.id.btn5, "K", "10:00").findViewById(R.id.list1);
        // The three pickup windows at 10:00, each row giving a number and a window.
        assertEquals("61|1號領藥窗口\n2041|2號領藥窗口\n5021|慢箋領藥窗口\n", rows(lv));
        clock("10:30");
        // At 10:30 every window has moved on: 61 to 76, 2041 to 2051, and 5021 to 5026.
        reload(() -> Drug_page1.timer = 1, () -> rows(lv), "76|1號領藥窗口\n2051|2號領藥窗口\n5026|慢箋領藥窗口\n");
    }

    @Test
    public void pharmacyBoardTicksOnceAfterAQuickReturnAndWhenTheNetworkReturns() throws Exception {
        int extra = boardExtraTicksAfterQuickResume(Drug_page1.class, new Intent());
        assertTrue("extra ticks: " + extra, extra < 3);
        assertTrue(boardTicksWhenNetworkReturns(Drug_page1.class, new Intent()) > 0);
    }

    @Test
    public void visitorFindsInpatientBed() {
        Activity ipb = tile(R.id.item_btn9);
        TextView name = ipb.findViewById(R.id.ed_search);
        name.setText("林");
        Ui.click(ipb.findViewById(R.id.submit_btn));
        // A name shorter than two characters is refused with a toast before any search runs.
        assertEquals("請至少輸入兩個字", ShadowToast.getTextOfLatestToast());
        name.setText("林美玲");
        shadowOf(ipb).setCurrentFocus(name);   // typed into
        Ui.click(ipb.findViewById(R.id.submit_btn));
        ListView lv = ipb.findViewById(R.id.listView1);
        assertEquals("女|林美玲|8A婦產科病房|8A02\n", rows(lv));
        View row = lv.getAdapter().getView(0, null, lv);
        // The row's textView4 background is created from rounded_button_red.
        assertEquals(R.drawable.rounded_button_red, shadowOf(row.findViewById(R.id.textView4).getBackground()).getCreatedFromResId());
        // The tooltip gives the admission time as two days before today, at 09:00.
        assertEquals("住院日期：" + LocalDate.now().minusDays(2) + " 09:00", row.findViewById(R.id.textView3).getTooltipText().toString());
    }

    @Test
    public void visitorSearchThatFailsSaysSo() {
        Activity ipb = tile(R.id.item_btn9);
        TextView name = ipb.findViewById(R.id.ed_search);
        name.setText("林美玲");
        shadowOf(ipb).setCurrentFocus(name);
        Ui.click(ipb.findViewById(R.id.submit_btn));
        name.setText("陳志明");
        Ui.offline(true);
        try {
            Ui.click(ipb.findViewById(R.id.submit_btn));
        } finally {
            Ui.offline(false);
        }
        // A failed search reports through a dialog, not a toast.
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路尚未正確連接"));
    }

    @Test
    public void emptyBeds() {
        Activity beds = tile(R.id.item_btn7);
        ListView lv = beds.findViewById(R.id.listView1);
        assertTrue(rows(lv), rows(lv).contains("2|7A心臟內科病房|健保\n") && rows(lv).contains("4|5C加護病房|加護\n"));
        // A new admission to ward 7A takes one of its empty beds, so the count goes from 2 to 1.
        addRows("stays", "*\tI2499001\tF124680131\t0003456\t0110\tD001\t7A\t7A02\t@0- 10:00\tnull");   // a new admission
        reload(() -> Bed_page1.timer = 1, () -> rows(lv), "1|7A心臟內科病房|健保\n");
        ((Spinner) beds.findViewById(R.id.spinner)).setSelection(3);   // 全部, 健保, 自費, 加護
        // After the filter is changed, only the intensive-care row is left.
        Ui.settle();
        assertEquals("4|5C加護病房|加護\n", rows(lv));
    }

    @Test
    public void bedBoardTicksOnceAfterAQuickReturnAndWhenTheNetworkReturns() throws Exception {
        int extra = boardExtraTicksAfterQuickResume(Bed_page1.class, new Intent());
        assertTrue("extra ticks: " + extra, extra < 3);
        assertTrue(boardTicksWhenNetworkReturns(Bed_page1.class, new Intent()) > 0);
    }

    @Test
    public void emergencyRoomStatus() {
        clock("10:30");
        Activity er = tile(R.id.item_btn8);
        // Each of the four counters at 10:30 is checked against its expected count.
        for (int i = 0; i < 4; i++)
            assertEquals(new String[]{"25", "18", "14", "4"}[i], ((TextView) er.findViewById(new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4}[i])).getText().toString());
    }

    @Test
    public void parkingInformation() {
        clock("10:30");
        Activity main = Ui.start(Sys_main.class, new Intent());
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);   // zone L has no parking service
        Ui.click(main.findViewById(R.id.item_btn11));
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("尚未開放"));
        // The refusal starts no activity.
        assertNull(Ui.next());
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0);
        Ui.click(main.findViewById(R.id.item_btn11));
        Activity park = Ui.next();
        ListView lv = park.findViewById(R.id.listView1);
        assertTrue(rows(lv), rows(lv).startsWith("21|第一停車場(地下)|總車位：420\n"));
        Ui.click(park.findViewById(R.id.btn_web));
        // The web button starts a view intent for the parking site's address.
        assertEquals("https://parking.hospital.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void payWithEPaymentApp() throws Exception {
        Activity main = Ui.start(Sys_main.class, new Intent());
        Ui.click(main.findViewById(R.id.item_btn10));   // not installed: asked to install it
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("請先安裝阿佩支付APP，才能正常使用。"));
        // button1 of the install prompt opens the app's store page.
        Ui.click(Ui.dialog().findViewById(android.R.id.button1));
        assertEquals("https://play.google.com/store/apps/details?id=tw.com.tradevan.happypay&hl=zh-TW",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        PackageInfo app = new PackageInfo();   // the app that link installs
        app.packageName = "tw.com.tradevan.happypay";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // Installs a package with a launcher activity in the shadow package manager, so that the
        // payment app can be found and launched.
        shadowOf(main.getPackageManager()).installPackage(app);
        ComponentName launcher = new ComponentName(app.packageName, app.packageName + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Ui.click(main.findViewById(R.id.item_btn10));
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        // Launching the payment app also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatWithLineBot() {
        Activity main = Ui.start(Sys_main.class, new Intent());
        Ui.click(main.findViewById(R.id.item_btn6));
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("蘭醫師LineBot"));
        // The chat tile first shows a dialog, and its positive button opens the chat link.
        Ui.click(Ui.dialog().findViewById(android.R.id.button1));   // 立即加入
        assertEquals("https://app-links.example/LineBot", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Sets the stand-in's time of day (its clock.tsv, in its written state). */
    private static void clock(String hhmm) {
        // Replaces the whole clock table with a header row and the one time of day.
        write("clock", "time\n" + hhmm + "\n");
    }

    /** The stand-in's data file with rows added, in its written state (read on each request). */
    private static void addRows(String table, String... rows) {
        try {
            // The shipped table with the new rows appended, each followed by a newline. Later
            // calls start again from the shipped file, not from what was written before.
            write(table, new String(Files.readAllBytes(DATA.resolve(table + ".tsv")), StandardCharsets.UTF_8) + String.join("\n", rows) + "\n");
        } catch (Exception e) {
            // Wraps the I/O failure in an unchecked exception so that callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private static void write(String table, String text) {
        try {
            // Overwrites the table's file in STATE.
            Files.write(STATE.resolve(table + ".tsv"), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pd_main's button of a board, in a zone, at a time of day of the stand-in. */
    private static Activity board(int button, String zone, String hhmm) {
        // Sets both the zone static and the server's clock before opening the board.
        FN.zone = zone;
        clock(hhmm);
        Ui.click(Ui.start(Pd_main.class, new Intent()).findViewById(button));
        return Ui.next();
    }

    /** A tile of the main screen (zone K) and the screen it opens. */
    private static Activity tile(int id) {
        // Opens the main screen, taps a tile, and returns the screen that tile starts.
        Ui.click(Ui.start(Sys_main.class, new Intent()).findViewById(id));
        return Ui.next();
    }

    /**
     * The board's countdown runs out (its ticks come from a thread that sleeps a real second, so
     * the looper clock can't hurry them): waits for the reload to show the expected text.
     */
    private static void reload(Runnable expire, Supplier<String> screen, String expect) {
        expire.run();
        // Up to 10 settle rounds, stopping as soon as the screen shows the expected text.
        for (int i = 0; i < 10 && !screen.get().contains(expect); i++) Ui.settle();
        // The screen text is used as the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(screen.get(), screen.get().contains(expect));
    }

    /** The texts of a list's rows, a row a line, its texts joined by |. */
    private static String rows(ListView lv) {
        StringBuilder b = new StringBuilder();
        // A list with no adapter yet gives an empty string.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            b.append(Ui.texts(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', '|')).append('\n');
        return b.toString();
    }
}
