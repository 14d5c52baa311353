/*
 * Robolectric tests of the main screen and the features reachable from it. They cover switching
 * zones from the drawer or the pager, the update prompt, the hospital notice and its spoken
 * reading, the 24-hour phone line, mail to the developers, settings, the back key, a push message,
 * and the drawer's QR code. Screens open through home, a helper of AccountJobsTest, and their
 * dialogs are checked with its texts and press helpers. Speech is checked by driving the last
 * TextToSpeech instance by hand.
 */
package tw.org.ELRONIA;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import mytools.basic.FN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.ELRONIA.AccountJobsTest.home;
import static tw.org.ELRONIA.AccountJobsTest.press;
import static tw.org.ELRONIA.AccountJobsTest.texts;

/** The main screen: switching the zone, update notice, hospital notice, 24-hour line, mail, settings, exit, push, QR code. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns "-" for a key that has never been written, so an unset preference can be told apart
     * from an empty one.
     */
    private String pref(String key) {
        return FN.Set_SharePref(app, "read", key, "-");
    }

    private static int icon(Activity a, int id) {
        // Gives the resource id the ImageView's drawable was loaded from, which lets a test
        // compare icons by id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What the app's latest TextToSpeech says once the engine reports ready. */
    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine under Robolectric never reports ready by itself, so onInit is called with
        // SUCCESS to let the app speak the text it is waiting to say.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void switchZoneFromDrawerAndPager() {
        Sys_main main = home(null);
        ListView zones = main.findViewById(R.id.listView);
        // Tapping row 1 of the drawer's zone list chooses L; the preference changes at once, and a
        // new main screen opens on pager page 1.
        zones.performItemClick(zones.getAdapter().getView(1, null, zones), 1, 1);
        assertEquals("L", pref("ZONE_LOC"));
        Activity l = Ui.next();
        assertEquals("L", FN.zone);
        ViewPager pager = l.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Zone L shows the placeholder icon where zone K shows the parking item.
        assertEquals(R.drawable.ic_noitem, icon(l, R.id.item_btn11));     // no parking outside K

        // Moving the pager back to page 0 sets the zone to K in both the static field and the
        // preference.
        pager.setCurrentItem(0);                                          // swipe back to K
        assertEquals("K", FN.zone);
        assertEquals("K", pref("ZONE_LOC"));
        assertEquals(R.drawable.ic_item17, icon(l, R.id.item_btn11));
    }

    @Test
    public void olderAppIsToldToUpdate() {
        // A version code of 0 makes the installed app older than the version the server reports,
        // which brings up the update prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        home(null);
        Dialog d = Ui.dialog();
        assertTrue(texts(d).contains("系統已發佈新版本，請立即更新後再使用!"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=tw.org.ELRONIA", store.getDataString());
    }

    @Test
    public void readHospitalNotice() throws Exception {
        // The expected notice is read from the stub server's data file: the first line that starts
        // with "*" and a tab, and its third tab-separated field.
        String msg = Files.readAllLines(Paths.get("stubs/server/data/appinfo.tsv")).stream()
                .filter(l -> l.startsWith("*\t")).findFirst().get().split("\t")[2];
        // Voice is turned on so that the notice dialog's positive button reads the notice aloud.
        FN.Set_SharePref(app, "edit", "_ISOPEN_VOICE", "Y");
        Sys_main main = home(null);
        TextView notice = main.findViewById(R.id.sys_msg_txt);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(msg, notice.getText().toString());
        // A single ACTION_DOWN on the notice text is enough to open its dialog.
        notice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Ui.settle();
        Dialog d = Ui.dialog();
        assertTrue(texts(d).contains("醫院重要通知\n" + msg));
        press(d, DialogInterface.BUTTON_POSITIVE);                         // 語音說明
        assertEquals(msg, spoken());
    }

    @Test
    public void callZone24HourLine() {
        Sys_main main = home(null);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Ui.click(main.findViewById(R.id.zone_tel));
        Dialog d = Ui.dialog();
        assertTrue(texts(d).contains("艾隆醫院總院 - 24小時服務電話\n總機電話：04-22001000"));
        press(d, DialogInterface.BUTTON_POSITIVE);                         // 撥 號
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:04-22001000", call.getDataString());
    }

    /** Dialing before the call permission is granted asks for it and places no call. */
    @Test
    public void callZone24HourLineAsksPermissionFirst() {
        Sys_main main = home(null);
        Ui.click(main.findViewById(R.id.zone_tel));
        press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);           // 撥 號
        // The call permission was not granted in this test, so pressing dial must request
        // CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started intent and fails if any of them is a call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertTrue(!Intent.ACTION_CALL.equals(i.getAction()));
    }

    @Test
    public void emailDevelopers() {
        Ui.click(home(null).findViewById(R.id.tv_contact));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("app-dev@hospital.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("聯絡 - 示範醫院APP開發者", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void changeSettings() {
        Sys_main main = home(null);
        Ui.click(main.findViewById(R.id.tv_sys));
        Activity opt = Ui.next();
        Ui.click(opt.findViewById(R.id.switch_btn));
        assertEquals("Y", pref("_ISOPEN_VOICE"));
        assertEquals("開啟語音", spoken());
        Ui.click(opt.findViewById(R.id.switch_btn2));
        assertEquals("Y", pref("_ISOPEN_DRPIC"));
        Ui.click(main.findViewById(R.id.zone_menu));                       // the main screen now speaks
        assertEquals("選擇院區", spoken());
    }

    @Test
    public void backKeyLeavesApp() {
        Sys_main main = home(null);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One back press shows the RepeatBackKeyToExit toast and also finishes the activity.
        assertEquals(main.getString(R.string.RepeatBackKeyToExit), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Ui.waitFor(2000);
    }

    @Test
    public void pushMessageNotifiesAndOpensMainScreen() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.body", "門診異動").putExtra("msg", "明日上午骨科門診停診");
        // The push is delivered through onStartCommand with the messaging action, and the "msg"
        // extra becomes the notification's text.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onStartCommand(push, 0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The app's notification is looked up by id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("明日上午骨科門診停診", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // MyNotice keeps the latest message in a private field, which is read by reflection from
        // its singleton.
        Field last = MyNotice.class.getDeclaredField("message");
        last.setAccessible(true);
        assertEquals("明日上午骨科門診停診", last.get(MyNotice.getInstance()));
        // Sending the notification's content intent must open the main screen.
        n.contentIntent.send();
        assertTrue(Ui.next() instanceof Sys_main);
    }

    @Test
    public void drawerQrCodeHoldsAppLink() throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) home(null).findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies the drawer image's pixels so that ZXing can decode the QR code; its text must
        // equal FN.cch_qrcode_str.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals(FN.cch_qrcode_str, text);
    }
}
