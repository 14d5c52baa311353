/*
 * Shows the surgery schedule for the current zone as a colour-coded list, filtered by a status
 * spinner and reloaded from a web service every 30 seconds. The first load starts in findViews
 * when the device is online. onResume starts a background tick thread that posts one message per
 * second to the handler. The handler counts the static timer down and starts another
 * GetOrschedTask when it reaches zero. Each successful result is cached in FN.or_data, turned by
 * ws_get_opsched and getData into the data rows that MyAdapter draws, and used to rebind the
 * spinner, which later refilters that cache.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.Notifier;
import mytools.basic.WS_BED;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Or_page1 extends AppCompatActivity {

    private List<Map<String, Object>> data;
    private ListView lv;
    private Spinner sp;
    private TextView tv;
    /**
     * Seconds left before the next reload; set back to 30 by findViews, onResume, getData and a
     * failed fetch, and lowered by one per handler message.
     */
    static int timer;
    /**
     * Set in onPause and cleared in onResume; volatile so the tick thread sees the change on its
     * next loop check.
     */
    static volatile boolean threadstop;
    private static volatile Thread ticker;   // the one tick thread that may run
    /**
     * Status text passed to getData as the STATU_NAM filter, taken from the spinner value in
     * SP_Bind.
     */
    private String search_statu;

    Context act = this;
    /**
     * Written on the AsyncTask worker thread and returned as the task result, so a failed call
     * returns whatever the previous call left here.
     */
    String ws_return;
    Notifier msg = new Notifier(act);
    /**
     * "全部" is the value getData treats as no filter.
     */
    private String or_statu ="全部";
    /**
     * Built in findViews on the main thread, so handleMessage runs there and may update views.
     */
    private Handler handler;

    //計時器
    private Runnable updateTimer = new Runnable() {
        // Ticks once a second on a background thread until threadstop is set or a newer tick
        // thread takes over. The UI work happens in handler, so this thread never touches views.
        public void run() {
            while (true) {
                // The loop checks the flags before sleeping, so a message posted during the last
                // sleep after onPause still reaches the handler.
                if (threadstop || ticker != Thread.currentThread()) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each message makes the handler count timer down by one.
                handler.sendEmptyMessage(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_or_page1);
        FN.os_policy();
        initToolbar();    //建立標題列
        findViews();      //取得畫面物件並開始讀取資料
    }

    //toolBar控制
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is the zone's short name followed by the page text resource.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) +  getString(R.string.or_page1_txt0));    //toolbar文字

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);     //啟用 actionbar start應用 icon或logo 即左上角home鍵
        getSupportActionBar().setElevation(0);                     //不要按紐影子
    }

    //取得控制W物件
    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);
        sp = (Spinner) findViewById(R.id.spinner);
        tv = (TextView) findViewById(R.id.textView2);

        // Offline, no first fetch is started and the list stays empty until the user returns
        // online and a later action loads data.
        if (FN.isNetworkConnected(this)==true) {
            new GetOrschedTask().execute(FN.zone);               //讀取資料
            timer=30;
        }
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The timer keeps counting below zero while a fetch is running, until
                // onPostExecute or getData sets it back to 30.
                timer--;
                tv.setBackgroundResource(R.color.yellow);
                tv.setText(Html.fromHtml("<font color=\"#FF0000\"><b>" + Integer.toString(timer)
                                + "秒</b></font> <font color=\"#333333\">秒後進行更新...</font>"));

                // Only the exact value 0 starts a reload; for example, after 30 ticks from a reset
                // of 30, the thirtieth message starts the task.
                if (timer == 0) {
                    new GetOrschedTask().execute(FN.zone);               //讀取資料
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }  //結束 onStart

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tick thread; onResume resets the timer and starts a new thread, so the
        // countdown restarts from 30 after returning.
        threadstop=true;
    }  //結束 onPause

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the first tick thread starts;
        // offline, no thread runs and nothing reloads on its own.
        if (FN.isNetworkConnected(this)==true) {
            timer=30;
            threadstop=false;
            // Storing the new thread in ticker before starting it makes any older tick thread fail
            // its identity check and exit.
            ticker = new Thread(updateTimer);
            ticker.start();
        }
    }

    //依狀態篩選資料並顯示清單
    private void ws_get_opsched(String _Or_data,String search_statu) {

        // Filters rows by STATU_NAM and sorts them by CHART_NAME; data must be assigned before the
        // adapter is attached because MyAdapter reads this field.
        data = getData(_Or_data,"STATU_NAM",search_statu,"CHART_NAME");
        MyAdapter adapter = new MyAdapter(act);
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);

        // The list view height is set to fit all its rows.
        FN.setListViewHeightBasedOnChildren(lv);  //listView依內容調整高度

    }

    private List<Map<String, Object>> getData(String _jsonStr,String filterKey,String selectValue,String sortBY_itemKey) {
        // Every rebuild, including a spinner change, resets the countdown to 30.
        tv.setText("更新中...");
        timer=30;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray dataArray = new JSONArray(_jsonStr);

            // The filtered array is always built but used only when the selection is not "全部".
            JSONArray filteredArray = FN.SelectedJsonArray(dataArray,filterKey,selectValue);
            JSONArray selectedArray;       //sort後的JSONArray
            if(selectValue.equals("全部")){
                selectedArray = FN.sortedJsonArray(dataArray,sortBY_itemKey);
            } else {
                selectedArray = FN.sortedJsonArray(filteredArray,sortBY_itemKey);
            }
            // Each row copies five fields as strings; a missing key raises JSONException, so the
            // list keeps the rows made before it, and unparsable JSON gives an empty list.
            for (int i = 0; i < selectedArray.length(); i++) {
                JSONObject obj = selectedArray.getJSONObject(i);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("ROOM",obj.get("ROOM").toString());
                item.put("STATU_NAM",obj.get("STATU_NAM").toString());
                item.put("CHART_NAME",obj.get("CHART_NAME").toString());
                item.put("SEX_NAM",obj.get("SEX_NAM").toString());
                item.put("BORN_YYMMDD",obj.get("BORN_YYMMDD").toString());
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void SP_Bind(){
        List<FN.SpinnerData> datas = new ArrayList<>();
        // One spinner entry per menu string, using the same text as label and value.
        for(int i=0;i<FN.Orsched_menu().length;i++){
            datas.add(new FN.SpinnerData(FN.Orsched_menu()[i], FN.Orsched_menu()[i]));
        }
        ArrayAdapter<FN.SpinnerData> adapter =
                new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        sp.setAdapter(adapter);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                or_statu =((FN.SpinnerData)sp.getSelectedItem()).getValue().toString();
                // A two-character value is used as the filter as is; longer values are cut to
                // their first three characters.
                if(or_statu.length()==2){
                    search_statu=or_statu;
                }else{
                    search_statu=or_statu.substring(0, 3);
                }
                msg.ToastCenter(or_statu);
                // Refilters the cached FN.or_data without a new web call, but only while a network
                // connection is reported.
                if (FN.isNetworkConnected(act)==true) {
                    ws_get_opsched(FN.or_data,search_statu);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The app's own home item opens Sys_main with a fade, while android.R.id.home below is
            // the toolbar back arrow.
            case R.id.home:
                Intent intent01 = new Intent();
                intent01.setClass(this, Sys_main.class);
                startActivity(intent01);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);  //設置開啟和關閉動畫
                break;

            case android.R.id.home: //toolbar左上角返回鍵
                onBackPressed();
                break;

            default:
                break;
        }
        // Every item counts as handled, including ones that match no case.
        return true;
    }

    //adapter
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            //根據context上下文加載佈局
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;

            // New views get a holder stored as the tag, so recycled views skip the findViewById
            // lookups.
            if (convertView == null) {
                holder = new FN.ViewHolder();
                //根據item的layout加載item頁面
                convertView = mInflater.inflate(R.layout.content_or_page_lv, null);

                //獲取布局中的對象
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }

            String sex = (String) data.get(position).get("SEX_NAM");
            String statu = (String) data.get(position).get("STATU_NAM");
            holder.tv1.setText((String) data.get(position).get("CHART_NAME"));
            holder.tv2.setText((String) data.get(position).get("SEX_NAM"));
            holder.tv3.setText((String) data.get(position).get("STATU_NAM"));
            // A SEX_NAM of "男" gets the blue badge; any other value gets the red one.
            if(sex.equals("男")) {
                holder.tv2.setBackgroundResource(R.drawable.rounded_button_blue2);
            }else {
                holder.tv2.setBackgroundResource(R.drawable.rounded_button_red3);
            }
            // "開刀中" turns the row gray with a red white-text label, three return statuses get
            // green, and all other statuses get yellow with black text.
            if(statu.equals("開刀中")){
                holder.ly.setBackgroundResource(R.color.gray);
                holder.tv3.setBackgroundResource(R.color.red);
                holder.tv3.setTextColor(act.getColor(R.color.white));
            } else if(statu.equals("恢復室") || statu.equals("回病房") || statu.equals("回加護病房")){
                holder.tv3.setBackgroundResource(R.color.green);
                holder.tv3.setTextColor(act.getColor(R.color.white));
            } else {
                holder.tv3.setBackgroundResource(R.color.yellow);
                holder.tv3.setTextColor(act.getColor(R.color.black));
            }

            // Backgrounds are set on every bind because recycled views keep their old colours;
            // even positions are white and odd ones gray_1.
            if (position % 2 == 0){
                convertView.setBackgroundColor(act.getColor(R.color.white)) ;
            } else {
                convertView.setBackgroundColor(act.getColor(R.color.gray_1)) ;
            }

            return convertView;
        }
    }

    //非同步讀取手術資料
    class GetOrschedTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Exceptions are only printed, leaving ws_return with the value from the previous
                // call.
                ws_return =WS_BED.ws_get_opsched("GET_OPSCHED", params[0],FN.CCHAPIKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act,"","讀取資料中...");  //彈出進度條提示框
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute before the result is checked.
            FN.pb.dismiss();                               //進度條結束
            // "nok" is a failed call: the rows and the cache stay, and the countdown starts over.
            if (result.equals("nok")) {
                timer=30;
                msg.ToastCenter("網路中斷，請再試一次");
                return;
            }
            // Caches the response so spinner changes can refilter without a web call, then shows
            // all rows and rebinds the spinner.
            FN.or_data=result;
            ws_get_opsched(FN.or_data,"全部");
            SP_Bind();
        }
    }    // end of class GetOrschedTask

}    // end of class Or_page1
