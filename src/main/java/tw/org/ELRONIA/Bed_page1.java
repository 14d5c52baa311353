/*
 * Shows the empty-bed counts of the current zone, fetched by WS_BED.ws_get_bed on an AsyncTask,
 * filtered by bed type from a spinner and sorted by ward name. While the screen is resumed and
 * online, a ticker thread posts one message per second to a main-thread Handler. The Handler
 * counts down the static timer and starts a new fetch at zero, and show_bed resets the timer to
 * 30. onPause stops the ticker through threadstop and onResume starts a fresh one. The raw reply
 * stays in ws_return and is parsed again on each filter change.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_BED;

/**
 * Empty beds of FN.zone (GET_BED), filtered by bed kind with the spinner and refreshed every 30
 * seconds, like Or_page1.
 */
public class Bed_page1 extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    private String ws_return;
    private List<Map<String, Object>> data;
    private ListView lv;
    private Spinner sp;
    private TextView tv;
    /*設定多少時間後更新清單*/
    static int timer = 0;
    /*設定清單時間到後運作*/
    static volatile boolean threadstop = false;
    private static volatile Thread ticker; // the one ticker that may run
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_page1);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_bed_page1));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);
        sp = (Spinner) findViewById(R.id.spinner);
        tv = (TextView) findViewById(R.id.textView2);
        if (FN.isNetworkConnected(this)) {
            new GetBedTask().execute(FN.zone);
            // The countdown actually begins in onResume, which follows onCreate and sets 30 again.
            timer = 30;
        } else {
            FN_MsgDialog.API_ERROR_Dialog(act);
        }
        // Made even offline, so that a resume with network can tick.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once the timer reaches zero and a fetch starts, it keeps decreasing each second
                // until onPostExecute reaches show_bed and sets it back to 30.
                timer--;
                tv.setBackgroundResource(R.color.yellow);
                tv.setText(Html.fromHtml("<font color=\"#FF0000\"><b>" + Integer.toString(timer)
                        + "秒</b></font> <font color=\"#333333\">秒後進行更新...</font>"));
                if (timer == 0) new GetBedTask().execute(FN.zone);
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ticker checks the flag only before each sleep, so one more message can still arrive
        // after pausing.
        threadstop = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, no ticker is started, so the countdown stands still until a later resume with
        // network.
        if (FN.isNetworkConnected(this)) {
            timer = 30;
            threadstop = false;
            // Replacing ticker retires any older thread, which leaves its loop once it sees it is
            // no longer the current one.
            ticker = new Thread(updateTimer);
            ticker.start();
        }
    }

    /*執行緒*/
    private Runnable updateTimer = new Runnable() {
        public void run() {
            // Ends when threadstop is set or a newer ticker takes over after a quick pause and resume.
            while (!threadstop && ticker == Thread.currentThread()) {
                try {
                    Thread.sleep(1000L); //休息一秒
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }
    };

    //依床別篩選資料並顯示清單
    private void show_bed(String bed_typ) {
        // Each filter change also restarts the 30-second countdown.
        timer = 30;
        data = new ArrayList<Map<String, Object>>();
        try {
            // If the reply is not a JSON array, e.g. the text "null", the exception is printed and
            // data stays empty. A row missing any of the three keys ends the loop, keeping the
            // rows added before it.
            JSONArray arr = new JSONArray(ws_return);
            // 全部 means no filter. Otherwise only rows whose BED_TYP starts with the chosen type
            // are kept.
            if (!bed_typ.equals("全部")) arr = FN.SelectedJsonArray(arr, "BED_TYP", bed_typ);
            arr = FN.sortedJsonArray(arr, "WARD_NAM");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("WARD_NAM", obj.get("WARD_NAM").toString());
                item.put("BED_TYP", obj.get("BED_TYP").toString());
                item.put("BED_CNT", obj.get("BED_CNT").toString());
                data.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lv.setAdapter(new MyAdapter(act));
        // Sets the list's height from its rows, since a list inside a ScrollView does not size
        // itself.
        FN.setListViewHeightBasedOnChildren(lv);
    }

    //床別選單：全部 + 回傳資料中的各床別
    private void SP_Bind() {
        // Kinds are listed in order of first appearance, with 全部 first and repeated types skipped.
        List<String> kinds = new ArrayList<String>();
        kinds.add("全部");
        try {
            JSONArray arr = new JSONArray(ws_return);
            for (int i = 0; i < arr.length(); i++) {
                String k = arr.getJSONObject(i).get("BED_TYP").toString();
                if (!kinds.contains(k)) kinds.add(k);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kinds);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                show_bed(sp.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    class GetBedTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the zone given to execute, read when the task starts.
            return WS_BED.ws_get_bed("GET_BED", params[0], FN.CCHAPIKey);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // FN.pb is the dialog this task's onPreExecute showed. It is dismissed on the main
            // thread before the reply is used.
            FN.pb.dismiss();
            ws_return = result;
            // A "null" reply shows the toast and then an empty list, because show_bed can't parse
            // it as an array.
            if (result.equals("null")) msg.ToastCenter("目前無空床資料");
            // The unfiltered list is shown first, then the spinner is rebuilt from the same reply.
            show_bed("全部");
            SP_Bind();
        }
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // Returns the position itself; the row data is read directly from data in getView.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;
            if (convertView == null) {
                holder = new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.content_exam_lv, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            holder.tv1.setText((String) data.get(position).get("WARD_NAM"));
            holder.tv2.setText((String) data.get(position).get("BED_TYP"));
            holder.tv3.setText((String) data.get(position).get("BED_CNT"));
            // Rows alternate white and gray, starting with white at row 0.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(act.getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }
            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, handled as back. R.id.home is a menu item
        // that opens Sys_main with a fade. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.home) {
            Intent intent = new Intent();
            intent.setClass(act, Sys_main.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return true;
    }
}
