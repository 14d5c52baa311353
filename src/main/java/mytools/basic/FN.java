/*
 * Static toolbox and shared state for the app's screens. It covers preference storage in the
 * ZONE_LOC file, token calls through WS, zone tables, conversion between Gregorian and ROC dates
 * (year minus 1911), dialogs, JSON filtering and sorting, image loading, speech and calendar
 * intents. The public static fields act as process-wide state that screens write and read instead
 * of passing values. Every zone lookup goes through Get_Zone_Point, whose index into ZONES also
 * indexes LOC(), SHORT_NAM and the three phone tables, so those arrays must keep the same order
 * and length.
 */
package mytools.basic;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dratera.idv.tw.mylibrary.Sys_fun;
import tw.org.ELRONIA.R;

/**
 * 共用函式與共用狀態：偏好設定、院區資料、日期、對話框、圖片與語音。
 */
public class FN {
    //= 常數 ==============/
    public static final String APP_COD = "APP01";
    public static final String APP_MAIL = "app-dev@hospital.example";
    public static final String ZONE_LOC = "ZONE_LOC";      // 偏好設定檔名，也是院區的鍵
    public static final int SPLASH_DISPLAY_LENGHT = 4000;  // 停留螢幕的時間
    public static String k8s_token = "elronia-app-partner";
    public static String cch_qrcode_str = "https://www.hospital.example/app";
    public static final Sys_fun htz_obj = new Sys_fun();
    /**
     * Static initialisers run in textual order, so this runs after htz_obj has been built. Placing
     * it above htz_obj would call a method on null during class loading.
     */
    public static final String CCHAPIKey = htz_obj.Get_TCAPIKey(APP_COD);

    //= 共用狀態 ==============/
    public static String zone = "K";
    public static String zone_loc = "";
    public static int zone_point;
    public static Calendar calendar;
    public static int mYear, mMonth, mDay;
    public static String shift;
    public static List<Map<String, Object>> data;
    public static String search_text, dpt_nam, sys_chart;
    public static String _token_str = "";
    public static String _token_type = "";
    public static String _adm_idno = "";
    public static String _adm_remark = "";
    public static String _adm_birthday = "";
    public static String _adm_chart = "";
    public static String _adm_nickname = "";
    public static String _adm_privacy_mark = "";
    public static String _adm_sys_mark1 = "";
    public static String _page_idno = "";
    public static int _pd_num;
    public static boolean isExit = false;
    public static String isopen_voice = "";
    public static String isopen_drpic = "";
    public static List<Activity> activityList = new ArrayList<Activity>();
    public static InputMethodManager imm;
    public static SharedPreferences sp;
    public static TextToSpeech tts;
    public static ProgressDialog pb;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;
    public static String or_data;
    public static String pharm_qrcode;
    public static String[] qrcode_str;
    public static String qrcode_p1, qrcode_p2;

    // 院區代碼，依分頁順序
    private static final String[] ZONES = {"K", "L", "U", "D", "B", "N", "T", "H"};
    private static final String[] SHORT_NAM = {"總院", "東林", "雲峰", "大和", "碧山", "南岸", "天河", "鶴鳴"};
    private static final String[] PHONE = {"04-22001000", "04-23002000", "04-24003000", "04-25004000",
            "04-26005000", "049-2006000", "05-5007000", "04-27008000"};
    private static final String[] PHONE1 = {"04-22001100", "04-23002100", "04-24003100", "04-25004100",
            "04-26005100", "049-2006100", "05-5007100", "04-27008100"};
    private static final String[] PHONE2 = {"04-22001200", "04-23002200", "04-24003200", "04-25004200",
            "04-26005200", "049-2006200", "05-5007200", "04-27008200"};

    //= 偏好設定與系統 ==============/
    // mode: read 讀取(未設定時回傳 value 本身)、edit 寫入並回傳寫入值、del 刪除並回傳 ""
    public static String Set_SharePref(Context ctx, String mode, String key, String value) {
        // Every mode uses the same private (mode 0) preferences file. Any mode other than read or
        // edit, not only del, removes the key.
        SharedPreferences pref = ctx.getSharedPreferences(ZONE_LOC, 0);
        if (mode.equals("read")) {
            // value doubles as the default, so a missing key returns the caller's own argument.
            return pref.getString(key, value);
        }
        if (mode.equals("edit")) {
            // commit writes synchronously before returning, so a read later in the same flow sees
            // the new value.
            pref.edit().putString(key, value).commit();
            return value;
        }
        pref.edit().remove(key).commit();
        return "";
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        return ni != null && ni.isConnected();
    }

