/*
 * Runs a screen for recording blood pressure and blood sugar, where the Sg1 segment switches
 * between a history panel, a blood pressure upload form and a blood sugar upload form. Each upload
 * form checks its fields, builds a JSON string and asks for confirmation through Notifier. It then
 * posts with WS_EXAM.Input_BpData, and JSONDecode or JSONDecode2 reads the reply and, on success,
 * starts Bp_main again with a data_type extra. The history panel takes a date range and a kind
 * chosen in Sg5, runs GetBpTask or GetGluTask in the background, and fills lv1 or lv2 through
 * MyAdapter or MyAdapter2 from the data and data2 lists. The arrows and today buttons move the
 * static FN.calendar with FN.mYear, FN.mMonth and FN.mDay, and the date pickers write the last
 * three, so both upload panels share one date, just as FN.shift and FN._token_str are shared
 * statics.
 */
package tw.org.ELRONIA;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.SegmentedGroup;
import mytools.basic.WS;
import mytools.basic.WS_EXAM;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wheelview.WheelView;

/**
 * 血壓記錄頁面
 * */
public class Bp_main extends AppCompatActivity {

    /**
     * The activity itself as a Context, handed to Notifier, dialogs, tasks and adapters from
     * inside anonymous listeners, where this would refer to the listener instead.
     */
    Context act = this;
    /**
     * Field initialisers run in order, so act is already set when the Notifier is built; it shows
     * the toasts and confirmation boxes used below.
     */
    Notifier msg = new Notifier(act);
    OkHttpClient client = new OkHttpClient().newBuilder().build();

    private ListView lv1, lv2;

    /**
     * ws_return and ws_return2 keep the latest replies of GetBpTask and GetGluTask; post_return
     * keeps "true" or "false" from the Sucess flag of the last upload reply.
     */
    private String ws_return, ws_return2, ws_return3, post_return;

    /**
     * _ws_return keeps the token reply of Get_K8s_TokenTask, and is returned even when that call
     * throws, so a failure hands back the previous value.
     */
    private String _ws_return, _ws_return2;

    /**
     * Set from the "data_type" extra, which JSONDecode and JSONDecode2 fill with "BP" or "BS" when
     * they start this activity again.
     */
    private String _data_type;

    //上傳血糖使用
    private String _bs_period, _bs_timing;

    //Interface Token
    private static String _token_str;

    //Page UI Layout
    private LinearLayout ll_bp, ll_bp_upload, ll_bd_upload, ll3;

    private EditText ed_opddate, ed_blood_sugar, ed1, ed2, ed3, ed_bsdate, ed_bgnDate, ed_endDate;

    private Button today_btn, today_btn2, btn1, btn2;

    private ImageButton prev_btn, next_btn, prev_btn2, next_btn2;

    /**
     * Going by the ids in their listeners: Sg1 picks the panel, Sg2 the blood pressure shift, Sg3
     * the blood sugar period, Sg4 the meal timing code and Sg5 which history list is shown.
     */
    private SegmentedGroup Sg1, Sg2, Sg3, Sg4, Sg5;

    private static RadioButton b2_1;

    private RadioButton b1, b2, b3, b2_2, b2_3, b3_1, b3_2, b3_3, b4_1, b4_2, b4_3, b5_1, b5_2;

    private TextView tv_msg, tv_msg2;

    private WheelView wheel1, wheel2, wheel3;

    //歷史資料清單設定
    private List<Map<String, Object>> data, data2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and findViews, which look up views in it.
        setContentView(R.layout.activity_bp_main);

        // Called ahead of findViews, which may call FN.Get_K8s_Token.
        FN.os_policy();

        //setup app bar
        initToolbar();

