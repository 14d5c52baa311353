/*
 * Drives the app's outpatient screens under Robolectric against stub service data. Each test sets
 * the member state with member, starts an activity, taps views through Ui, waits with until, and
 * checks the intents, dialogs, toasts and list rows that result. Started activities queue up in
 * the shadow application, so tests call drain before an action and started after it to see only
 * what that action opened. Where Ui.offline is switched on, it is switched back off in a finally
 * block. Tests that change stub data write a copy under stubs/server/state and delete it in a
 * finally block.
 */
package tw.org.ELRONIA;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.WS_RG;
import mytools.basic.MySqlite;
import wheelview.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Find a clinic, look up schedules, book, list, cancel, calendar, check in, identity QR code. */
@RunWith(RobolectricTestRunner.class)
public class OutpatientJobsTest {

    /**
     * Typing a name and pressing Enter opens the department search for that name. Tapping its
     * doctor row then opens that doctor's schedule with the doctor number and department code.
     */
    @Test
    public void typedNameOpensSearchAndDoctor() {
        // An empty ID means not logged in; the returned intent is empty.
        Activity main = Ui.start(Sys_main.class, member(""));
        AutoCompleteTextView et = main.findViewById(R.id.autoCompleteTextView1);
        // The suggestion adapter is set only after its data loads, so the test waits for it before
        // counting.
        until(() -> et.getAdapter() != null);
        assertTrue(et.getAdapter().getCount() >= 8);                 // GET_DR3 suggestions
        // Throws away activities queued during start-up, so the assertNull below sees only what
        // the Enter key did.
        drain();
        key(et);                                                       // nothing typed: stays
        assertNull(started());
        et.setText("王大明");
        key(et);
        // Once the search opens, the field is cleared.
        assertEquals("", et.getText().toString());
        Activity dpt = Ui.next();
        assertTrue(dpt instanceof Opd_dpt);
        // The search opened from a typed name hides the g1 view.
        assertEquals(View.GONE, dpt.findViewById(R.id.g1).getVisibility());
        ListView drs = dpt.findViewById(R.id.list1);
        until(() -> drs.getAdapter() != null);
        // Ui.texts puts a newline after each text, so a row holding one name reads as that name
        // plus a newline.
        assertEquals("王大明\n", Ui.texts(row(drs, 0)));
        Ui.click(row(drs, 0).findViewById(R.id.textView1));
        Intent it = started();
        assertEquals(Opd_dr_list.class.getName(), it.getComponent().getClassName());
        assertEquals("D001", it.getStringExtra("dr_no"));
        assertEquals("0110", it.getStringExtra("depart"));
    }

    /** Deleting a character of the name being typed keeps it; only Enter searches. */
    @Test
    public void deleteKeyKeepsTypedName() {
        Activity main = Ui.start(Sys_main.class, member(""));
        AutoCompleteTextView et = main.findViewById(R.id.autoCompleteTextView1);
        until(() -> et.getAdapter() != null);
        drain();
        et.setText("王大明");
        // Only a DEL key down is sent. The checks below require that nothing opens and that the
        // first two characters are still there.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        Ui.settle();
        assertNull(started());
        assertTrue(et.getText().toString().startsWith("王大"));
    }