    // 設定app 使用網路資源政策：允許主執行緒連網
    public static void os_policy() {
        // Lifts the thread policy of the calling thread. Without it, the synchronous WS calls made
        // from UI code would throw NetworkOnMainThreadException, so call it first, as Bed_page1
        // does in onCreate.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    // 取得授權碼 (WS.Get_AccessToken)
    public static String Get_K8s_Token() {
        try {
            // The body is a small JSON object, e.g. {"APP_COD":"APP01"}. A reply is trimmed of
            // surrounding whitespace, and both a null reply and an IOException give "".
            String r = WS.Get_AccessToken("{\"APP_COD\":\"" + APP_COD + "\"}");
            return r == null ? "" : r.trim();
        } catch (IOException e) {
            return "";
        }
    }

    // 驗證授權碼 (WS.Chk_AccessToken)，回傳 "true"/"false"，失敗為 ""
    public static String Chk_Token(String token) {
        try {
            String r = WS.Chk_AccessToken("{\"APP_COD\":\"" + APP_COD + "\"}", token);
            return r == null ? "" : r.trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static int Get_verCode(Activity act) {
        try {
            return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package can't normally be missing, but the checked exception must be
            // handled; 0 is returned in that case.
            return 0;
        }
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    // 撥號權限
    public static void Get_Call_permit(Activity act) {
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when not yet granted. Request code 1 identifies this request in the
            // activity's permission-result callback.
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    // 結束先前開啟的畫面
    public static void killall() {
        // Only activities added to activityList are finished. Clearing the list afterwards stops
        // it holding references to finished activities.
        for (Activity a : activityList) {
            a.finish();
        }
        activityList.clear();
    }

    // 閒置超過 5 分鐘 return "1"
    public static String App_timeout(Context ctx, long lastActivity) {
        // The limit is 5*60*1000 = 300000 ms of wall-clock time. An idle time of exactly 300000 ms
        // still gives "0".
        return (new Date().getTime() - lastActivity > 5 * 60 * 1000) ? "1" : "0";
    }

    // 寫入本機家屬清單 (已有此證號則不重複寫入)
    public static void Ist_Adm_family(Context ctx, String rg_id, String rg_nam, String remark, String rg_born) {
        // A new helper is opened on each call. The count query binds rg_id as a parameter, so
        // calling twice with the same ID leaves one row.
        MySqlite dbHelper = new MySqlite(ctx);
        Cursor cur = dbHelper.db.rawQuery("select count(*) as count from rg_list where rg_id=?;", new String[]{rg_id});
        cur.moveToFirst();
        int c = cur.getInt(0);
        cur.close();
        if (c == 0) {
            dbHelper.db.execSQL("insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,?,?,?)",
                    new Object[]{rg_id, rg_nam, remark, rg_born});
        }
    }

    // 身分證字號/居留證號檢查碼
    public static boolean Check_idno(String idno) {
        // Delegates the whole check to Sys_fun.CheckIdno.
        return htz_obj.CheckIdno(idno);
    }

    public static boolean isNumeric(String s) {
        // An empty string gives false, since + needs at least one digit.
        return s.matches("[0-9]+");
    }

    // 遮蔽證號第 4~7 碼
    public static String cover_idno(String idno) {
        // IDs shorter than 7 characters come back unchanged. Otherwise the characters at indexes 3
        // to 6 become four asterisks, e.g. A123456789 becomes A12****789.
        return idno.length() < 7 ? idno : idno.substring(0, 3) + "****" + idno.substring(7);
    }

    public static String Get_ExcptMsg(String code) {
        return htz_obj.Get_EXCPTMSG(code);
    }

    public static String Get_memrm_msg(String code) {
        if (code.equals("E01")) return "身分證字號或密碼錯誤";
        if (code.equals("E02")) return "尚未註冊會員";
        if (code.equals("E03")) return "此身分證字號已註冊會員";
        if (code.equals("E04")) return "手機號碼與註冊資料不符";
        if (code.equals("E05")) return "出生日期與註冊資料不符";
        // Unlike Sys_info.ExcptMsg, any unmatched code here, E or not, gives a failure text with
        // the code.
        return "會員作業失敗(" + code + ")";
    }

    // 預約掛號字串："RGX"+8空白+證號(10)+生日(7)+看診日(7)+節次(1)+醫師代號+結尾
    public static String set_RGXRGSTRING(String dr_no, String idno, String birth, String opd_dat, String shift, String tail) {
        // Both dates are left-padded with zeros to at least 7 characters, e.g. birth "750309"
        // becomes "0750309"; longer strings are not cut. idno is inserted as given, so the later
        // fixed positions hold only when it is 10 characters.
        return "RGX" + "        " + idno + String.format("%7s", birth).replace(' ', '0')
                + String.format("%7s", opd_dat).replace(' ', '0') + shift + dr_no + tail;
    }

    // 語音查詢：無內容 return "1"
    public static String Voice_SearchStr(String spoken) {
        // Whitespace-only input counts as empty and gives "1"; other input comes back trimmed.
        return spoken.trim().equals("") ? "1" : spoken.trim();
    }

    // 語音播報，只有 flag 為 "Y" 時才說
    public static void TTS_SPEAK(Context ctx, final String text, String flag) {
        if (!"Y".equals(flag)) return;
        // Shuts down any earlier engine so only one is kept. Speaking waits for onInit, because
        // the engine can be used only after it reports SUCCESS. QUEUE_FLUSH drops anything still
        // queued.
        if (tts != null) tts.shutdown();
        tts = new TextToSpeech(ctx.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && tts != null) {
                    tts.setLanguage(Locale.TAIWAN);
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "FN");
                }
            }
        });
    }

    //= 院區 ==============/
    // 主機名稱(不含 https:// 與路徑)
    public static String WEB_SRV_URL(String zone) {
        return WS_LAB.WEB_SRV_URL(zone);
    }

    private static String pick(String[] a, String zone) {
        // An unknown zone gives index -1, so every table lookup returns "" instead of throwing.
        int i = Get_Zone_Point(zone);
        return i < 0 ? "" : a[i];
    }

    public static String Get_Zone_Nam(String zone) {
        // LOC() builds a fresh array on each call.
        return pick(LOC(), zone);
    }

    public static String Get_Zone_shortNam(String zone) {
        return pick(SHORT_NAM, zone);
    }

    public static String Get_Zone_phone(String zone) {
        return pick(PHONE, zone);
    }

    public static String Get_Zone_phone1(String zone) {
        return pick(PHONE1, zone);
    }

    public static String Get_Zone_phone2(String zone) {
        return pick(PHONE2, zone);
    }

    public static String Get_opd_txt(String zone) {
        return Get_Zone_Nam(zone) + "門診時間\n上午 08:30-12:00\n下午 13:30-17:00\n晚上 18:00-21:00\n週六下午、週日及國定假日休診";
    }

    public static String Get_tel_txt(String zone) {
        return "人工掛號：" + Get_Zone_phone1(zone) + "\n服務時間：週一至週五 08:00-17:00";
    }

    public static String Get_tel_txt2(String zone) {
        return "語音掛號：" + Get_Zone_phone2(zone) + "\n24小時服務";
    }

    public static String Get_TodoMsg(String zone) {
        return "1. 按「掃描QR Code」掃描慢性病連續處方箋上的條碼。\n"
                + "2. 在日曆上選擇領藥日期，再按「選擇」。\n"
                + "3. 預約成功後，請於預約日攜帶健保卡至" + Get_Zone_shortNam(zone) + "藥局領藥。\n"
                + "4. 如需取消，請再次掃描處方箋後按「取消預約」。";
    }

    public static int Get_Zone_Point(String zone) {
        // Linear search over the eight codes. Matching is case-sensitive, so "k" gives -1.
        return Arrays.asList(ZONES).indexOf(zone);
    }

    public static String[] LOC() {
        return new String[]{"艾隆醫院總院", "艾隆醫院東林分院", "艾隆醫院雲峰分院", "艾隆醫院大和分院",
                "艾隆醫院碧山分院", "艾隆醫院南岸分院", "艾隆醫院天河分院", "艾隆醫院鶴鳴分院"};
    }

    public static String[] accloc() {
        // The clone is a copy, so callers can't reorder the shared ZONES table.
        return ZONES.clone();
    }

    // 主畫面功能開放：8 急診現況、14 慢箋領藥(D 院區未開放)；11 停車、22 血壓血糖、23 虛擬健保卡(只有 K)
    public static boolean Get_main_fun(String zone, int n) {
        // E.g. zone "D" with n 14 gives false, and zone "K" with n 11 gives true. Any function
        // number not listed is enabled in every zone.
        if (n == 8 || n == 14) return !zone.equals("D");
        if (n == 11 || n == 22 || n == 23) return zone.equals("K");
        return true;
    }

    // 進度查詢按鈕：1 門診 2 檢查 3 抽血 4 手術 5 領藥
    public static boolean Get_pb_fun(String zone, int n) {
        // K enables every button, D only 1, and other zones every n up to 4, so button 5 is shown
        // only in K.
        if (zone.equals("K")) return true;
        if (zone.equals("D")) return n == 1;
        return n <= 4;
    }

    public static String[] Dpt_Menu(String zone) {
        return new String[]{"內科系", "外科系", "婦產科/兒科", "其他專科"};
    }

    public static List<HashMap<String, Object>> Get_Dpt_List(String zone) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (String s : Dpt_Menu(zone)) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("item", s);
            list.add(item);
        }
        return list;
    }

    public static String Get_Dpt_Kind(int position) {
        // Position 0 maps to kind "1", following the 1-based order of Dpt_Menu.
        return String.valueOf(position + 1);
    }

    public static String[] Orsched_menu() {
        return new String[]{"全部", "開刀中", "恢復室", "回病房", "回加護病房"};
    }

    //= 日期 ==============/
    public static String Get_Shift(int shift) {
        if (shift == 1) return "上午";
        if (shift == 2) return "下午";
        if (shift == 3) return "晚上";
        return "";
    }

    // 1:上午(0-12時) 2:下午(13-17時) 3:晚上
    public static Integer Get_Time_Shift() {
        return Get_Time_Shift(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    static Integer Get_Time_Shift(int hour) {
        // E.g. hour 12 gives 1, 17 gives 2 and 18 gives 3.
        return hour <= 12 ? 1 : hour <= 17 ? 2 : 3;
    }

    public static String Get_Timing(String code) {
        if (code.equals("B")) return "空腹";
        if (code.equals("A")) return "飯後";
        if (code.equals("S")) return "睡前";
        // Unknown codes come back unchanged, so raw codes still show.
        return code;
    }

    // 民國日期 yyy/MM/dd，month 為 0~11
    public static String setDateFormat(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient, so an out-of-range day rolls over, e.g. (2024, 1, 30) becomes 1
        // March. The year minus 1911 is padded to 3 digits, giving "113/03/01".
        c.set(year, month, day);
        return String.format(Locale.US, "%03d/%02d/%02d", c.get(Calendar.YEAR) - 1911,
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    // 西元日期 yyyyMMdd，month 為 0~11
    public static String setDateFormat2(int year, int month, int day) {
        // Unlike setDateFormat, nothing is normalised here, so an invalid day is printed as given.
        return String.format(Locale.US, "%04d%02d%02d", year, month + 1, day);
    }

    // 民國 yyyMMdd -> yyy/MM/dd
    public static String ShortDateFormat(String d) {
        int n = d.length();
        if (n < 5) return d;
        // The last four characters are taken as month and day and the rest as the year, so
        // "990115" becomes "99/01/15". Strings shorter than 5 come back unchanged.
        return d.substring(0, n - 4) + "/" + d.substring(n - 4, n - 2) + "/" + d.substring(n - 2);
    }

    // yyy/MM/dd -> 民國 yyyMMdd
    public static String ShortDateFormat2(String d) {
        return d.replace("/", "").trim();
    }

    public static String GET_DATETIME2() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static String GET_DATETIME3() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String GET_DATETIME4() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    // 今天的民國日期 yyyMMdd
    public static String Get_NowDate() {
        Calendar c = Calendar.getInstance();
        // E.g. 5 March 2024 gives "113/03/05", and removing the slashes gives "1130305".
        return setDateFormat(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).replace("/", "");
    }

    //= 畫面、JSON、圖片 ==============/
    public static void show_ProgressDialog(Context ctx, String title, String message) {
        // Each call replaces the shared pb. Callers dismiss FN.pb, so only the most recent dialog
        // can be reached that way.
        pb = new ProgressDialog(ctx);
        pb.setTitle(title);
        pb.setMessage(message);
        pb.setCancelable(false);
        pb.show();
    }

    // 依各列高度設定 ListView 高度 (放在 ScrollView 內使用)
    public static void setListViewHeightBasedOnChildren(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) return;
        int h = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated and measured with spec 0 (unspecified). The heights are summed
            // and one divider is added per gap, e.g. three 100 px rows with 2 px dividers give
            // 304.
            View item = adapter.getView(i, null, lv);
            item.measure(0, 0);
            h += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = h + lv.getDividerHeight() * (adapter.getCount() - 1);
        lv.setLayoutParams(params);
    }

    // 動態閃爍燈
    public static Animation set_animation() {
        // Fades from opaque to transparent over 500 ms, then back, repeating until the animation
        // is cleared from the view.
        Animation a = new AlphaAnimation(1, 0);
        a.setDuration(500);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);
        return a;
    }

    // 取出 key 值以 value 開頭的資料 ("" 為全部)
    public static JSONArray SelectedJsonArray(JSONArray arr, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            // Prefix match on optString, which gives "" for a missing key. Such rows are kept only
            // when value is itself empty.
            if (arr.getJSONObject(i).optString(key).startsWith(value)) out.put(arr.getJSONObject(i));
        }
        return out;
    }

    // 依 key 排序 (小到大)
    public static JSONArray sortedJsonArray(JSONArray arr, final String key) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < arr.length(); i++) list.add(arr.getJSONObject(i));
        // Plain string comparison, so "10" sorts before "9". Collections.sort is stable, so equal
        // keys keep their input order.
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString(key).compareTo(b.optString(key));
            }
        });
        return new JSONArray(list);
    }

    public static void set_imageLoader(Context ctx) {
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_no_avatar_72)
                .showImageForEmptyUri(R.drawable.ic_no_avatar_72)
                .showImageOnFail(R.drawable.ic_no_avatar_72)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        imageLoader = ImageLoader.getInstance();
        // Built from the application context, so the singleton loader doesn't hold on to an
        // activity.
        imageLoader.init(new ImageLoaderConfiguration.Builder(ctx.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build());
    }

    // 醫師照片網址 (WS.ws_get_drphoto)
    public static String Get_DR_PIC(String zone, String key, String dr_no) {
        // Passes the zone, the service name GET_DR_PIC, the key and the doctor code to
        // WS.ws_get_drphoto.
        return WS.ws_get_drphoto(zone, "GET_DR_PIC", key, dr_no);
    }

    // 藥品圖片網址
    public static String Get_PIC(String itemCod) {
        // The base address for "PIC" comes from Sys_fun, followed by the item code and ".jpg".
        return htz_obj.Get_APIURL("PIC") + itemCod + ".jpg";
    }

    public static int Get_Exam_icon(String comment) {
        // A comment that mentions blood drawing or lab tests gets the blood icon; any other gets
        // the clipboard icon.
        if (comment.contains("抽血") || comment.contains("檢驗")) return R.drawable.icon_blood_90;
        return R.drawable.ic_content_paste_black_24dp;
    }

    public static void SetSchedule(Context ctx, String type, String shift, String opd_dat,
                                   String title, String location, String description) {
        // shift must be a numeric string, or parseInt throws NumberFormatException. Start and end
        // both use the visit day.
        set_gmailcalendar(ctx, opd_dat, opd_dat, Integer.parseInt(shift), title, description, location);
    }

    // 加入行事曆，日期為民國 yyyMMdd，時間依節次
    public static void set_gmailcalendar(Context ctx, String startDate, String endDate, int shift,
                                         String title, String description, String location) {
        // Start and end hour and minute by shift: 1 is 08:30 to 12:00, 2 is 13:30 to 17:00, and
        // any other value 18:00 to 21:00.
        int[] hm = shift == 1 ? new int[]{8, 30, 12, 0} : shift == 2 ? new int[]{13, 30, 17, 0} : new int[]{18, 0, 21, 0};
        Intent it = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, rocMillis(startDate, hm[0], hm[1]))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, rocMillis(endDate, hm[2], hm[3]))
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        ctx.startActivity(it);
    }

    private static long rocMillis(String roc, int hour, int minute) {
        // Adding 19110000 turns ROC yyyMMdd into Gregorian yyyyMMdd, e.g. 1130305 gives 20240305.
        // Division then yields year 2024, month 3 - 1 = 2 (Calendar months start at 0) and day 5.
        int d = Integer.parseInt(roc.trim()) + 19110000;
        Calendar c = Calendar.getInstance();
        // Seconds are zeroed, but the milliseconds keep the current value from getInstance.
        c.set(d / 10000, d / 100 % 100 - 1, d % 100, hour, minute, 0);
        return c.getTimeInMillis();
    }

    //= 共用類別 ==============/
    public static class ViewHolder {
        public TextView tv1, tv2, tv3, tv4, tv5, tv6;
        public RelativeLayout ly;
        public LinearLayout ll, ll2;
        public ImageView imgv, imgv2;
        public ImageButton imgbtn, imgbtn2;
        public Button btn1, btn2, btn3, btn4;
    }

    /**
     * toString returns text, so an ArrayAdapter shows the label while getValue carries the code.
     */
    public static class SpinnerData {
        private String value;
        private String text;

        public SpinnerData(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    // 圖片第一次顯示時淡入
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so each URI fades in once per process across all lists, even if
         * callbacks come from several threads.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load (null bitmap) is not recorded, so a later successful load of the same
            // URI still fades in.
            if (loadedImage != null && !displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
