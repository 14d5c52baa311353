/*
 * Shows the number currently being seen in one doctor's clinic room and refreshes it every ten
 * seconds. The intent extras give the room, department, doctor, shift, date and starting number.
 * GET_PD starts two AsyncTasks: one returns the progress list that getData reads, and the other
 * returns the registration counts that JSONDecode reads. GET_PD also resets the countdown. A
 * ticker thread sends handler a message each second; handler counts timer down and calls GET_PD at
 * zero. onResume starts a ticker and onPause sets threadstop. When a higher number arrives, the
 * number view animates and, after four seconds, the number is spoken.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.ParseException;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pd_dr extends AppCompatActivity {

    //宣告圖形物件
    TextView tv;
    TextView tv_msg;
    TextView tv_title;
    TextView tv_opd_count;

    /**
     * The room name; it is matched against "name" in the progress reply and must parse as an
     * integer.
     */
    String name;
    String nam_c;
    String d_name;
    String dpt;
    String shift;
    String dr_no;
    String opd_dat1;
    String clinic_loc;
    /**
     * Seconds left before the next query; both onResume and GET_PD set it to 10.
     */
    static int timer;
    /**
     * Written on the UI thread and read by the ticker thread, hence volatile.
     */
    static volatile boolean threadstop ;
    private static volatile Thread ticker; // the one ticking thread that may run
    /**
     * Flipped between "1" and "2" by every GET_PD before any reply arrives. The first refresh
     * therefore sees "2" and shows red, the next sees "1" and shows green, and so on.
     */
    static String bgcolor;

    /**
     * Shared with GetPdTask; if the call throws, the task returns whatever value was stored
     * before.
     */
    private String ws_return;
    private String ws_return2;


    Context act = this;
    Notifier msg = new Notifier(act);

    /**
     * Ends up holding the STATE of the last array element parsed, not only the matching one.
     */
    String state; // json

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FN.activityList.add(this); //Add 進 activityList
        setContentView(R.layout.activity_pd_dr);

        FN.os_policy();

        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + this.getString(R.string.title_activity_pd_dr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //顯示回上層的按鈕
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onPause() {
        // Speech is stopped and shut down whenever the screen leaves the foreground.
        if (FN.tts != null) {
            FN.tts.stop();
            FN.tts.shutdown();
        }
        super.onPause();
        // The ticker checks this only after its sleep and send, so one more tick can still arrive.
        threadstop = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(FN.isNetworkConnected(this)) { //判斷是否有網路
            // The new thread is stored in ticker before it starts, so any older ticker fails its
            // identity check and exits.
            timer = 10;
            threadstop = false;
            ticker = new Thread(updateTimer);
            ticker.start();
        }
    }

    private void findViews () {

        //以getIntent().getStringExtra("name")接收資料
        name = getIntent().getStringExtra("name");
        name = getIntent().getStringExtra("name");
        nam_c = getIntent().getStringExtra("nam_c");
        d_name = getIntent().getStringExtra("d_name");
        dpt = getIntent().getStringExtra("dpt_no");
        dr_no = getIntent().getStringExtra("dr_no");
        shift = getIntent().getStringExtra("shift");
        opd_dat1 = getIntent().getStringExtra("opd_dat");

        bgcolor = "1";

        // Zero-pads the room to four digits, so "301" becomes "0301"; a non-numeric name throws
        // NumberFormatException.
        clinic_loc = String.format("%04d", Integer.parseInt(name));

        // The starting number, later compared with each STATE.
        FN._pd_num = Integer.valueOf(getIntent().getStringExtra("pd_num"));

        //設置應用程式標題
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        toolbar.setSubtitle(nam_c);

        tv = (TextView) findViewById(R.id.textView1);

        tv_title = (TextView) findViewById(R.id.textView3);
        // 中華路院區
        String clinic_name =   clinic_loc.equals("0301")
                || clinic_loc.equals("0302")
                || clinic_loc.equals("0303")
                || clinic_loc.equals("0304") ? "中華路院區" + name.trim() + " 診" : name.trim() + " 診";

        // Three lines: department, room, doctor.
        tv_title.setText(nam_c.toString().trim() + "\n" + clinic_name  + "\n" + d_name.trim() + " 醫師" );

        tv_msg = (TextView) findViewById(R.id.textView2);
        tv_opd_count = (TextView) findViewById(R.id.textView4);

        //判斷是否有連上網路
        if(FN.isNetworkConnected(this)) { //判斷是否有網路
            // 執行查詢最新進度動作
            GET_PD(dpt);
        } else {
            FN_MsgDialog.API_ERROR_Dialog(act); //沒網路就顯示此訊息視窗
        }

        // Created during onCreate, so it handles messages on the main thread and exists before
        // onResume starts any ticker.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 每秒倒數一次，歸零時重新查詢
                timer--;
                tv_msg.setText(Integer.toString(timer) + " 秒後進行更新 ...");
                tv_msg.setTextColor(getResources().getColor(R.color.black_2));

                if (timer == 0) {
                    GET_PD(dpt);
                }
            }
        };

    }

    //call webservice
    class GetPdTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        /**
         * params are key, dpt and dr_no, in the order GET_PD passes them.
         */
        protected String doInBackground(String... params) {
            try {
                ws_return = WS_RG.GET_PD(FN.zone,"GET_PD", params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A literal "null" reply leaves the display unchanged.
            if (!result.equals("null")) {
                getData(result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            msg.ToastCenter("網路中斷，請再試一次");
        }

    }


    class GetTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        /**
         * The Bundle shows a progress dialog before each count query; onPostExecute dismisses it.
         */
        protected String doInBackground(String... params) {

            try {
                         // key, opd_dat, shift, dr_no
                ws_return2 = WS_RG.GET_OPD_COUNT(FN.zone,"GET_OPD_COUNT", params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ws_return2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            FN.pb.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // "null" and "nok" replies skip parsing, but the dialog is still dismissed.
            if (!result.equals("null") && !result.equals("nok")) {
                try {
                    JSONDecode(result);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            FN.pb.dismiss();
        }
    }

    private Handler handler;
    /**
     * Delay in milliseconds between the start of the animation and the spoken announcement.
     */
    private final int SPLASH_DISPLAY_LENGHT = 4000;

    /**
     * Ticks once per second until threadstop is set or a newer ticking thread takes over.
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
            // The loop ends on threadstop, or when onResume has replaced ticker with a newer
            // thread.
            while (!threadstop && ticker == Thread.currentThread()) {
                try {
                    // The sleep comes before the send, so the first tick arrives one second after
                    // the thread starts.
                    Thread.sleep(1000);
                } catch (Exception e) { e.printStackTrace();} //繼續執行直到結束
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 解析檔案
     */
    private void getData(String result_) {

        try {
            //得到陣列的資料
            JSONArray navarray = new JSONArray(result_);

            //依陣列位置解析資料----------------
            for (int i = 0; i < navarray.length(); i++) {
                JSONObject jsonData = navarray.getJSONObject(i);
                String name_ = jsonData.get("name").toString();
                state = jsonData.get("STATE").toString();
                // Only the entry for this room updates the screen.
                if (name_.equals(name)) {

                    // Example: with _pd_num 12 and STATE 13, the view animates, and 4000 ms later
                    // _pd_num becomes 13 and "13" is spoken.
                    if (Integer.valueOf(jsonData.get("STATE").toString()) > Integer.valueOf(FN._pd_num)) {

                        tv.startAnimation(FN.set_animation());

                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv.clearAnimation();

                                // Reads the view text, which was set at the end of this pass, so
                                // the recorded number is the one displayed.
                                FN._pd_num = Integer.valueOf(tv.getText().toString());
                                FN.TTS_SPEAK(act, "現在看診號" + tv.getText().toString() + "號", FN.isopen_voice);
                            }
                        }, SPLASH_DISPLAY_LENGHT);


                    } else if (Integer.valueOf(jsonData.get("STATE").toString()).intValue() == Integer.valueOf(FN._pd_num).intValue()) {
                       // An unchanged number just stops any running animation.
                       tv.clearAnimation();
                    }

                    tv_msg.setText("更新中...");
                    tv_msg.setTextColor(getResources().getColor(R.color.red_2));
                    tv.setText(jsonData.get("STATE").toString());
                    if (bgcolor.equals("1")) {
                        tv.setBackgroundResource(R.drawable.rounded_button_green);
                    } else {
                        tv.setBackgroundResource(R.drawable.rounded_button_red2);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }



    private void JSONDecode(String aResult) throws JSONException,ParseException {

        // JSON剖析
        JSONArray jsonArray = new JSONArray(aResult);
        // Only the first object is read.
        JSONObject jsonData = jsonArray.getJSONObject(0);
        String preNum = jsonData.getString("MAX_SEQ").trim();
        // A "null" MAX_SEQ is shown as 0.
        String strPreNum = (preNum.equals("null") ? "0" : preNum) ;
        tv_opd_count.setText(Html.fromHtml(
                "<font color=\"#999999\">" + "已掛號人數:" + "</font>" +
                        "<font color=\"#FF5C26\">" + "<b> " + jsonData.getString("RG_CNT").trim() + "</b>" + "</font>" +
                        "<br>" +
                        "<font color=\"#999999\">" +  "上一位掛號序號: " + "</font>" +
                        "<font color=\"#FF5C26\">" + "<b>" + strPreNum + " 號" + "</b>" + "</font>"));
    }

    private void GET_PD(String dpt2){
        // The two tasks finish in no fixed order, and each updates its own views.
        new GetPdTask().execute(FN.CCHAPIKey, dpt2, dr_no);
        new GetTask().execute(FN.CCHAPIKey, opd_dat1, shift, dr_no);
        timer = 10;

        if (bgcolor.equals("1") ) {
            bgcolor = "2";
        } else {
            bgcolor = "1";
        }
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

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(act, Sys_main.class);
                startActivity(intent);
                //切換效果
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;

        }
        return true;
    }

}