        //取得UI物件
        findViews();

    }

    @Override
    protected void onStart() {
        super.onStart();

        //判斷網路連線狀態
        if (FN.isNetworkConnected(this)) {
            // FN.Get_K8s_Token() is called twice here, so the value kept in FN._token_str and the
            // one saved under TOKEN_STR come from separate calls; TOKEN_TYPE stores the
            // FN.Chk_Token result for the first one.
            FN._token_str = FN.Get_K8s_Token();
            FN.Set_SharePref(this, "edit", "TOKEN_STR", FN.Get_K8s_Token());
            FN.Set_SharePref(this, "edit", "TOKEN_TYPE", FN.Chk_Token(FN._token_str));
        }

    }

    //設定 app bar
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // app title
        mToolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_bp_main));

        setSupportActionBar(mToolbar);
        // setSupportActionBar has run above, so the action bar exists; the up arrow enabled here
        // arrives in onOptionsItemSelected as android.R.id.home and acts as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero elevation removes the shadow under the action bar.
        getSupportActionBar().setElevation(0);
    }

    //取得UI物件
    private void findViews() {

        //判斷網路連線狀態
        if (FN.isNetworkConnected(act)) {
            // Only when the cached FN._token_type is "false" or empty: a token is fetched, saved
            // under TOKEN_STR and read back into FN._token_str, so the global and the stored copy
            // match. This runs during onCreate, before onStart refreshes the token.
            if (FN._token_type.equals("false") || FN._token_type.equals("")) {
                FN.Set_SharePref(this, "edit", "TOKEN_STR", FN.Get_K8s_Token());
                FN._token_str = FN.Set_SharePref(this, "read", "TOKEN_STR", "");
            }
        }

        ll_bp = (LinearLayout) this.findViewById(R.id.ll_bp);

        ll_bp_upload = (LinearLayout) this.findViewById(R.id.ll_bp_upload);

        // ll_bd_upload is the blood sugar upload panel, laid out with the id ll_bg_upload.
        ll_bd_upload = (LinearLayout) this.findViewById(R.id.ll_bg_upload);

        ed_opddate = (EditText) this.findViewById(R.id.ed_opddate);

        // ed_bsdate is the blood sugar upload date, laid out as ed_opddate2; ed_opddate belongs to
        // the blood pressure form.
        ed_bsdate = (EditText) this.findViewById(R.id.ed_opddate2);

        ed_bgnDate = (EditText) this.findViewById(R.id.ed_bgnDate);

        ed_endDate = (EditText) this.findViewById(R.id.ed_endDate);

        ed_blood_sugar = (EditText) this.findViewById(R.id.ed_blood_sugar);

        Sg1 = (SegmentedGroup) this.findViewById(R.id.SELETE_KIND);
        Sg2 = (SegmentedGroup) this.findViewById(R.id.SELETE_KIND2);
        Sg3 = (SegmentedGroup) this.findViewById(R.id.SELETE_KIND3);
        Sg4 = (SegmentedGroup) this.findViewById(R.id.SELETE_KIND4);
        Sg5 = (SegmentedGroup) this.findViewById(R.id.SELETE_KIND5);

        //選擇資料種類
        b1 = (RadioButton) findViewById(R.id.g1);
        b2 = (RadioButton) findViewById(R.id.g2);
        b3 = (RadioButton) findViewById(R.id.g3);

        //選擇血壓測量時段
        b2_1 = (RadioButton) findViewById(R.id.g2_1);
        b2_2 = (RadioButton) findViewById(R.id.g2_2);
        b2_3 = (RadioButton) findViewById(R.id.g2_3);

        //選擇血糖上傳時段
        b3_1 = (RadioButton) findViewById(R.id.g3_1);
        b3_2 = (RadioButton) findViewById(R.id.g3_2);
        b3_3 = (RadioButton) findViewById(R.id.g3_3);

        //選擇血糖測量時段
        b4_1 = (RadioButton) findViewById(R.id.g4_1);
        b4_2 = (RadioButton) findViewById(R.id.g4_2);
        b4_3 = (RadioButton) findViewById(R.id.g4_3);

        //選擇資料顯示
        b5_1 = (RadioButton) findViewById(R.id.g5_1);
        b5_2 = (RadioButton) findViewById(R.id.g5_2);

        ed1 = (EditText) this.findViewById(R.id.ed_1);

        ed2 = (EditText) this.findViewById(R.id.ed_2);

        ed3 = (EditText) this.findViewById(R.id.ed_3);

        btn1 = (Button) this.findViewById(R.id.btn1);

        btn2 = (Button) this.findViewById(R.id.btn2);

        //血壓清單
        lv1 = (ListView) findViewById(R.id.listView1);

        //血糖清單
        lv2 = (ListView) findViewById(R.id.listView2);

        tv_msg = (TextView) findViewById(R.id.tv_msg);

        tv_msg2 = (TextView) findViewById(R.id.tv_msg2);


        // b1 is checked on both paths, and this happens before the Sg1 listener is attached below,
        // so no panel switch fires here and the first visible panel is whatever the layout makes
        // visible. With extras present, the data_type extra is kept in _data_type.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            b1.setChecked(true);
            _data_type = getIntent().getStringExtra("data_type");
        } else {
            b1.setChecked(true);
        }

        // Resets the shared FN.calendar and FN.mYear, FN.mMonth, FN.mDay to now each time the
        // views are set up, so both upload dates start at today.
        FN.calendar = Calendar.getInstance();
        FN.mYear = FN.calendar.get(Calendar.YEAR);
        FN.mMonth = FN.calendar.get(Calendar.MONTH);
        FN.mDay = FN.calendar.get(Calendar.DAY_OF_MONTH);

        // Both hold today's day of month; the default begin date differs from the end date only in
        // its month.
        int endDay = FN.calendar.get(Calendar.DAY_OF_MONTH); //今天
        int bgnDay = FN.calendar.get(Calendar.DAY_OF_MONTH);

        //DatePicker 使用選取器
        DatePickerDialog mDialog = new DatePickerDialog(
                act, null,
                FN.calendar.get(Calendar.YEAR),
                FN.calendar.get(Calendar.MONTH),
                FN.calendar.get(Calendar.DAY_OF_MONTH)
        );

        // FN.setDateFormat takes a 0-based month, as Calendar.MONTH returns it.
        ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
        ed_opddate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Id 1 is the blood pressure upload date. Activity.showDialog builds the dialog
                // for an id through onCreateDialog the first time and reuses it afterwards, so the
                // starting date chosen there applies to the first opening. Returning false lets
                // the EditText handle the touch as well.
                showDialog(1); //開啟 DatePickerDialog 的方法

                //設定缺省值
                mDialog.updateDate(
                        FN.mYear,
                        FN.mMonth, //起始值是 0 ~ 11
                        FN.mDay);
                return false;
            }
        });

        ed_bsdate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
        ed_bsdate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Id 4 sends the picked date to ed_bsdate in onCreateDialog.
                showDialog(4); //開啟 DatePickerDialog 的方法

                //設定缺省值
                mDialog.updateDate(
                        FN.mYear,
                        FN.mMonth, //起始值是 0 ~ 11
                        FN.mDay);
                return false;
            }
        });

        // The default range begins one month back on the same day: today as month index 5, day 14
        // gives a begin date of month index 4, day 14.
        ed_bgnDate.setText(FN.setDateFormat(FN.mYear, FN.mMonth - 1, bgnDay));
        ed_bgnDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Id 2 updates the begin date and then refreshes the history list.
                showDialog(2); //開啟 DatePickerDialog 的方法

                //設定缺省值
                mDialog.updateDate(
                        FN.mYear,
                        FN.mMonth - 1, //起始值是 0 ~ 11
                        FN.mDay - 7);
                return false;
            }
        });

        // The default range ends today.
        ed_endDate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, endDay));
        ed_endDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Id 3 updates the end date and then refreshes the history list.
                showDialog(3); //開啟 DatePickerDialog 的方法

                //設定缺省值
                mDialog.updateDate(
                        FN.mYear,
                        FN.mMonth, //起始值是 0 ~ 11
                        FN.mDay + 7);
                return false;
            }
        });

        // Starting shift code from FN.Get_Time_Shift(); choosing an upload panel or pressing a
        // today button replaces it with a code worked out from the hour.
        FN.shift = FN.Get_Time_Shift().toString();

        //對時段選擇
        int hour = FN.calendar.get(Calendar.HOUR_OF_DAY);

        // hour was read once above, right after FN.calendar was reset, so switching panels later
        // picks the shift from the hour when the views were set up, not the current hour. g1 shows
        // the history panel, g2 the blood pressure form and g3 the blood sugar form, and each case
        // hides the other two.
        Sg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.g1:
                        b1.setChecked(true);
                        ll_bp.setVisibility(View.VISIBLE);
                        ll_bp_upload.setVisibility(View.GONE);
                        ll_bd_upload.setVisibility(View.GONE);
                        break;

                    case R.id.g2:
                        b2.setChecked(true);
                        ll_bp.setVisibility(View.GONE);
                        ll_bp_upload.setVisibility(View.VISIBLE);
                        ll_bd_upload.setVisibility(View.GONE);

                        // Message above the blood pressure form, built from two string resources,
                        // the second in a different colour after a blank line.
                        tv_msg.setText(Html.fromHtml(
                                "<br><font color=\"#333333\">" + getString(R.string.bp_text1) + "</font>" +
                                        "<br><font color=\"#D81B60\"><br>" + getString(R.string.bp_text2) + "</font>"));

                        //時段
                        if (hour <= 12) { //上午
                            // Hours 0 to 12 give shift "1", 13 to 17 give "2", and the rest, 18 to
                            // 23, give "3": hour 12 checks b2_1 and hour 13 checks b2_2.
                            FN.shift = "1";
                            b2_1.setChecked(true);
                        } else if (hour <= 17) { //下午
                            FN.shift = "2";
                            b2_2.setChecked(true);
                        } else if (hour <= 24) { //晚上
                            FN.shift = "3";
                            b2_3.setChecked(true);
                        }

                        break;

                    case R.id.g3:
                        b3.setChecked(true);
                        ll_bp.setVisibility(View.GONE);
                        ll_bp_upload.setVisibility(View.GONE);
                        ll_bd_upload.setVisibility(View.VISIBLE);

                        // The figures shown here, 70 to 100 fasting and below 140 two hours after
                        // a meal, are the same numbers MyAdapter2 tests when it marks rows.
                        tv_msg2.setText(Html.fromHtml(
                                "<br><font color=\"#333333\">正常人血糖範圍<br>空腹：70-100 毫克/百毫克。<br>飯後2小時：低於140 毫克/百毫克。</font>" +
                                        "<br><font color=\"#D81B60\"><br>" + getString(R.string.bg_text3) + "</font>"));

                        //時段
                        Sg2.clearCheck();
                        // Sg2 is cleared before the blood sugar period is picked; checking b3_1,
                        // b3_2 or b3_3 fires the Sg3 listener, which sets _bs_period.
                        if (hour <= 12) { //上午
                            FN.shift = "1";
                            b3_1.setChecked(true);
                        } else if (hour <= 17) { //下午
                            FN.shift = "2";
                            b3_2.setChecked(true);
                        } else if (hour <= 24) { //晚上
                            FN.shift = "3";
                            b3_3.setChecked(true);
                        }
                        break;
                }
            }
        });

        // Each choice swaps which list is visible and starts a new query over the range from
        // ed_bgnDate to ed_endDate; without a network the API error dialog appears instead.
        Sg5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.g5_1:
                        b5_1.setChecked(true);
                        lv1.setVisibility(View.VISIBLE);
                        lv2.setVisibility(View.GONE);
                        if (FN.isNetworkConnected(act)) {
                            GetBpTask task = new GetBpTask(); //建立非同步 task

                            // Arguments go to WS_EXAM.GET_GLU_DATA in this order: FN._adm_idno,
                            // begin date text, end date text, an empty fourth value, the kind "BP"
                            // and the token.
                            task.execute(FN._adm_idno, ed_bgnDate.getText().toString(), ed_endDate.getText().toString(), "", "BP", FN._token_str);
                        } else
                            FN_MsgDialog.API_ERROR_Dialog(act);
                        break;

                    case R.id.g5_2:
                        b5_2.setChecked(true);
                        lv1.setVisibility(View.GONE);
                        lv2.setVisibility(View.VISIBLE);
                        if (FN.isNetworkConnected(act)) {
                            GetGluTask task = new GetGluTask(); //建立非同步 task

                            // Same query with kind "BS", whose result fills lv2.
                            task.execute(FN._adm_idno, ed_bgnDate.getText().toString(), ed_endDate.getText().toString(), "", "BS", FN._token_str);
                        } else
                            FN_MsgDialog.API_ERROR_Dialog(act);
                        break;
                }
            }
        });

        // Sets the blood sugar period time in _bs_period; only the evening choice g3_3 shows b4_3,
        // the timing option that writes code "S".
        Sg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.g3_1:
                        _bs_period = "08:00:00";
                        b4_3.setVisibility(View.GONE);
                        break;

                    case R.id.g3_2:
                        _bs_period = "12:00:00";
                        b4_3.setVisibility(View.GONE);
                        break;

                    case R.id.g3_3:
                        _bs_period = "18:00:00";
                        b4_3.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Maps the timing buttons to the codes sent as TIMING and read back in MyAdapter2: g4_1 is
        // "B", g4_2 is "A", g4_3 is "S". Until one is chosen, _bs_timing stays null.
        Sg4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.g4_1:
                        _bs_timing = "B";
                        break;

                    case R.id.g4_2:
                        _bs_timing = "A";
                        break;

                    case R.id.g4_3:
                        _bs_timing = "S";
                        break;
                }
            }
        });

        prev_btn = (ImageButton) this.findViewById(R.id.BTN_PREV);
        prev_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int dd = c.get(Calendar.DATE);
                int mon = c.get(Calendar.MONTH);

                // Steps back one day while the shared date is in today's month and after today's
                // day, so the arrow stops at today: with today the 10th, a shown 12th moves to the
                // 11th and a shown 10th stays. Month and day are compared without the year.
                if ((mon == FN.calendar.get(Calendar.MONTH)) & (dd < FN.calendar.get(Calendar.DATE))) {
                    FN.calendar.add(Calendar.DATE, -1); //減少一天
                    //顯示新日期
                    FN.mYear = FN.calendar.get(Calendar.YEAR);
                    FN.mMonth = FN.calendar.get(Calendar.MONTH);
                    FN.mDay = FN.calendar.get(Calendar.DATE);

                    ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
                }
            }
        });

        next_btn = (ImageButton) this.findViewById(R.id.BTN_NEXT);
        next_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No upper limit here; Calendar.add rolls over into the next month or year, so day
                // 31 moves to the 1st.
                FN.calendar.add(Calendar.DATE, 1); //新增一天
                //顯示新日期
                FN.mYear = FN.calendar.get(Calendar.YEAR);
                FN.mMonth = FN.calendar.get(Calendar.MONTH);
                FN.mDay = FN.calendar.get(Calendar.DATE);

                ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
            }
        });

        today_btn = (Button) this.findViewById(R.id.BTN_TODAY);
        // Resets the shared date to now and picks the blood pressure shift from the current hour,
        // with the same 12 and 17 boundaries as the Sg1 listener.
        today_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //日期設定物件 (System Date or Device Date)
                FN.calendar = Calendar.getInstance();
                //顯示日期
                FN.mYear = FN.calendar.get(Calendar.YEAR);
                FN.mMonth = FN.calendar.get(Calendar.MONTH);
                FN.mDay = FN.calendar.get(Calendar.DAY_OF_MONTH);

                ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));

                //對時段選擇
                int hour = FN.calendar.get(Calendar.HOUR_OF_DAY);

                // Clears the shift group before one of its buttons is checked.
                Sg2.clearCheck();

                if (hour <= 12) { //上午
                    FN.shift = "1";
                    b2_1.setChecked(true);
                } else if (hour <= 17) { //下午
                    FN.shift = "2";
                    b2_2.setChecked(true);
                } else if (hour <= 24) { //晚上
                    FN.shift = "3";
                    b2_3.setChecked(true);
                }
            }
        });

        Sg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks systolic, then diastolic, then heart rate; the first one that is blank
                // after trimming gets a toast and the focus, and nothing is sent.
                if ("".equals(ed1.getText().toString().trim())) {
                    msg.ToastCenter("請輸入收縮壓");
                    ed1.clearFocus();
                    ed1.requestFocus();
                } else if ("".equals(ed2.getText().toString().trim())) {
                    msg.ToastCenter("請輸入舒張壓");
                    ed2.clearFocus();
                    ed2.requestFocus();
                } else if ("".equals(ed3.getText().toString().trim())) {
                    msg.ToastCenter("請輸入心率");
                    ed3.clearFocus();
                    ed3.requestFocus();
                } else {

                    // The confirmation text shows the time from FN.GET_DATETIME3() and the three
                    // values as typed.
                    String messageStr = "上傳時間：" + FN.GET_DATETIME3()
                            + "\n收縮壓：" + ed1.getText().toString()
                            + " / 舒張壓："+ed2.getText().toString()
                            + " / 心率："+ed3.getText().toString();

                    // DAT_TIM joins the date field text and FN.GET_DATETIME4(). HR, SBP and DBP
                    // are inserted unquoted, as JSON numbers taken straight from the text fields,
                    // and the whole string is built by concatenation, not through JSONObject.
                    String finalPost_json = "{\"FUNC_COD\":\"" + FN.APP_COD
                            + "\",\"CHART_NO\":\"" + FN._adm_idno
                            + "\",\"DAT_TIM\":\" " + ed_opddate.getText()
                            + " " + FN.GET_DATETIME4()
                            + "\",\"KIND\":\"HM\",\"SRC_DEVICE\":\"Y\",\"HR\":"
                            + ed3.getText().toString()
                            + ",\"SBP\":" + ed1.getText().toString()
                            + ",\"DBP\":" + ed2.getText().toString()
                            + ",\"REP\":\"93545\"}";

                    //顯示確認訊息
                    msg.MessageBox('m', "請確認上傳血壓數值!",
                            messageStr, "確 定", "取 消", null, new Notifier.MessageBoxListener() {
                                @Override
                                public void clk_Button1() {

                                    //取得HTTP Response
                                    try {
                                        // Runs when the first button, 確 定, is pressed. The call is
                                        // made directly inside this click handler, not in an
                                        // AsyncTask, and the reply is wrapped in brackets so
                                        // JSONDecode can read it as a one-element array.
                                        String ws_return = WS_EXAM.Input_BpData(finalPost_json, FN._token_str);

                                        //轉為JSON Format
                                        JSONDecode("[" + ws_return + "]");

                                    } catch (ParseException e) {
                                        // These errors are only printed, so a failed call or an
                                        // unreadable reply shows the user no message.
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void clk_Button2() {

                                }

                                @Override
                                public void clk_Button3() {

                                }
                            });
                }
            }
        });

        // Works like prev_btn but writes ed_bsdate; both move the same FN.calendar, so arrows on
        // one panel also change the date the other panel's arrows start from.
        prev_btn2 = (ImageButton) this.findViewById(R.id.BTN2_PREV);
        prev_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int dd = c.get(Calendar.DATE);
                int mon = c.get(Calendar.MONTH);

                if ((mon == FN.calendar.get(Calendar.MONTH)) & (dd < FN.calendar.get(Calendar.DATE))) {
                    FN.calendar.add(Calendar.DATE, -1); //減少一天
                    //顯示新日期
                    FN.mYear = FN.calendar.get(Calendar.YEAR);
                    FN.mMonth = FN.calendar.get(Calendar.MONTH);
                    FN.mDay = FN.calendar.get(Calendar.DATE);

                    ed_bsdate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
                }
            }
        });

        next_btn2 = (ImageButton) this.findViewById(R.id.BTN2_NEXT);
        next_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same stepping as next_btn, shown in ed_bsdate.
                FN.calendar.add(Calendar.DATE, 1); //新增一天
                //顯示新日期
                FN.mYear = FN.calendar.get(Calendar.YEAR);
                FN.mMonth = FN.calendar.get(Calendar.MONTH);
                FN.mDay = FN.calendar.get(Calendar.DATE);

                ed_bsdate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
            }
        });

        today_btn2 = (Button) this.findViewById(R.id.BTN2_TODAY);
        // Resets the shared date to now; Sg2, the blood pressure shift group, is cleared, and then
        // the blood sugar period for the current hour is checked through b3_1 to b3_3.
        today_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //日期設定物件 (System Date or Device Date)
                FN.calendar = Calendar.getInstance();
                //顯示日期
                FN.mYear = FN.calendar.get(Calendar.YEAR);
                FN.mMonth = FN.calendar.get(Calendar.MONTH);
                FN.mDay = FN.calendar.get(Calendar.DAY_OF_MONTH);

                ed_bsdate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));

                //對時段選擇
                int hour = FN.calendar.get(Calendar.HOUR_OF_DAY);

                Sg2.clearCheck();

                if (hour <= 12) { //上午
                    FN.shift = "1";
                    b3_1.setChecked(true);
                } else if (hour <= 17) { //下午
                    FN.shift = "2";
                    b3_2.setChecked(true);
                } else if (hour <= 24) { //晚上
                    FN.shift = "3";
                    b3_3.setChecked(true);
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built before the checks below but sent only after both pass. BLOOD_SUGAR is a
                // quoted, trimmed string and TIMING is the Sg4 code held in _bs_timing; SRC_DEVICE
                // is "N" here and "Y" in the blood pressure upload.
                String finalPost_json = "{\"FUNC_COD\":\"" + FN.APP_COD
                        + "\",\"CHART_NO\":\"" + FN._adm_idno
                        + "\",\"DAT_TIM\":\"" + ed_bsdate.getText()
                        + " " + FN.GET_DATETIME4()
                        + "\",\"KIND\":\"HM\",\"SRC_DEVICE\":\"N\",\"BLOOD_SUGAR\":\""
                        + ed_blood_sugar.getText().toString().trim()
                        + "\",\"TIMING\":\"" + _bs_timing
                        + "\",\"REP\":\"93545\"}";

                // The timing check comes first, so with neither a timing nor a value set only the
                // timing toast appears.
                if (!b4_1.isChecked() & !b4_2.isChecked() & !b4_3.isChecked()) {
                    msg.ToastCenter("請選擇量測時段");
                } else if (ed_blood_sugar.getText().toString().equals("")) {
                    msg.ToastCenter(getString(R.string.bg_text2));
                } else {

                    String messageStr = "上傳時間：" + FN.GET_DATETIME3()
                            + "\n血糖值："+ed_blood_sugar.getText().toString() + " mg/dL";

                    //顯示確認訊息
                    msg.MessageBox('m', "請確認上傳血糖數值!",
                            messageStr, "確 定", "取 消", null, new Notifier.MessageBoxListener() {
                                @Override
                                public void clk_Button1() {

                                    //取得HTTP Response
                                    try {
                                        // Blood sugar goes through the same WS_EXAM.Input_BpData
                                        // call, and JSONDecode2 handles its reply.
                                        String ws_return = WS_EXAM.Input_BpData(finalPost_json, FN._token_str);

                                        //轉為JSON Format
                                        JSONDecode2("[" + ws_return + "]");

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void clk_Button2() {

                                }

                                @Override
                                public void clk_Button3() {

                                }
                            });
                }
            }
        });


    }

    /**
     * The caller wraps the reply in brackets, so element 0 is the reply object. A reply without a
     * boolean Sucess field throws JSONException back to the caller, which prints it.
     */
    private void JSONDecode(String jsonString) throws JSONException, ParseException {

        // JSON Parser
        JSONArray jsonAry = new JSONArray(jsonString);
        JSONObject jobj = jsonAry.getJSONObject(0);

        // getBoolean gives true or false, kept in post_return as a String; a false result shows
        // nothing.
        post_return = String.valueOf(jobj.getBoolean("Sucess"));

        if (post_return.equals("true")) {
            msg.MessageBox('m', "上傳結果！", "您的血壓數值已上傳成功!可至上傳記錄區查詢。謝謝",
                    "確 定", "取 消", null, new Notifier.MessageBoxListener() {
                        @Override
                        public void clk_Button1() {

                            // Starts Bp_main with data_type "BP" and a fade transition; finish()
                            // is not called here.
                            Intent intent = new Intent();
                            intent.setClass(act, Bp_main.class);
                            intent.putExtra("data_type", "BP");
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        }

                        @Override
                        public void clk_Button2() {

                        }

                        @Override
                        public void clk_Button3() {

                        }
                    });
        }
    }

    /**
     * Same steps as JSONDecode, for the blood sugar upload, starting Bp_main with data_type "BS".
     */
    private void JSONDecode2(String jsonString) throws JSONException, ParseException {

        // JSON Parser
        JSONArray jsonAry = new JSONArray(jsonString);
        JSONObject jobj = jsonAry.getJSONObject(0);

        post_return = String.valueOf(jobj.getBoolean("Sucess"));

        if (post_return.equals("true")) {
            msg.MessageBox('m', "上傳結果！", "您的血糖數值已上傳成功!可至上傳記錄區查詢。謝謝",
                    "確 定", "取 消", null, new Notifier.MessageBoxListener() {
                        @Override
                        public void clk_Button1() {

                            Intent intent = new Intent();
                            intent.setClass(act, Bp_main.class);
                            intent.putExtra("data_type", "BS");
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        }

                        @Override
                        public void clk_Button2() {

                        }

                        @Override
                        public void clk_Button3() {

                        }
                    });
        }
    }

    //JsonArray物件進行排序，保持JsonArray順序(指定節點)
    private List<Map<String, Object>> getData_Bp(String jsonStr) {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        try {

            // The reply is an object whose returnJsonStr field holds the rows as a JSON array
            // inside a string, so two parses are needed.
            JSONObject jObj = new JSONObject(jsonStr);

            String returnJsonStr = String.valueOf(jObj.getString("returnJsonStr"));

            JSONArray jsonArray = new JSONArray(returnJsonStr);

            //依 DAT_TIM 排序
            JSONArray jsonArray2 = FN.sortedJsonArray(jsonArray, "DAT_TIM");

            // The count comes from the unsorted array and the rows from the sorted copy, so both
            // must have the same length.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject item = jsonArray2.getJSONObject(i);
                map = new HashMap<String, Object>();
                // Each row becomes a map of Strings; MyAdapter casts them back with (String) and
                // parses SBP and DBP as integers.
                map.put("DAT_TIM", item.get("DAT_TIM").toString());
                map.put("HR", item.get("HR").toString());
                map.put("SBP", item.get("SBP").toString());
                map.put("DBP", item.get("DBP").toString());
                list.add(map);
            }

        } catch (JSONException e) {
            // A parse error or a missing field ends the loop; rows added before it are still
            // returned, and a reply that fails at the first parse gives an empty list.
            e.printStackTrace();
        }
        return list;
    }

    private List<Map<String, Object>> getData_Glu(String jsonStr) {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;


        try {

            // Same two-step parse as getData_Bp, but the rows stay in the server's order, with no
            // sort.
            JSONObject jObj = new JSONObject(jsonStr);

            String returnJsonStr = String.valueOf(jObj.getString("returnJsonStr"));

            JSONArray jsonArray = new JSONArray(returnJsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject item = jsonArray.getJSONObject(i);
                map = new HashMap<String, Object>();

                map.put("DAT_TIM", item.get("DAT_TIM").toString());
                map.put("BLOOD_SUGAR", item.get("BLOOD_SUGAR").toString());
                map.put("TIMING", item.get("TIMING").toString());
                list.add(map);
            }

        } catch (JSONException e) {
            // As in getData_Bp, an error returns the rows read up to that point.
            e.printStackTrace();
        }
        return list;
    }

    //依時段代碼勾選血壓測量時段
    private void Sg2_setChecked(String data) {
        // Maps shift codes "1", "2" and "3" to b2_1, b2_2 and b2_3; an empty or unknown code
        // leaves the group as it is.
        if (!data.equals("")) {
            if (data.equals("1")) {
                b2_1.setChecked(true);
            } else if (data.equals("2")) {
                b2_2.setChecked(true);
            } else if (data.equals("3")) {
                b2_3.setChecked(true);
            }
        }
    }

    /**
     * Holds the dialog most recently built by onCreateDialog; each new id replaces it.
     */
    private DatePickerDialog datePickerDialog;

    //日期選取器
    private static Calendar calendar;
    private int _mYear, _mMonth, _mDay;

    /**
     * Reached through showDialog the first time each id is shown: ids 1 and 4 set the upload
     * dates, and ids 2 and 3 set the history range.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        // The dialog opens on FN.mYear, FN.mMonth and FN.mDay as they are when this id is first
        // shown.
        datePickerDialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        //year      新的年份
                        //monthOfYear 新的月份
                        //dayOfMonth  本月分的第幾號
                        FN.mYear = year;
                        // The picked date goes into the shared FN fields for every id, so choosing
                        // a history range date also moves the date that the upload arrows and
                        // later pickers start from.
                        FN.mMonth = monthOfYear;
                        FN.mDay = dayOfMonth;

                        switch (id) {
                            case 1:
                                //month: 0 ~ 11
                                ed_opddate.setText(FN.setDateFormat(year, monthOfYear, dayOfMonth));
                                break;

                            case 2:
                                //開始時間
                                //month: 0 ~ 11
                                ed_bgnDate.setText(FN.setDateFormat(year, monthOfYear, dayOfMonth));

                                //自動更新查詢資料
                                if (b5_1.isChecked()) {
                                    // Blood pressure when b5_1 is checked, otherwise blood sugar;
                                    // id 3 below tests b5_2 instead, so with neither option
                                    // checked the two ids fetch different kinds.
                                    GetBpTask task = new GetBpTask(); //建立非同步 task
                                    task.execute(FN._adm_idno, ed_bgnDate.getText().toString(), ed_endDate.getText().toString(), "", "BP", FN._token_str);
                                } else {
                                    GetGluTask task = new GetGluTask(); //建立非同步 task
                                    task.execute(FN._adm_idno, ed_bgnDate.getText().toString(), ed_endDate.getText().toString(), "", "BS", FN._token_str);
                                }
                                break;

                            case 3:
                                //結束時間
                                //month: 0 ~ 11
                                ed_endDate.setText(FN.setDateFormat(year, monthOfYear, dayOfMonth));

                                //自動更新查詢資料
                                if (b5_2.isChecked()) {
                                    GetGluTask task = new GetGluTask(); //建立非同步 task
                                    task.execute(FN._adm_idno, ed_bgnDate.getText().toString(), ed_endDate.getText().toString(), "", "BS", FN._token_str);
                                } else {
                                    GetBpTask task = new GetBpTask(); //建立非同步 task
                                    task.execute(FN._adm_idno, ed_bgnDate.getText().toString(), ed_endDate.getText().toString(), "", "BP", FN._token_str);
                                }
                                break;

                            case 4:
                                //month: 0 ~ 11
                                ed_bsdate.setText(FN.setDateFormat(year, monthOfYear, dayOfMonth));
                                break;
                        }

                    }
                },
                FN.mYear,
                id == 2 ? FN.mMonth - 1 : FN.mMonth, //month: 0 ~ 11; the start date is shown a month back
                FN.mDay);
        // Back and outside touches do not dismiss this dialog; it closes through its own buttons.
        datePickerDialog.setCancelable(false);
        return datePickerDialog;
    }

    //顯示右上角選單按鈕
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // R.id.home is an item of the app's own sys_main menu and opens Sys_main; it is a
            // different id from android.R.id.home, the toolbar up arrow handled below.
            case R.id.home:
                Intent intent = new Intent(); // 建立 Intent 物件
                intent.setClass(this, Sys_main.class);
                startActivity(intent); // 啟動另一頁面
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    //async task of get K8s token, use inner class
    class Get_K8s_TokenTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        //程式進入非同步執行作業
        @Override
        protected String doInBackground(String... params) {

            try {
                // Fetches a token using the first argument; on an exception _ws_return keeps its
                // earlier value, and that value is returned.
                _ws_return = WS.Get_AccessToken(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return _ws_return;
        }

        //程式進入非同步執行作業後，會先執行onPreExecute()裡面的程式碼
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //非同步執行作業中，執行緒資訊回報至使用者進度提示
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        //程式進入非同步執行作業結束
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The result goes to this class's static _token_str, not to FN._token_str, which the
            // queries and uploads send.
            _token_str = s;
        }
    }

    //async task of get data, use inner class
    class GetBpTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        //程式進入非同步執行作業
        @Override
        protected String doInBackground(String... params) {

            try {
                //取得網路資料
                ws_return = WS_EXAM.GET_GLU_DATA(params[0], params[1], params[2], params[3], params[4], params[5]);

            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }
            // A failed call gives null, never the reply of an earlier run.
            return ws_return;
        }

        //程式進入非同步執行作業後，會先執行onPreExecute()裡面的程式碼
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened before the query starts; onPostExecute closes it through FN.pb.
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        //非同步執行作業中，執行緒資訊回報至使用者進度提示
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }

        //程式進入非同步執行作業結束
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before the reply is examined, so the progress dialog closes on failures
            // too.
            FN.pb.dismiss();

            // A failed call (null) shows the connection error dialog. The blood pressure list is
            // only replaced when the reply is neither "[]" nor empty. Otherwise the rows from the
            // previous query stay on screen.
            if (s == null) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (!s.equals("[]") && !s.equals("")) {
                //取得資料
                data = getData_Bp(s);

                // A new adapter over data is made for each usable reply; data has to be assigned
                // first because getCount reads it.
                MyAdapter adapter = new MyAdapter(act);
                adapter.notifyDataSetChanged();
                lv1.setAdapter(adapter);

                // Runs after setAdapter so the helper works with the new rows.
                FN.setListViewHeightBasedOnChildren(lv1);

            }
        }
    }

    //override MyAdapter for ListView
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * Private constructor; in the shown code only GetBpTask builds this adapter.
         */
        private MyAdapter(Context context) {
            //根據上下文Context獲取LayoutInflater對象
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the activity's data list, so data must be non-null once the adapter is
            // attached.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //convertView缺省值為null，虛擬機記憶體中已存在的listItem
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;

            String result, v1, v2, v3, v4;

            // 判斷是否有重複（重複是指已存在的listItem）
            if (convertView == null) {
                // 根據listView_item實例化view
                holder = new FN.ViewHolder();

                // Inflated without a parent, so the layout parameters of the row's root are not
                // resolved against the list.
                convertView = mInflater.inflate(R.layout.content_pt_bp_lv, null);

                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                holder.tv5 = (TextView) convertView.findViewById(R.id.textView5);

                // The holder is kept on the row so a recycled row skips the findViewById lookups.
                convertView.setTag(holder);

            } else { //用於處理convertView不為空情況，節省裝載時間
                holder = (FN.ViewHolder) convertView.getTag();
            }

            // These are the Strings stored by getData_Bp; SBP and DBP must parse as integers for
            // the check below.
            v1 = (String) data.get(position).get("DAT_TIM");
            v2 = (String) data.get(position).get("HR"); //脈搏
            v3 = (String) data.get(position).get("SBP"); //收縮壓
            v4 = (String) data.get(position).get("DBP"); //舒張壓

            //檢測值
            if (Integer.parseInt(v3) <= 120 && Integer.parseInt(v4) <= 80) {
                // Normal needs systolic at most 120 and diastolic at most 80: 120/80 is normal,
                // while 121/80 and 120/81 are not.
                result = "正 常";
                holder.tv3.setTextColor(getColor(R.color.black));
                holder.tv3.setBackgroundResource(R.color.yellow);
            } else {
                // Abnormal rows turn the blood pressure text red and the badge white on red.
                result = "異 常";
                holder.tv1.setTextColor(getColor(R.color.red_3));
                holder.tv3.setTextColor(getColor(R.color.white));
                holder.tv3.setBackgroundResource(R.color.red_3);
            }

            // Shows systolic over diastolic, the pulse and the reading time.
            holder.tv1.setText("血壓：" + v3 + " / " + v4 + " mmHg");
            holder.tv2.setText("脈博：" + v2 + " bpm");
            holder.tv3.setText(result);
            holder.tv5.setText(v1);

            //設定列表的交互選色：雙數行白色, 單數行灰色
            if (position % 2 == 0)
                convertView.setBackgroundColor(act.getColor(R.color.white));
            else
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));

            return convertView;
        }
    }

    //async task of get data, use inner class
    class GetGluTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        //程式進入非同步執行作業
        @Override
        protected String doInBackground(String... params) {

            try {
                // Returns null if the call fails, just as GetBpTask does.
                ws_return2 = WS_EXAM.GET_GLU_DATA(params[0], params[1], params[2], params[3], params[4], params[5]);

            } catch (Exception e) {
                e.printStackTrace();
                ws_return2 = null;
            }
            return ws_return2;
        }

        //程式進入非同步執行作業後，會先執行onPreExecute()裡面的程式碼
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same progress dialog as GetBpTask, closed in onPostExecute through FN.pb.
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        //非同步執行作業中，執行緒資訊回報至使用者進度提示
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }

        //程式進入非同步執行作業結束
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            FN.pb.dismiss();

            // A failed call (null) shows the connection error dialog. Only "[]" is treated as no
            // data here. An empty reply goes on to getData_Glu, which fails to parse it and
            // returns an empty list.
            if (s == null) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (!s.equals("[]")) {
                //取得資料
                data2 = getData_Glu(s);

                // Unlike GetBpTask, an empty list from getData_Glu still replaces the adapter,
                // which leaves lv2 with no rows.
                MyAdapter2 adapter2 = new MyAdapter2(act);
                adapter2.notifyDataSetChanged();
                lv2.setAdapter(adapter2);

                FN.setListViewHeightBasedOnChildren(lv2);
            }
        }
    }

    //override MyAdapter for ListView
    public class MyAdapter2 extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter2(Context context) {
            //根據上下文Context獲取LayoutInflater對象
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // data2 must be set before this adapter is attached.
            return data2.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //convertView缺省值為null，虛擬機記憶體中已存在的listItem
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;

            // 判斷是否有重複（重複是指已存在的listItem）
            if (convertView == null) {
                // 根據listView_item實例化view
                holder = new FN.ViewHolder();

                // Glucose rows use their own layout, which adds the ll2 area coloured by timing
                // code.
                convertView = mInflater.inflate(R.layout.content_pt_bp_lv2, null);

                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.ll2 = (LinearLayout) convertView.findViewById(R.id.layout2);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                holder.tv5 = (TextView) convertView.findViewById(R.id.textView5);

                convertView.setTag(holder);

            } else { //用於處理convertView不為空情況，節省裝載時間
                holder = (FN.ViewHolder) convertView.getTag();
            }

            String v3 = (String) data2.get(position).get("DAT_TIM");
            // String.valueOf accepts any stored value, while the DAT_TIM and TIMING casts expect
            // Strings, as getData_Glu stores them.
            String v4 = String.valueOf(data2.get(position).get("BLOOD_SUGAR"));
            String v5 = (String) data2.get(position).get("TIMING");

            holder.tv1.setText("血糖：" + v4);
            // FN.Get_Timing turns the stored timing code into the label shown in tv2.
            holder.tv2.setText(FN.Get_Timing(v5));
            holder.tv5.setText(v3);

            // Badge rules by timing code: "B" from 70 to 100 leaves it blank, "A" above 140 shows
            // 異常, and every other case is blank. So A 150 is flagged, while A 140 and B 65 are
            // blank. Only "B" and "A" rows parse the value, which must then be an integer; an
            // empty code leaves the badge as the recycled row had it.
            if (!v5.equals("")) {
                if (v5.equals("B") && Integer.parseInt(v4) >= 70 && Integer.parseInt(v4) <= 100) {
                    holder.tv3.setText("");
                    holder.tv3.setBackgroundResource(R.color.transparent_color);
                } else if (v5.equals("A") && Integer.parseInt(v4) > 140) {
                    holder.tv3.setText("異常");
                    holder.tv3.setTextColor(getColor(R.color.white));
                    holder.tv3.setBackgroundResource(R.color.red_3);
                } else if (v5.equals("S")) {
                    holder.tv3.setText("");
                    holder.tv3.setBackgroundResource(R.color.transparent_color);
                } else {
                    holder.tv3.setText("");
                    holder.tv3.setBackgroundResource(R.color.transparent_color);
                }
            }

            // ll2 gets r_btn_yellow for "B", r_btn_orange with white label text for "A", and
            // r_btn_blue for "S"; any other code keeps the recycled row's look.
            if (!v5.equals("")) {
                if (v5.equals("B")) {
                    holder.ll2.setBackground(act.getDrawable(R.drawable.r_btn_yellow));
                } else if (v5.equals("A")) {
                    holder.ll2.setBackground(act.getDrawable(R.drawable.r_btn_orange));
                    holder.tv2.setTextColor(act.getColor(R.color.white));
                } else if (v5.equals("S")) {
                    holder.ll2.setBackground(act.getDrawable(R.drawable.r_btn_blue));
                }
            }

            //設定列表的交互選色：雙數行白色, 單數行灰色
            if (position % 2 == 0)
                convertView.setBackgroundColor(act.getColor(R.color.white));
            else
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));

            return convertView;
        }
    }

}