    /**
     * The voice button asks for speech recognition with a result. A blank result opens nothing; a
     * heard phrase opens Opd_dpt in search mode exactly once.
     */
    @Test
    public void spokenNameOpensSearch() {
        Activity main = Ui.start(Sys_main.class, member(""));
        drain();
        Ui.click(main.findViewById(R.id.voice_btn));
        // receiveResult must be given the same intent the activity started for its result.
        Intent speech = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        drain();
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, spoken(" "));   // heard nothing
        assertNull(started());
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, spoken("心臟內科"));
        Intent it = started();
        assertEquals(Opd_dpt.class.getName(), it.getComponent().getClassName());
        assertEquals("心臟內科", it.getStringExtra("keyword"));
        assertEquals("search", it.getStringExtra("type"));
        assertNull(started());                                         // opened once
    }

    /** A name spoken while the search field holds text opens the search once. */
    @Test
    public void spokenNameWithTypedTextOpensOnce() {
        Activity main = Ui.start(Sys_main.class, member(""));
        // In this test the field already holds text when the voice result arrives.
        drain();
        ((EditText) main.findViewById(R.id.autoCompleteTextView1)).setText("王");
        Ui.click(main.findViewById(R.id.voice_btn));
        Intent speech = shadowOf(main).getNextStartedActivityForResult().intent;
        drain();
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, spoken("心臟內科"));
        // The keyword comes from the spoken phrase, not from the text typed earlier.
        assertEquals("心臟內科", started().getStringExtra("keyword"));
        assertNull(started());
    }

    /**
     * In zone K the category button shows expandable groups on Opd_page2. In zone D it shows a
     * list of categories and then a list of that category's departments.
     */
    @Test
    public void browseDepartmentsByCategory() {
        Activity opd = Ui.start(Opd_main.class, member(""));
        Ui.click(opd.findViewById(R.id.g3));
        Activity page2 = Ui.next();
        assertTrue(page2 instanceof Opd_page2);
        ExpandableListView groups = page2.findViewById(R.id.lvExp);
        android.widget.ExpandableListAdapter a = groups.getExpandableListAdapter();
        assertEquals("心臟內科\n", Ui.texts(a.getChildView(0, 1, false, null, groups).findViewById(R.id.lbnamc)));
        // This is the first child of the fourth group. Its item_btn opens a dialog listing
        // symptoms, and its name opens the department search.
        View eye = a.getChildView(3, 0, false, null, groups);
        Ui.click(eye.findViewById(R.id.item_btn));                     // symptoms
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("白內障"));
        Ui.click(eye.findViewById(R.id.lbnamc));
        Intent it = started();
        assertEquals(Opd_dpt.class.getName(), it.getComponent().getClassName());
        // A department opened from a category passes its code as the keyword and "dpt" as the
        // type.
        assertEquals("0500", it.getStringExtra("keyword"));
        assertEquals("dpt", it.getStringExtra("type"));

        FN.zone = "D";                                                 // zone D lists categories first
        // A bare Intent is used instead of member, which would set FN.zone back to K.
        Ui.click(Ui.start(Opd_main.class, new Intent()).findViewById(R.id.g3));
        ListView kinds = Ui.next().findViewById(R.id.listView1);
        // Clicks the second category; performItemClick takes the row view, its position and its
        // id.
        kinds.performItemClick(row(kinds, 1), 1, 1);
        ListView dpts = Ui.next().findViewById(R.id.listView1);
        until(() -> dpts.getAdapter() != null);
        assertEquals("一般外科\n骨科\n", texts(dpts));
    }

    /** A category whose service answers "null" shows the notice row. */
    @Test
    public void categoryWithoutClinicsShowsNotice() throws Exception {
        // Holds the changed copy of the department rows; the finally block deletes it so the copy
        // does not outlive this test.
        java.nio.file.Path f = java.nio.file.Paths.get("stubs/server/state/dpt.tsv");
        java.util.List<String> rows = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/data/dpt.tsv"));
        // Drops every row whose first column is 4.
        rows.removeIf(l -> l.startsWith("4\t"));                     // no clinic in the fourth category
        java.nio.file.Files.write(f, rows);
        try {
            // Called only to set the logged-out member state; the returned intent is not needed
            // here.
            member("");
            ExpandableListView groups = Ui.start(Opd_page2.class, new Intent()).findViewById(R.id.lvExp);
            android.widget.ExpandableListAdapter a = groups.getExpandableListAdapter();
            // The empty category still has one child: the notice row shown below.
            assertEquals(1, a.getChildrenCount(3));
            assertEquals("門診尚未開始或已結束\n", Ui.texts(a.getChildView(3, 0, false, null, groups).findViewById(R.id.lbnamc)));
        } finally {
            java.nio.file.Files.delete(f);
        }
    }

    /**
     * A logged-in member opens on the g1 tab, which lists usual departments and usual doctors.
     * Each list opens the department search or the doctor schedule.
     */
    @Test
    public void usualDepartmentsAndDoctors() {
        Activity opd = Ui.start(Opd_main.class, member("A123456789"));
        ListView dpts = opd.findViewById(R.id.listView2), drs = opd.findViewById(R.id.listView1);
        // The two lists load separately, so the test waits until both adapters are set.
        until(() -> dpts.getAdapter() != null && drs.getAdapter() != null);
        assertTrue(((CompoundButton) opd.findViewById(R.id.g1)).isChecked());
        assertTrue(texts(dpts).contains("心臟內科\n"));
        assertTrue(texts(drs).contains("心臟內科\n王大明\n"));
        Ui.click(row(dpts, 0).findViewById(R.id.textView1));
        assertEquals("dpt", started().getStringExtra("type"));
        Ui.click(row(drs, 0).findViewById(R.id.layout1));
        assertEquals(Opd_dr_list.class.getName(), started().getComponent().getClassName());
    }

    /**
     * The department schedule lists the department's doctors. Its dated session list opens booking
     * with the session's date, room and doctor.
     */
    @Test
    public void departmentSchedule() {
        Intent in = member("").putExtra("keyword", "0800").putExtra("type", "dpt").putExtra("nam_c", "家庭醫學科");
        Activity dpt = Ui.start(Opd_dpt.class, in);
        until(() -> ((ListView) dpt.findViewById(R.id.list1)).getAdapter() != null);
        assertEquals("蔡佳玲\n", Ui.texts(row((ListView) dpt.findViewById(R.id.list1), 0)));
        Ui.click(dpt.findViewById(R.id.g2));
        Ui.click(dpt.findViewById(R.id.g2_1));
        // The target is tomorrow, or Monday when tomorrow is a Sunday. BTN_NEXT is pressed once
        // per day between today and the target; for example, on a Saturday it is pressed twice.
        LocalDate d = LocalDate.now().plusDays(1);
        if (d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.plusDays(1);
        for (LocalDate x = LocalDate.now(); x.isBefore(d); x = x.plusDays(1)) Ui.click(dpt.findViewById(R.id.BTN_NEXT));
        ListView opd = dpt.findViewById(R.id.list2);
        // Only one session is expected on that day.
        assertEquals(1, opd.getCount());
        View r = row(opd, 0);
        assertTrue(Ui.texts(r).contains("上午\n蔡佳玲"));
        Ui.click(r.findViewById(R.id.layout1));
        Intent it = started();
        assertEquals(roc(d), it.getStringExtra("opd_dat"));
        assertEquals("第811診", it.getStringExtra("loc_desc"));
        assertEquals("D104", it.getStringExtra("dr_no"));
    }

    /** The screen's first calls fail: each one says so (GET_PD alone when no unit is named, then GET_PD and the doctors). */
    @Test
    public void departmentScheduleOffline() {
        // Makes the screen's service calls fail until offline is switched back off.
        Ui.offline(true);
        try {
            Ui.start(Opd_dpt.class, member("").putExtra("keyword", "0800").putExtra("type", "dpt").putExtra("nam_c", ""));
            // With an empty nam_c, one notice is expected.
            assertEquals(1, dptOfflineNotices());
            // Closes the first screen's notice, so the count below covers only the second screen's
            // two notices.
            ok();
            Ui.start(Opd_dpt.class, member("").putExtra("keyword", "0800").putExtra("type", "dpt").putExtra("nam_c", "家庭醫學科"));
            assertEquals(2, dptOfflineNotices());
        } finally {
            Ui.offline(false);
        }
    }

    /**
     * Counts dialogs that are still showing the network notice. getShownDialogs also returns
     * dialogs that have already been dismissed, which is why isShowing is checked.
     */
    private static int dptOfflineNotices() {
        int n = 0;
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing() && Ui.texts(d.getWindow().getDecorView()).contains("網路尚未正確連接")) n++;
        return n;
    }

    /** The picker opens on the shown date and the steps go on from a picked one; a date without sessions or a failed step shows no old rows. */
    @Test
    public void pickAndStepDates() {
        Activity dpt = Ui.start(Opd_dpt.class, member("").putExtra("keyword", "0800").putExtra("type", "dpt").putExtra("nam_c", ""));
        EditText ed = dpt.findViewById(R.id.ed_opddate);
        // A touch down on the date field opens a DatePickerDialog set to the date shown.
        ed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        Ui.settle();
        android.app.DatePickerDialog pick = (android.app.DatePickerDialog) Ui.dialog();
        LocalDate d = LocalDate.now();
        // DatePicker months are zero-based, hence the minus one.
        assertEquals(d.getMonthValue() - 1, pick.getDatePicker().getMonth());
        d = d.plusDays(3);
        // Picks the date three days ahead; the steps that follow start from this date, not from
        // today.
        pick.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        Ui.click(pick.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.click(dpt.findViewById(R.id.g2));
        Ui.click(dpt.findViewById(R.id.g2_1));
        View next = dpt.findViewById(R.id.BTN_NEXT), list = dpt.findViewById(R.id.list2), none = dpt.findViewById(R.id.tv_msg);
        Ui.click(next);
        d = d.plusDays(1);
        // The field shows the date with slashes; removing them lets it be compared with the roc
        // form.
        assertEquals(roc(d), ed.getText().toString().replace("/", ""));
        // Steps forward until the date is a Sunday; this takes no steps if the day is already
        // Sunday.
        for (; d.getDayOfWeek() != DayOfWeek.SUNDAY; d = d.plusDays(1)) Ui.click(next);
        assertEquals(View.GONE, list.getVisibility());                  // Sunday: no session
        assertEquals(View.VISIBLE, none.getVisibility());
        Ui.click(next);                                                 // Monday
        assertEquals(View.VISIBLE, list.getVisibility());
        Ui.offline(true);
        try {
            // A step whose service call fails must hide the list instead of leaving the previous
            // day's rows on screen.
            Ui.click(next);
        } finally {
            Ui.offline(false);
        }
        assertEquals("網路中斷，請再試一次", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
        d = LocalDate.now().withDayOfMonth(1).plusMonths(1);            // back a day from next month's first
        ed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        Ui.settle();
        // Picks the first day of next month.
        pick.updateDate(d.getYear(), d.getMonthValue() - 1, 1);
        Ui.click(pick.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.click(dpt.findViewById(R.id.BTN_PREV));
        // PREV from the first of a month lands on the last day of the month before, for example
        // the first of March goes to the last day of February.
        assertEquals(roc(d.minusDays(1)), ed.getText().toString().replace("/", ""));
    }

    /** A recycled session row shows and does only what its own session allows. */
    @Test
    public void recycledSessionRows() throws Exception {
        java.nio.file.Path f = java.nio.file.Paths.get("stubs/server/state/sched.tsv");
        java.util.List<String> rules = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/data/sched.tsv"));
        rules.replaceAll(l -> l.startsWith("D104\t4\t") ? l.replace("\t60\t8\t", "\t60\t60\t") : l);   // Thursday's D104 is full
        java.nio.file.Files.write(f, rules);
        try {
            // Empty keyword and empty nam_c.
            Activity dpt = Ui.start(Opd_dpt.class, member("").putExtra("keyword", "").putExtra("type", "dpt").putExtra("nam_c", ""));
            Ui.click(dpt.findViewById(R.id.g2));
            Ui.click(dpt.findViewById(R.id.g2_1));
            // Steps forward to the next Thursday, with no steps if today is Thursday.
            for (LocalDate x = LocalDate.now(); x.getDayOfWeek() != DayOfWeek.THURSDAY; x = x.plusDays(1)) Ui.click(dpt.findViewById(R.id.BTN_NEXT));
            ListView lv = dpt.findViewById(R.id.list2);
            assertTrue(texts(lv).contains("請 假"));
            View v = lv.getAdapter().getView(0, row(lv, 1), lv);       // bookable D002 on the leave row's view
            // A bookable row drawn on a recycled leave-row view must have no background, or a
            // fully transparent colour.
            android.graphics.drawable.Drawable bg = v.findViewById(R.id.thumbnail).getBackground();
            assertTrue(bg == null || ((android.graphics.drawable.ColorDrawable) bg).getAlpha() == 0);
            // Clears the queue, so the assertNull below sees only the taps on the full row.
            drain();
            v = lv.getAdapter().getView(2, v, lv);                     // full D104 on the bookable row's view
            assertTrue(Ui.texts(v).contains("額 滿"));
            Ui.click(v.findViewById(R.id.layout1));
            Ui.click(v.findViewById(R.id.textView1));
            // Neither the row nor its name opens booking for a full session.
            assertNull(started());
        } finally {
            java.nio.file.Files.delete(f);
        }
    }

    /**
     * The doctor schedule lists fourteen days of sessions. Only the sessions not marked as leave
     * open booking, and each of these is a Tuesday.
     */
    @Test
    public void doctorSchedule() {
        Intent in = member("").putExtra("dr_no", "D007").putExtra("depart", "0120").putExtra("nam_c", "胃腸肝膽科").putExtra("d_name", "吳怡君");
        ListView lv = Ui.start(Opd_dr_list.class, in).findViewById(R.id.listView1);
        until(() -> lv.getAdapter() != null);
        assertEquals(4, lv.getCount());                                // Tuesdays and Thursdays in 14 days
        for (int i = 0; i < 4; i++) {
            View r = row(lv, i);
            Ui.click(r.findViewById(R.id.layout1));
            Intent it = started();
            assertEquals(Ui.texts(r).contains("請假"), it == null);   // Thursday: on leave, not bookable
            if (it != null) {
                assertEquals("第103診", it.getStringExtra("loc_desc"));
                String o = it.getStringExtra("opd_dat");
                // Converts the ROC date string back: the first three digits are the ROC year plus
                // 1911, so 100 becomes 2011, followed by two month digits and two day digits.
                LocalDate d = LocalDate.of(Integer.parseInt(o.substring(0, 3)) + 1911, Integer.parseInt(o.substring(3, 5)), Integer.parseInt(o.substring(5)));
                assertEquals(DayOfWeek.TUESDAY, d.getDayOfWeek());
            }
        }
    }

    /** Book a session, find it in my list, cancel it there. */
    @Test
    public void bookListAndCancel() {
        String id = "H213579247";
        // Sunday has no session, so the test books Monday instead.
        LocalDate d = LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY ? LocalDate.now().plusDays(1) : LocalDate.now();
        Activity rsv = Ui.start(Opd_reserve.class, member("").putExtra("opd_dat", roc(d)).putExtra("shift", "1").putExtra("dr_no", "D104")
                .putExtra("d_name", "蔡佳玲").putExtra("nam_c", "家庭醫學科").putExtra("mday", "一").putExtra("loc_desc", "第811診").putExtra("page", "dpt"));
        // Waits for the booked-count text, which is filled in after the screen's call returns.
        until(() -> Ui.texts(rsv.findViewById(R.id.opdcount)).contains("已掛號人數"));
        // Booking with an empty ID field stops at a toast.
        Ui.click(rsv.findViewById(R.id.button1));
        assertEquals("請填寫身份證字號!", ShadowToast.getTextOfLatestToast());
        ((EditText) rsv.findViewById(R.id.editText1)).setText(id.toLowerCase());
        ((CheckBox) rsv.findViewById(R.id.checkBox1)).setChecked(true);
        book(rsv);
        assertEquals("預約成功!", ShadowToast.getTextOfLatestToast());
        // Keeps only the digits of the message, which give the booking number.
        String no = Ui.texts(rsv.findViewById(R.id.rg_msg)).replaceAll("\\D", "");
        // The booking saved the ID in upper case with the birthday 750309 picked on the wheels.
        try (Cursor c = new MySqlite(rsv).db.rawQuery("select rg_born from rg_list where rg_id=?", new String[]{id})) {
            assertTrue(c.moveToFirst());
            assertEquals("750309", c.getString(0));
        }
        // Booking the same session again is refused.
        book(rsv);
        assertEquals("您已預約此診次", ShadowToast.getTextOfLatestToast());

        Activity can = rgCan();
        // Submitting with no ID shows a toast.
        Ui.click(can.findViewById(R.id.submit_btn));
        assertEquals("請輸入身分證字號", ShadowToast.getTextOfLatestToast());
        ListView lv = query(can, id);
        assertEquals(1, lv.getCount());
        View r = row(lv, 0);
        // A row reads: MM/DD, the weekday character, the shift, then department and doctor, room,
        // and booking number. getValue is 1 for Monday, so Monday picks index 0. parseInt drops
        // the number's leading zeros.
        assertEquals(roc(d).substring(3, 5) + "/" + roc(d).substring(5) + " (星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1)
                + ") 上午\n家庭醫學科 (蔡佳玲)\n第811診\n" + Integer.parseInt(no) + "\n", Ui.texts(r));
        Ui.click(r.findViewById(R.id.layout1));
        // The row opens a cancel dialog; its button1 leads to a confirmation that ok accepts.
        Ui.click(Ui.dialog().findViewById(R.id.button1));
        ok();
        assertEquals("作業成功", ShadowToast.getTextOfLatestToast());
        lv = query(can, id);
        assertEquals("查無預約掛號資料", ShadowToast.getTextOfLatestToast());
        // After cancelling, the lookup finds nothing and the list has no adapter.
        assertNull(lv.getAdapter());
    }

    /** An ID typed in lower case that is already in the saved list is updated, not added again. */
    @Test
    public void lowerCaseIdSavedOnce() {
        String id = "M135791300";
        LocalDate d = LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY ? LocalDate.now().plusDays(1) : LocalDate.now();
        Activity rsv = Ui.start(Opd_reserve.class, member("").putExtra("opd_dat", roc(d)).putExtra("shift", "1").putExtra("dr_no", "D104")
                .putExtra("d_name", "蔡佳玲").putExtra("nam_c", "家庭醫學科").putExtra("mday", "一").putExtra("loc_desc", "第811診").putExtra("page", "dpt"));
        MySqlite db = new MySqlite(rsv);
        // The ID is stored in upper case with an empty birthday before the lower-case booking.
        db.db.execSQL("insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,'家屬','Y','')", new Object[]{id});
        ((EditText) rsv.findViewById(R.id.editText1)).setText(id.toLowerCase());
        ((CheckBox) rsv.findViewById(R.id.checkBox1)).setChecked(true);
        book(rsv);
        assertEquals("預約成功!", ShadowToast.getTextOfLatestToast());
        try (Cursor c = db.db.rawQuery("select rg_born from rg_list where rg_id=?", new String[]{id})) {
            // Still one row, and its birthday is now filled in.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("750309", c.getString(0));
        }
    }

    /** A lookup whose service call fails says so and shows no list, not an empty or earlier one. */
    @Test
    public void failedLookupIsReported() {
        Activity can = rgCan();
        ListView lv = query(can, "A123456789");
        // The first lookup fills the list, so a later empty list cannot be an old one.
        assertTrue(lv.getCount() > 0);
        Ui.offline(true);
        try {
            lv = query(can, "B220135713");
        } finally {
            Ui.offline(false);
        }
        assertEquals("網路中斷，請再試一次", ShadowToast.getTextOfLatestToast());
        // The failed lookup leaves the list with no adapter at all.
        assertNull(lv.getAdapter());
    }

    /**
     * The cancel dialog is opened directly, and only its final confirmation runs while offline.
     */
    @Test
    public void cancelWithoutAnswer() {
        // Zone K passed as the last argument.
        FN_MsgDialog.Can_Reg_Dialog(rgCan(), "取消預約掛號", "", "K");
        Ui.click(Ui.dialog().findViewById(R.id.button1));
        Ui.offline(true);
        try {
            ok();
            assertEquals("網路中斷，請再試一次", ShadowToast.getTextOfLatestToast());
        } finally {
            Ui.offline(false);
        }
    }

    @Test
    public void registerByPhone() {
        Activity opd = Ui.start(Opd_main.class, member(""));
        assertTrue(((CompoundButton) opd.findViewById(R.id.g2)).isChecked());     // not logged in
        assertTrue(Ui.texts(opd.findViewById(R.id.ll_2)).contains("人工掛號：04-22001100"));
        Ui.click(opd.findViewById(R.id.btn_tel2));
        ok();   // the call permission not granted yet: no call
        // Drains every queued activity and checks that none of them is a call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertTrue(!Intent.ACTION_CALL.equals(i.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        Ui.click(opd.findViewById(R.id.btn_tel2));
        ok();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // After the permission is granted, the confirmed tap dials the number with ACTION_CALL.
        assertEquals("tel:04-22001200", call.getDataString());
    }

    /**
     * A booking row's calendar button, once confirmed, opens a calendar insert. The event's title
     * prefix, location, date and start hour are all taken from the row.
     */
    @Test
    public void addVisitToCalendar() {
        member("A123456789");
        Activity can = rgCan();
        ListView lv = query(can, "A123456789");
        View r = row(lv, 0);
        Ui.click(r.findViewById(R.id.imgbtn));
        ok();
        Intent cal = started();
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertTrue(cal.getStringExtra(CalendarContract.Events.TITLE).startsWith("總院預約掛號 - "));
        // The third line of the row, the room, becomes the event location.
        assertEquals(Ui.texts(r).split("\n")[2], cal.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cal.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // md is the leading MM/DD. Split on spaces and newlines, the third token is the shift.
        String md = Ui.texts(r).substring(0, 5), shift = Ui.texts(r).split("[ \n]")[2];
        assertEquals(md, String.format("%02d/%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        // A morning session starts at 8, an afternoon one at 13, and any other at 18.
        assertEquals(shift.equals("上午") ? 8 : shift.equals("下午") ? 13 : 18, c.get(Calendar.HOUR_OF_DAY));
    }

    /** A room's QR code in a camera frame opens the check-in dialog; the check-in is recorded. */
    @Test
    public void checkInByScanningRoomCode() throws Exception {
        Activity cr = Ui.start(Opd_cr.class, member(""));
        Ui.click(cr.findViewById(R.id.btn1));
        // Lets Robolectric report the camera permission as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity cap = (CaptureActivity) Ui.next();
        Camera.Size s = cap.camera.getParameters().getPreviewSize();
        // An NV21 frame holds width times height luma bytes plus half that again for chroma; for
        // example, 640x480 gives 460800 bytes.
        byte[] blank = new byte[s.width * s.height * 3 / 2];
        // A uniform frame holds no code, so no dialog may open.
        Arrays.fill(blank, (byte) 200);
        shadowOf(cap.camera).invokePreviewCallback(blank);
        assertNull(Ui.dialog());
        shadowOf(cap.camera).invokePreviewCallback(frame("ZKO" + roc(LocalDate.now()) + "S1DD104", s));
        Dialog dlg = Ui.dialog();
        // Checking in with an empty ID shows a toast.
        Ui.click(dlg.findViewById(R.id.button1));
        assertEquals("請輸入身分證字號", ShadowToast.getTextOfLatestToast());
        ((EditText) dlg.findViewById(R.id.ed_uid)).setText("Q102030402");
        Ui.click(dlg.findViewById(R.id.button1));
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("報到成功！蔡佳玲醫師 5 號"));
        ok();
        // Confirming the result reopens Opd_cr and finishes the capture activity.
        assertEquals(Opd_cr.class.getName(), started().getComponent().getClassName());
        assertTrue(cap.isFinishing());
    }

    /** The room-code lookup answers its own call; a check-in that gets no answer says so, not an earlier result. */
    @Test
    public void lookupAndCheckInWithoutAnswer() throws Exception {
        // code is the room code given to the dialog; scan is the payload passed straight to the
        // service below.
        String code = "ZKO" + roc(LocalDate.now()) + "S1DD104", scan = "{\"zone\":\"K\",\"opd_dat\":\"0000101\",\"shift\":\"1\",\"dr_no\":\"D104\",\"idno\":\"  \"}";
        // Opens the check-in dialog directly, without a camera scan.
        FN_MsgDialog.Cr_Reg_Dialog(Ui.start(Opd_cr.class, member("")), "", "", code, "", "");
        ((EditText) Ui.dialog().findViewById(R.id.ed_uid)).setText("B123456780");
        Ui.click(Ui.dialog().findViewById(R.id.button1));
        // This ID has no booking today, and the dialog says so.
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("查無今日掛號資料"));
        ok();
        // Ui.next returns the activity that the ok above opened.
        FN_MsgDialog.Cr_Reg_Dialog(Ui.next(), "", "", code, "", "");
        ((EditText) Ui.dialog().findViewById(R.id.ed_uid)).setText("B123456780");
        Ui.offline(true);
        try {
            Ui.click(Ui.dialog().findViewById(R.id.button1));
            // The offline check-in shows the network notice, not the earlier "no booking" result.
            assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("網路中斷，請再試一次"));
            Ui.offline(false);
            // Back online, the service gives its own answer for this scan.
            assertTrue(WS_RG.SCAN_CR_QRCODE("K", scan, "").contains("此診次今日未開診"));
            Ui.offline(true);
            WS_RG.SCAN_CR_QRCODE("K", scan, "");
            // Reached only if the offline call returns rather than throws; the expected
            // IOException skips it.
            fail("no answer is no result");
        } catch (java.io.IOException expected) {
        } finally {
            Ui.offline(false);
        }
    }

    @Test
    public void identityQrCode() throws Exception {
        // A logged-in member's ID fills the field. A malformed ID is refused with a toast; a valid
        // one is shown as a QR code image.
        Activity cr = Ui.start(Opd_cr.class, member("A123456789"));
        Ui.click(cr.findViewById(R.id.btn2));
        Dialog dlg = Ui.dialog();
        EditText ed = dlg.findViewById(R.id.ed_uid);
        assertEquals("A123456789", ed.getText().toString());
        ed.setText("A123456780");
        Ui.click(dlg.findViewById(R.id.button2));
        assertEquals("身分證字號格式錯誤，請檢查!", ShadowToast.getTextOfLatestToast());
        ed.setText("A123456789");
        Ui.click(dlg.findViewById(R.id.button2));
        // FN.pb is the progress dialog shown while the code is fetched.
        until(() -> !FN.pb.isShowing());
        assertEquals("產生成功！", ShadowToast.getTextOfLatestToast());
        ImageView pic = dlg.findViewById(R.id.pic);
        assertEquals(View.VISIBLE, pic.getVisibility());
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) pic.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Reads the bitmap's pixels and decodes them back to text with ZXing.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertTrue(code.startsWith("PTA1234567890001234"));
    }

    /** Each tap shows the code of the ID typed, a reopened dialog a fresh one, a failed call none. */
    @Test
    public void qrCodeOfEachIdAndFailure() throws Exception {
        Activity cr = Ui.start(Opd_cr.class, member("A123456789"));
        Ui.click(cr.findViewById(R.id.btn2));
        Dialog dlg = Ui.dialog();
        ((EditText) dlg.findViewById(R.id.ed_uid)).setText("B220135713");
        Ui.click(dlg.findViewById(R.id.button2));
        until(() -> !FN.pb.isShowing());
        // The code shown is for the ID typed, not the member's own ID.
        assertTrue(opdregQr(dlg.findViewById(R.id.pic)).startsWith("PTB2201357130002345"));
        Ui.click(dlg.findViewById(R.id.button1));
        Ui.click(cr.findViewById(R.id.btn2));                          // reopened with the saved ID
        Dialog again = dlg;
        // Takes the last shown dialog that has a pic view, which is the reopened one.
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.pic) != null) again = d;
        assertTrue(again != dlg);
        until(() -> !FN.pb.isShowing());
        // The reopened dialog fetches a new code for the saved ID.
        assertTrue(opdregQr(again.findViewById(R.id.pic)).startsWith("PTA1234567890001234"));
        Ui.offline(true);
        try {
            Ui.click(again.findViewById(R.id.button2));
            until(() -> !FN.pb.isShowing());
        } finally {
            Ui.offline(false);
        }
        assertEquals("產生失敗！請再點選一次。", ShadowToast.getTextOfLatestToast());
        // A failed call hides the image instead of leaving the previous code on screen.
        assertEquals(View.GONE, again.findViewById(R.id.pic).getVisibility());
    }

    /** The text of the QR code an image view shows. */
    private static String opdregQr(ImageView pic) throws Exception {
        // PURE_BARCODE below tells ZXing that the image holds only the code with no other content,
        // so it skips searching for it.
        assertEquals(View.VISIBLE, pic.getVisibility());
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) pic.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    // ------------------------------------------------------------------ helpers

    /** Zone K and the member state the login code leaves ("" = not logged in); an empty intent. */
    private static Intent member(String id) {
        // Each FN field takes the value returned by Set_SharePref. The remark and birthday are
        // empty when the ID is empty.
        Context c = RuntimeEnvironment.getApplication();
        FN.sp = c.getSharedPreferences(FN.ZONE_LOC, 0);
        FN.zone = FN.zone_loc = FN.Set_SharePref(c, "edit", "ZONE_LOC", "K");
        FN._adm_idno = FN.Set_SharePref(c, "edit", "_ADMIN_IDNO", id);
        FN._adm_remark = FN.Set_SharePref(c, "edit", "_ADMIN_REMARK", id.isEmpty() ? "" : "A");
        FN.Set_SharePref(c, "edit", "_ADMIN_BIRTHDAY", id.isEmpty() ? "" : "0650315");
        FN.Set_SharePref(c, "edit", "_PAGE_IDNO", id);
        return new Intent();
    }

    /** Confirms, picks the birthday 75/03/09 on the wheels and confirms the booking. */
    private static void book(Activity rsv) {
        // Pressing button1 opens a dialog with year, month and day wheels.
        Ui.click(rsv.findViewById(R.id.button1));
        Dialog wheels = Ui.dialog();
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(75);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(3);
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(9);
        // btn1 accepts the wheels, and ok confirms the booking that follows.
        Ui.click(wheels.findViewById(R.id.btn1));
        ok();
    }

    /** Opd_rg_can with its ID field focused, as the layout asks (Robolectric tracks focus for getCurrentFocus apart). */
    private static Activity rgCan() {
        FN.sp = RuntimeEnvironment.getApplication().getSharedPreferences(FN.ZONE_LOC, 0);   // as Splash leaves it
        Activity can = Ui.start(Opd_rg_can.class, new Intent());
        // Robolectric tracks getCurrentFocus apart from view focus, so the ID field is set as the
        // current focus by hand.
        shadowOf(can).setCurrentFocus(can.findViewById(R.id.ed_uid));
        return can;
    }

    /**
     * Fills in the ID and the birthday 0750309, submits, and waits for the progress dialog to
     * close before returning the list.
     */
    private static ListView query(Activity can, String id) {
        ((EditText) can.findViewById(R.id.ed_uid)).setText(id);
        ((EditText) can.findViewById(R.id.ed_bday)).setText("0750309");
        Ui.click(can.findViewById(R.id.submit_btn));
        until(() -> !FN.pb.isShowing());
        return can.findViewById(R.id.listView1);
    }

    /** Taps the positive button of the dialog on top. */
    private static void ok() {
        // The app shows both platform and support AlertDialogs. A dialog of any other type fails
        // the cast.
        Dialog d = Ui.dialog();
        Ui.click(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Settles until the condition holds (a run's first service calls are slow). */
    private static void until(BooleanSupplier done) {
        // Settles up to 100 times, then asserts, so a condition that never holds fails the test
        // instead of hanging.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Ui.settle();
        assertTrue(done.getAsBoolean());
    }

    private static void key(View v) {
        // Enter is sent as a key down and a key up.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Ui.settle();
    }

    private static Intent spoken(String s) {
        // The result list holds one phrase.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(s)));
    }

    private static Intent started() {
        // Each call removes the next queued intent and returns it, or returns null when the queue
        // is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drain() {
        while (started() != null) ;
    }

    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a fresh view.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String texts(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Joins the texts of every row in order.
        for (int i = 0; i < lv.getCount(); i++) sb.append(Ui.texts(row(lv, i)));
        return sb.toString();
    }

    private static String roc(LocalDate d) {
        // The ROC year is the AD year minus 1911, padded to three digits, followed by MMDD; a 2024
        // date begins with 113.
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    /** An NV21 preview frame of the camera's size showing text as a QR code. */
    private static byte[] frame(String text, Camera.Size s) throws Exception {
        // The code is drawn at the full preview size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height);
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // A chroma value of 128 means no colour, so only the luma carries the code.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < s.height; y++)
            for (int x = 0; x < s.width; x++) nv21[y * s.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        return nv21;
    }
}
