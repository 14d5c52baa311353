/*
 * Shows one clinic session for a doctor, fetches how many patients have already registered for it,
 * and lets the user book a place by entering an ID number and a birth date. onCreate sets up the
 * toolbar and then calls findViews. findViews reads the session from the launching Intent and,
 * when the network is up, starts GetOpdCountTask. It also wires the buttons. The register button
 * checks the ID and opens a wheel dialog for the birth date. That dialog's confirm button asks for
 * confirmation, calls the RGXRG web service, shows the assigned number, and can save the ID and
 * birth date to the local rg_list table. JSONDecode turns the count task's reply into the count
 * label.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.FN_WHEEL;
import mytools.basic.MySqlite;
import mytools.basic.Notifier;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wheelview.WheelView;

/**
 * Screen that registers a patient for the session passed in the Intent extras read by findViews.
 */
public class Opd_reserve extends AppCompatActivity {
    Toolbar toolbar;
    Context act = this;
    /**
     * Built at field initialisation from the activity itself, so toasts and message boxes are tied
     * to this screen.
     */
    Notifier msg = new Notifier(act);
    private MySqlite dbHelper;

    EditText et;
    private TextView tv,tv2,tv3,rg_msg,tv_opdcount;
    private Button btn,btn1,btn2;
    CheckBox cbrp1,cbrp2;
    private WheelView wheel1,wheel2,wheel3;
    private AlertDialog.Builder builder;
    private View wheel_view;

    /**
     * Session values copied from the launching Intent in findViews; later steps use them without
     * null checks, so the caller must supply every extra used there.
     */
    String _dr_no,_d_name,_nam_c,_mday,_opd_dat1,_opd_dat_short,_rg_typ;
    String _shift,_shift_num,_rgxrgstring;
    String _loc,_loc_desc,_stop_sw,_over_mark,_adm_bday,_page;
    ImageView dr_photo;
    private ImageButton prev_btn,next_btn;

