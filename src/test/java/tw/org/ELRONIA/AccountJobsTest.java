/*
 * Robolectric UI tests of member sign-up, login, password recovery, forced password change,
 * logout, the family list, and acting for a family member. The Ui helper drives these screens.
 * Each test checks toasts, shared preferences, the rg_list table in the local SQLite database, and
 * the member rows of the stub server. home() resets FN's static login fields, stores the privacy
 * mark and zone K, optionally writes a logged-in member, and runs Splash until Sys_main opens. The
 * tests rely on member rows shipped in stubs/server/data, and they read the written copy in
 * stubs/server/state once it exists.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import mytools.basic.FN;
import mytools.basic.MySqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, login, forgotten and forced password, logout, family list, acting for a family member. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /** The main screen after Splash, terms accepted and zone K stored; member != null: logged in as the login code leaves it. */
    static Sys_main home(String member) {
        Context app = RuntimeEnvironment.getApplication();
        // Clears FN's static login fields, so the main screen judges login only from what this
        // test stores.
        FN._adm_idno = "";
        FN._adm_remark = "";
        FN.Set_SharePref(app, "edit", "_ADMIN_PRIVACY_MARK", "Y");
        FN.Set_SharePref(app, "edit", "ZONE_LOC", "K");
        if (member != null) loggedIn(member);
        Ui.start(Splash.class, new Intent());
        // Lets the splash delay run out so that Splash starts the next screen, which Ui.next()
        // then returns.
        Ui.waitFor(FN.SPLASH_DISPLAY_LENGHT);
        return (Sys_main) Ui.next();
    }

    private static void loggedIn(String id) {
        Context app = RuntimeEnvironment.getApplication();
        // Stores what a login leaves behind: the ID, remark "A", and a family row for the member
        // itself with an empty birthday.
        FN.Set_SharePref(app, "edit", "_ADMIN_IDNO", id);
        FN._adm_remark = FN.Set_SharePref(app, "edit", "_ADMIN_REMARK", "A");
        FN.Ist_Adm_family(app, id, id, "A", "");
    }

    static void press(Dialog d, int which) {
        // Dialogs here are either framework or support-library AlertDialogs. Each type has its own
        // getButton, so the cast follows the actual type.
        Ui.click(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which));
    }

    static String texts(Dialog d) {
        return Ui.texts(d.getWindow().getDecorView());
    }

    private static String pref(String key) {
        // The default "-" tells an absent key apart from a stored empty string.
        return FN.Set_SharePref(RuntimeEnvironment.getApplication(), "read", key, "-");
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The stand-in's member row (idno, mobile, birth, pwd, chg) as written, or as shipped while nothing is written. */
    private static String member(String id) throws Exception {
        // The written state file, once present, takes the place of the shipped data file.
        Path written = Paths.get("stubs/server/state/members.tsv");
        for (String l : Files.readAllLines(Files.exists(written) ? written : Paths.get("stubs/server/data/members.tsv")))
            if (l.startsWith(id + "\t")) return l;
        // When no row matches, the result is an empty string.
        return "";
    }

    private static String family() {
        // Rows are ordered by _id, so the member's own row, added first, comes first. Each row is
        // written as four comma-joined columns ending in ";".
        Cursor c = new MySqlite(RuntimeEnvironment.getApplication()).db.rawQuery("select rg_id, rg_nam, remark, rg_born from rg_list order by _id", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append(',').append(c.getString(1)).append(',').append(c.getString(2)).append(',').append(c.getString(3)).append(';');
        c.close();
        return sb.toString();
    }

    private static Dialog loginDialog(Sys_main main) {
        // While logged out, tapping the user label opens the login dialog.
        Ui.click(main.findViewById(R.id.user_tv));
        return Ui.dialog();
    }

    private static void login(Dialog d, String id, String pwd) {
        type(d, R.id.ed_uid, id);
        type(d, R.id.ed_pwd, pwd);
        Ui.click(d.findViewById(R.id.button2));
    }

    private static View row(Activity family, int i) {
        ListView lv = family.findViewById(R.id.listView1);
        // The row is built straight from the adapter, so the check does not depend on which rows
        // are laid out on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void signUpFromFirstRunPrompt() throws Exception {
        Sys_main main = home(null);
        // With no member stored, the main screen opens with the first-run prompt.
        Dialog prompt = Ui.dialog();
        assertTrue(texts(prompt).contains(main.getString(R.string.user_login_txt)));
        press(prompt, DialogInterface.BUTTON_POSITIVE);           // 進行會員註冊
        // The positive button records "Y" under _ADMIN_MSG_MARK1 and then opens the login dialog.
        assertEquals("Y", pref("_ADMIN_MSG_MARK1"));
        Dialog login = Ui.dialog();
        // button3 of the login dialog opens the registration dialog. The same login dialog is
        // reused for the second attempt below.
        Ui.click(login.findViewById(R.id.button3));
        Dialog reg = Ui.dialog();
        type(reg, R.id.ed_uid, "A123456789");                       // already a member
        type(reg, R.id.ed_mobile, "0912345678");
        // Focusing the birthday field opens a wheel dialog, and btn1 confirms the value currently
        // selected on it.
        reg.findViewById(R.id.ed_bday).requestFocus();              // the birthday wheel
        Ui.click(Ui.dialog().findViewById(R.id.btn1));
        Ui.click(reg.findViewById(R.id.button2));
        assertEquals("此身分證字號已註冊會員", toast());

        Ui.click(login.findViewById(R.id.button3));
        reg = Ui.dialog();
        type(reg, R.id.ed_uid, "C123456781");
        type(reg, R.id.ed_mobile, "0911000333");
        reg.findViewById(R.id.ed_bday).requestFocus();
        Ui.click(Ui.dialog().findViewById(R.id.btn1));
        // Confirming the wheel untouched gives 0700101.
        assertEquals("0700101", ((TextView) reg.findViewById(R.id.ed_bday)).getText().toString());
        Ui.click(reg.findViewById(R.id.button2));
        assertEquals(main.getString(R.string.mbr_login_text12), toast());
        assertFalse(reg.isShowing());
        // A new member row holds the mobile number as its first password, with change flag Y, in
        // the order idno, mobile, birth, pwd, chg.
        assertEquals("C123456781\t0911000333\t0700101\t0911000333\tY", member("C123456781"));
        assertEquals("C123456781", pref("_ADMIN_IDNO"));
        assertEquals("0700101", pref("_ADMIN_BIRTHDAY"));
        // Registration also logs the member in and adds one rg_list row for them, with remark A
        // and the chosen birthday.
        assertEquals("C123456781,C123456781,A,0700101;", family());
    }

    @Test
    public void logInFromMainScreen() {
        Sys_main main = home(null);
        assertEquals("請登入會員", ((TextView) main.findViewById(R.id.user_tv)).getText().toString());
        Dialog d = loginDialog(main);
        // A wrong password only shows a toast, and the dialog stays open for the retry.
        login(d, "A123456789", "4321");
        assertEquals("身分證字號或密碼錯誤", toast());
        login(d, "A123456789", "1234");
        assertEquals(main.getString(R.string.mbr_login_text15), toast());
        assertEquals("A123456789", pref("_ADMIN_IDNO"));
        assertEquals("A", pref("_ADMIN_REMARK"));
        // A login by password adds the member's own row without a birthday.
        assertEquals("A123456789,A123456789,A,;", family());
        Activity again = Ui.next();
        // The main screen is restarted, and it shows the ID with its middle four characters
        // masked.
        assertEquals("A12****789", ((TextView) again.findViewById(R.id.user_tv)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.menu_tb3).getVisibility());
        assertEquals("離開系統", ((TextView) again.findViewById(R.id.tv_login)).getText().toString());
    }

    @Test
    public void labLoginWaitsForTheReplyOffTheClick() {   // the lab login of Mbr_login
        // Zone K is set both in preferences and in the static FN.zone that the login screen reads.
        FN.zone = FN.Set_SharePref(RuntimeEnvironment.getApplication(), "edit", "ZONE_LOC", "K");
        Activity login = Ui.start(Mbr_login.class, new Intent());
        ((EditText) login.findViewById(R.id.ed_uid)).setText("A123456789");
        ((EditText) login.findViewById(R.id.ed_chart)).setText("0001234");
        ((EditText) login.findViewById(R.id.ed_bday)).setText("0650315");
        // Clearing the started activities first means the peek afterwards sees only what this
        // click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.submit_btn).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());   // the tap returns at once
        assertTrue(texts(Ui.dialog()).contains("驗證中..."));
        // Up to 100 settle rounds are allowed while the progress dialog is still showing, and the
        // loop ends as soon as it closes.
        for (int i = 0; i < 100 && mytools.basic.ProgressDialogUtil.mAlertDialog != null && mytools.basic.ProgressDialogUtil.mAlertDialog.isShowing(); i++) Ui.settle();
        assertTrue(Ui.next() instanceof Lab_page1);
    }

    @Test
    public void logInKeepsNoPasswordOnTheDevice() {
        Sys_main main = home(null);
        login(loginDialog(main), "A123456789", "1234");
        assertEquals(main.getString(R.string.mbr_login_text15), toast());
        // "-" shows that no password was stored under _CN_PWD.
        assertEquals("-", pref("_CN_PWD"));
    }

    @Test
    public void accountCallsWithoutAnswer() {
        Dialog login = loginDialog(home(null));
        // This member has the change flag set, so the login opens a change-password dialog. That
        // dialog is filled in now and submitted offline later.
        login(login, "H200400500", "h123");
        Dialog change = Ui.dialog();
        type(change, R.id.ed_1, "h456");
        type(change, R.id.ed_2, "h456");
        Ui.click(login.findViewById(R.id.button3));
        Dialog reg = Ui.dialog();
        type(reg, R.id.ed_uid, "C123456781");
        type(reg, R.id.ed_mobile, "0911000333");
        reg.findViewById(R.id.ed_bday).requestFocus();
        Ui.click(Ui.dialog().findViewById(R.id.btn1));
        // Every network call fails from here on. The finally block brings the network back for
        // later tests.
        Ui.offline(true);
        try {
            Ui.click(reg.findViewById(R.id.button2));
            assertEquals("網路中斷，請再試一次", toast());
            // The change, registration, login and recovery dialogs are all opened before going
            // offline, so each submit is the first thing to meet the failure.
            Ui.click(change.findViewById(R.id.button2));
            assertEquals("網路中斷，請再試一次", toast());
            login(login, "A123456789", "1234");
            assertEquals("網路中斷，請再試一次", toast());
            Ui.click(login.findViewById(R.id.button4));
            Dialog d = Ui.dialog();
            type(d, R.id.ed_uid, "G100200301");
            type(d, R.id.ed_mobile, "0933000111");
            Ui.click(d.findViewById(R.id.button2));
            assertEquals("網路中斷，請再試一次", toast());
        } finally {
            Ui.offline(false);
        }
    }

    @Test
    public void recoverForgottenPassword() throws Exception {
        Sys_main main = home(null);
        // While logged out, the drawer's item opens the same login dialog.
        Ui.click(main.findViewById(R.id.tv_logout));                  // drawer: 登入會員
        Dialog login = Ui.dialog();
        Ui.click(login.findViewById(R.id.button4));
        Dialog d = Ui.dialog();
        type(d, R.id.ed_uid, "G100200301");
        type(d, R.id.ed_mobile, "0933000999");
        Ui.click(d.findViewById(R.id.button2));
        assertEquals("手機號碼與註冊資料不符", toast());
        // A mobile number that does not match leaves the row unchanged: the old password g123 and
        // flag N.
        assertTrue(member("G100200301").endsWith("\tg123\tN"));

        Ui.click(login.findViewById(R.id.button4));
        d = Ui.dialog();
        // The lower-case ID is still matched to G100200301.
        type(d, R.id.ed_uid, "g100200301");
        type(d, R.id.ed_mobile, "0933000111");
        Ui.click(d.findViewById(R.id.button2));
        assertEquals(main.getString(R.string.mbr_login_text8), toast());
        // Recovery resets the password to the mobile number and sets the change flag to Y.
        assertEquals("G100200301\t0933000111\t0600101\t0933000111\tY", member("G100200301"));
    }

    @Test
    public void changePasswordWhenForced() throws Exception {
        Dialog login = loginDialog(home(null));
        login(login, "H200400500", "h123");
        Dialog d = Ui.dialog();
        assertTrue(texts(d).contains("請立即變更密碼"));
        // The ID is not stored until the forced change succeeds.
        assertEquals("-", pref("_ADMIN_IDNO"));
        type(d, R.id.ed_1, "h456");
        type(d, R.id.ed_2, "h465");
        Ui.click(d.findViewById(R.id.button2));
        assertEquals("密碼不一致，請再次確認。", toast());
        type(d, R.id.ed_2, "h456");
        Ui.click(d.findViewById(R.id.button2));
        Dialog done = Ui.dialog();
        assertTrue(texts(done).contains("變更密碼成功!"));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        // The new password is saved and the change flag is cleared to N.
        assertTrue(member("H200400500").endsWith("\th456\tN"));

        // The login dialog is still open, so the member logs in again with the new password.
        login(login, "H200400500", "h456");
        assertEquals("H200400500", pref("_ADMIN_IDNO"));
        assertTrue(Ui.next() instanceof Sys_main);
    }

    @Test
    public void logOutFromDrawer() {
        Sys_main main = home("A123456789");
        // _PAGE_IDNO is set here so the test can show that logging out leaves it as it was.
        FN.Set_SharePref(main, "edit", "_PAGE_IDNO", "A123456789");
        Ui.click(main.findViewById(R.id.tv_login));
        Dialog d = Ui.dialog();
        assertTrue(texts(d).contains("登出會員"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Logging out removes the stored ID and remark.
        assertEquals("-", pref("_ADMIN_IDNO"));
        assertEquals("-", pref("_ADMIN_REMARK"));
        assertEquals("A123456789", pref("_PAGE_IDNO"));
        Activity again = Ui.next();
        assertEquals("請登入會員", ((TextView) again.findViewById(R.id.user_tv)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.menu_tb3).getVisibility());
    }

    @Test
    public void manageFamilyMembers() {
        Sys_main main = home("A123456789");
        // While logged in, tapping the user label opens the right drawer, and Layout7 in it opens
        // the family list.
        Ui.click(main.findViewById(R.id.user_tv));                    // right drawer
        Ui.click(main.findViewById(R.id.Layout7));
        Activity fam = Ui.next();
        assertTrue(Ui.texts(row(fam, 0)).contains("會 員"));
        EditText uid = fam.findViewById(R.id.ed_uid);
        shadowOf(fam).setCurrentFocus(uid);                         // typed in: the field has focus
        uid.setText("E222333440");
        ((EditText) fam.findViewById(R.id.ed_bday)).setText("0800505");
        ((EditText) fam.findViewById(R.id.ed_nam)).setText("媽媽");
        Ui.click(fam.findViewById(R.id.submit_btn));
        // An ID that differs from the accepted one only in its last digit is refused with the
        // mbr_login_text6 toast.
        assertEquals(fam.getString(R.string.mbr_login_text6), toast());
        uid.setText("E222333443");
        Ui.click(fam.findViewById(R.id.submit_btn));
        // A valid ID first asks for confirmation, and the row is added only after the positive
        // button.
        press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);       // 家屬清單資料是否正確!
        assertEquals("資料新增成功!", toast());
        String added = Ui.texts(row(fam, 1));
        // The new family row comes second, with the name, the masked ID and the family label.
        assertTrue(added.contains("媽媽\n") && added.contains("E22****443\n") && added.contains("家 屬\n"));

        Ui.click(row(fam, 1).findViewById(R.id.textView3));          // edit
        Dialog edit = Ui.dialog();
        type(edit, R.id.editText3, "母親");
        Ui.click(edit.findViewById(R.id.btn1));
        assertEquals("修改完成", toast());
        assertTrue(Ui.texts(row(fam, 1)).contains("母親\n"));

        // Deleting asks for confirmation, and afterwards only the member's own row is left.
        Ui.click(row(fam, 1).findViewById(R.id.ic_del_btn));
        press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(fam.getString(R.string.mbr_family_text5), toast());
        assertEquals("A123456789,A123456789,A,;", family());
    }

    @Test
    public void actForFamilyMember() {
        loggedIn("A123456789");
        // A family row with remark Y is inserted straight into rg_list, without going through the
        // screen.
        new MySqlite(RuntimeEnvironment.getApplication()).db.execSQL("insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,?,'Y',?)",
                new Object[]{"J101202301", "爸爸", "0450607"});
        Activity fam = Ui.start(Mbr_family.class, new Intent());
        // The member's own row has no birthday, so tapping it asks for one and opens the edit
        // dialog.
        Ui.click(row(fam, 0).findViewById(R.id.layout1));            // the member: no birthday yet
        assertEquals("請填入生日，並儲存資料。", toast());
        assertTrue(texts(Ui.dialog()).contains("編修資料"));

        Ui.click(row(fam, 1).findViewById(R.id.layout1));
        Dialog d = Ui.dialog();
        assertTrue(texts(d).contains("[ 爸爸 ] J10****301"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Acting for a family member replaces the stored ID, birthday, nickname and remark with
        // that relative's.
        assertEquals("J101202301", pref("_ADMIN_IDNO"));
        assertEquals("0450607", pref("_ADMIN_BIRTHDAY"));
        assertEquals("爸爸", pref("_ADMIN_NICK_NAM"));
        assertEquals("Y", pref("_ADMIN_REMARK"));
        Activity main = Ui.next();
        // The main screen then shows the relative's ID, masked.
        assertEquals("J10****301", ((TextView) main.findViewById(R.id.user_tv)).getText().toString());
    }
}