    /**
     * ws_return keeps the raw reply of the last registration call; ws_return2 is written by
     * GetOpdCountTask on its background thread and handed back as that task's result.
     */
    private String ws_return,ws_return2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opd_reserve);
        FN.os_policy();

        //init toolbar
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    /**
     * Does all view wiring, not just lookups: reads saved preferences and extras, starts the count
     * fetch, builds the birth-date dialog and attaches every button listener.
     */
    private void findViews() {
        FN.set_imageLoader(this);
        FN._page_idno = FN.Set_SharePref(this, "read", "_PAGE_IDNO","");
        FN._adm_birthday = FN.Set_SharePref(this, "read", "_ADMIN_BIRTHDAY","");

        _opd_dat1 = getIntent().getStringExtra("opd_dat");
        _shift = getIntent().getStringExtra("shift");
        _dr_no = getIntent().getStringExtra("dr_no");
        _d_name = getIntent().getStringExtra("d_name");
        _nam_c = getIntent().getStringExtra("nam_c");
        _mday = getIntent().getStringExtra("mday");
        _loc_desc = getIntent().getStringExtra("loc_desc");
        _loc = getIntent().getStringExtra("loc");
        _page = getIntent().getStringExtra("page");

        // Takes characters 3–4 and 5–6 of the session date, so the extra must be at least 7
        // characters long; for example "1130525" becomes "05 / 25".
        _opd_dat_short = _opd_dat1.substring(3, 5) + " / " + _opd_dat1.substring(5, 7);


        //init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.title_activity_opd_reserve) + " - " + _d_name +"醫師");
        toolbar.setSubtitle(FN.Get_Zone_shortNam(FN.zone) + " " +_nam_c);



        //dr_photo
        dr_photo = (ImageView) findViewById(R.id.dr_photo);
        //opd count
        tv_opdcount = (TextView) findViewById(R.id.opdcount);
        //init database
        dbHelper = new MySqlite(this);


        cbrp1 = (CheckBox) findViewById(R.id.checkBox1);

        // With no network, the count is never fetched and a placeholder avatar is shown; the
        // doctor photo is loaded only when the network is up and FN.isopen_drpic is "Y".
        if (FN.isNetworkConnected(act)) {
            //getOpdCount
            new GetOpdCountTask().execute(FN.CCHAPIKey,_opd_dat1,_shift,_dr_no);
            //dr_photo
            if (FN.isopen_drpic.equals("Y")) {
                FN.AnimateFirstDisplayListener listener = new FN.AnimateFirstDisplayListener();
                FN.imageLoader.displayImage(FN.Get_DR_PIC(FN.zone,FN.CCHAPIKey,_dr_no),dr_photo,FN.options,listener);
            } else {
                dr_photo.setImageResource(R.drawable.ic_no_avatar_72);
            }
        }else{
            dr_photo.setImageResource(R.drawable.ic_no_avatar_72);
        }

        tv = (TextView) findViewById(R.id.textView1);
        tv.setText("科 別：" + _nam_c + "\n醫 師：" + _d_name + "\n診 間：" + _loc_desc);
        rg_msg = (TextView) findViewById(R.id.rg_msg);


        //show today
        tv3 = (TextView) findViewById(R.id.textView3);
        // Integer.parseInt throws if the shift extra is not numeric, so that extra must hold
        // digits.
        tv3.setText(_opd_dat_short + " ( 星期" + _mday + " ) " + FN.Get_Shift(Integer.parseInt(_shift)));

        prev_btn = (ImageButton) findViewById(R.id.BTN_PREV);
        next_btn = (ImageButton) findViewById(R.id.BTN_NEXT);

        // Previous and next arrows appear only when the caller passes page "dr"; no click
        // listeners are attached to them in this method.
        if ("dr".equals(_page)) {
            prev_btn.setVisibility(View.VISIBLE);
            next_btn.setVisibility(View.VISIBLE);
        } else {
            prev_btn.setVisibility(View.GONE);
            next_btn.setVisibility(View.GONE);
        }

        // 创建构造器
        this.builder = new AlertDialog.Builder(this);
        // 获取布局
        wheel_view = LayoutInflater.from(act).inflate(
                R.layout.wheelview, null);
        // 设置自定义的布局
        builder.setIcon(R.drawable.ic_date_range_black_24dp);
        builder.setTitle("請選擇出生日期");
        builder.setView(wheel_view);
        // The dialog is created once and reused; button1 shows it only after the ID passes
        // validation, and btn1 inside it dismisses it before the confirmation box.
        final AlertDialog dialog = builder.create();

        wheel1 = (WheelView) wheel_view.findViewById(R.id.year);
        FN_WHEEL.initWheel1(wheel1);
        wheel2 = (WheelView) wheel_view.findViewById(R.id.month);
        FN_WHEEL.initWheel2(wheel2);
        wheel3 = (WheelView) wheel_view.findViewById(R.id.day);
        FN_WHEEL.initWheel3(wheel3);

        Button btn1 = (Button) wheel_view.findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                msg.MessageBox('m',"請確認「掛 號」資訊","您的身份證字號：" + et.getText().toString(),"確 定","取 消",null,new Notifier.MessageBoxListener() {
                    @Override
                    public void clk_Button1() {
                        // Joins the year wheel index unpadded with the month and day indices
                        // padded to two digits; for example indices 75, 3 and 9 give "750309".
                        String SB = String.valueOf(wheel1.getCurrentItem()) + String.format("%02d",wheel2.getCurrentItem()) + String.format("%02d",wheel3.getCurrentItem());

                        // The request string combines the doctor, the upper-cased ID, the birth
                        // string, the session date and the shift.
                        _rgxrgstring = FN.set_RGXRGSTRING(_dr_no,et.getText().toString().toUpperCase(),SB,_opd_dat1,_shift,"xxxx");

                        ws_return = WS_RG.rgxrg(FN.zone,"RGXRG",FN.CCHAPIKey,_rgxrgstring);

                        // The fourth character of the reply decides the outcome: "E" marks an
                        // error whose three-character code at indices 3–5 goes to Get_ExcptMsg;
                        // otherwise those same three characters are shown as the booked number, so
                        // a reply with "012" there reads "012 號".
                        if (ws_return.substring(3,4).equals("E")){
                            msg.ToastCenter(FN.Get_ExcptMsg(ws_return.substring(3,6)));
                        }else{
                            msg.ToastCenter("預約成功!");
                            rg_msg.setText("※預約成功:已預約為:" + ws_return.substring(3,6) + " 號");
                            rg_msg.setBackground(getResources().getDrawable(R.drawable.rounded_button_red2));
                            rg_msg.startAnimation(FN.set_animation());

                            //寫入資料庫
                            if (cbrp1.isChecked()) {
                                // Runs only after a successful booking with the checkbox ticked;
                                // counting rows for this ID first keeps one rg_list row per ID,
                                // either inserting it or updating its birth date.
                                String getRgListSQL = "select count(*) as count from rg_list where rg_id=?;";

                                Cursor cursor = dbHelper.db.rawQuery(getRgListSQL,new String[]{et.getText().toString().trim().toUpperCase()});
                                cursor.moveToFirst();

                                int rsCount = cursor.getInt(cursor.getColumnIndex("count"));

                                if (rsCount == 0 ) {
                                    // New rows get the fixed name '家屬' and remark 'Y'; the ID is
                                    // trimmed and upper-cased so it matches the lookup key used in
                                    // the count query.
                                    String insertRgListSQL = "insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,'家屬','Y',?)";
                                    dbHelper.db.execSQL(insertRgListSQL, new Object[]{et.getText().toString().trim().toUpperCase(), SB.toString().trim()});
                                } else {
                                    String insertRgListSQL = "update rg_list set rg_born=? where rg_id=?";
                                    dbHelper.db.execSQL(insertRgListSQL, new Object[]{SB.toString().trim(), et.getText().toString().trim().toUpperCase()});
                                }

                            }

                        }


                        String RGXRG_info = "預約掛號 - " + _opd_dat1  +  FN.Get_Shift(Integer.parseInt(_shift));
                        String RGXRG_dpt = FN.Get_Zone_Nam(FN.zone_loc) + _loc_desc;
                        String RGXRG_msg = _d_name + "醫師111號";

                    }

                    @Override
                    public void clk_Button2() {

                    }

                    @Override
                    public void clk_Button3() {

                    }
                });

            }
        });



        et = (EditText) findViewById(R.id.editText1);
        // Pre-fills the ID with the value read from shared preferences at the top of findViews.
        if (FN._page_idno.toString() != "") {et.setText(FN._page_idno);} else {et.setText("");}

        btn = (Button) findViewById(R.id.button1);
        btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: an empty field is reported first, then a failing
                // FN.Check_idno; the birth-date dialog opens only when both pass.
                if ("".equals(et.getText().toString())) {
                    msg.ToastCenter("請填寫身份證字號!");
                } else if (!FN.Check_idno(et.getText().toString())) {
                    msg.ToastCenter("身分證字號錯誤,請檢查!");
                } else {
                    dialog.show();
                }
            }
        });



        btn2 = (Button) findViewById(R.id.button2);
        btn2.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the ID field before leaving and uses a slide-out transition.
                et.setText("");
                onBackPressed();

                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });

    }

    /**
     * Reads only the first element of the array; a MAX_SEQ whose text is "null" is shown as 0. For
     * example, RG_CNT " 12 " with MAX_SEQ "null" shows 12 registered and "0 號" as the last number.
     */
    private void JSONDecode(String js) throws JSONException, ParseException {
        JSONArray ja = new JSONArray(js);
        JSONObject row = ja.getJSONObject(0);

        String max_seq = row.getString("MAX_SEQ").trim();
        if (max_seq.equals("null")) {max_seq = "0";}

        // Adds an extra yellow notice line only for two department names; every other department
        // gets an empty string.
        String over_mark = (_nam_c.equals("放射腫瘤部") ? "<br><font color=\"#FFFF00\">門診以「報到順序」為看診順序，不便之處，敬請見諒。</font><br>": _nam_c.equals("胎兒高層次超音波")?"<br><font color=\"#FFFF00\">掛號後請打電話到超音波室安排檢查時間。</font><br>":"");

        tv_opdcount.setText(Html.fromHtml("<font color=\"#ffffff\">已掛號人數 : </font>" + "<font color=\"#FF0000\"><b> " + row.getString("RG_CNT").trim() + "</b></font><br>" + "<font color=\"#ffffff\">上一位掛號序號 : </font>" + "<font color=\"#FF0000\"><b>" + max_seq + " 號</b></font>" + over_mark));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow (android.R.id.home) goes back, while the menu's own R.id.home item
        // opens Sys_main with a fade; every branch returns true.
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(this, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in , android.R.anim.fade_out);
                break;

            default:
                break;
        }
        return true;
    }


    /**
     * Fetches the session's registration count off the UI thread; params must be in the order API
     * key, date, shift, doctor number.
     */
    class GetOpdCountTask extends AsyncTask<String, Integer, String> {

        int nowCount;

        @Override
        protected String doInBackground(String... params) {
            try {
                ws_return2 = WS_RG.GET_OPD_COUNT(FN.zone, "GET_OPD_COUNT", params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the call throws, this returns whatever ws_return2 already held, which may be
            // null.
            return ws_return2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The text "null" is ignored silently and "nok" opens the API error dialog; any other
            // reply is treated as JSON for JSONDecode, and parse errors are only printed.
            if (!result.equals("null")) {
                if (result.equals("nok")) {
                    FN_MsgDialog.API_ERROR_Dialog(act);
                } else {
                    try {
                        JSONDecode(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation is reported to the user as a network interruption.
            msg.ToastCenter("網路中斷，請再試一次");
        }

    }

}
