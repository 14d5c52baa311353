/*
 * Shows a patient's lab reports: blood tests, full health checks and health-check reports. On
 * start, and on a tap on a header, it asks WS_LAB on worker threads for a list of visit dates and
 * a list of sign-in times, and each reply fills one of two spinners. Choosing a spinner entry
 * starts GetLabdataTask. getData turns the task's reply into rows in the field data, and MyAdapter
 * shows those rows; a row with a reference range opens a dialog when tapped. The search_kind set
 * by the headers decides how the rows are sorted. Every touch updates lastActivity, and onResume
 * uses it to send an idle user back to the login page.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_LAB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lab_page1 extends AppCompatActivity {
    private LinearLayout ll, ll2, ll3;
    private TextView title_text, title_text1, title_text2, lab_type;
    private Spinner sp, sp2;
    private ListView lv;
    /**
     * Each ws_return field is written on a worker thread and read only after the reply is posted
     * back to the UI thread. search_kind holds "0" or "1" and is read in onPostExecute to choose
     * the sort field.
     */
    private String ws_return, ws_return2, ws_return3, search_kind;   //記錄 所呼叫的  webservice 回傳值
    /**
     * Rows made by getData and read by MyAdapter on every call. A successful report load replaces
     * the whole list, so a new adapter is attached each time it changes.
     */
    private List<Map<String, Object>> data;

    AlertDialog.Builder builder;   // dialog_box 用來顯示 感染值dialog 的UI
    Context act = this;
    Notifier msg = new Notifier(act);

    //閒置登出
    private long lastActivity = new Date().getTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews looks up views and may start web service calls, so the layout must be set
        // before it runs.
        setContentView(R.layout.activity_lab_page1);
        FN.os_policy();   //WEB SERVICE
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + "檢驗報告");
        setSupportActionBar(mToolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected and acts as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    private void findViews() {
        search_kind = "0";     //預設0=抽血 , 1=健檢

        ll = (LinearLayout) findViewById(R.id.layout1);     //主版面
        ll2 = (LinearLayout) findViewById(R.id.layout2);      //動態 顯示 版面
        ll3 = (LinearLayout) findViewById(R.id.layout3);
        lab_type = (TextView) findViewById(R.id.lab_type);
        lv = (ListView) findViewById(R.id.listView1);
        sp = (Spinner) findViewById(R.id.spinner1);
        sp2 = (Spinner) findViewById(R.id.spinner2);
        // The chart number is kept in a static field, because the spinner listeners and
        // GetLabdataTask read it later rather than taking it from this intent.
        FN.sys_chart = getIntent().getStringExtra("sys_chart");

        //全面體檢
        title_text1 = (TextView) findViewById(R.id.title_txt1);
        title_text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches layouts; no data is requested.
                ll.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
            }
        });

        //抽血檢驗
        title_text = (TextView) findViewById(R.id.title_txt);
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
                search_kind = "0";     //預設0=抽血 , 1=健檢
                // Blood-test mode hides the health-check label area and reloads only the
                // visit-date list.
                ll3.setVisibility(View.GONE);

                GET_LABOPDDATE(FN.zone, FN.sys_chart);
            }
        });

        //健檢報告
        title_text2 = (TextView) findViewById(R.id.title_txt2);
        title_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Health-check mode keeps the current layout visibility and reloads both lists;
                // the sort field changes only on the next report load.
                search_kind = "1";

                GET_LABOPDDATE(FN.zone, FN.sys_chart);
                GET_LABSIGNSTRING(FN.zone, FN.sys_chart);
            }
        });

        // Without a connection only the error dialog shows, and both spinners stay empty until a
        // header is tapped.
        if (FN.isNetworkConnected(this)) {   //檢查網路連線
            GET_LABOPDDATE(FN.zone, FN.sys_chart);
            GET_LABSIGNSTRING(FN.zone, FN.sys_chart);
        } else {
            FN_MsgDialog.API_ERROR_Dialog(act);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("1".equals(FN.App_timeout(act, lastActivity))) {   //閒置逾時 return 1
            Intent intent = new Intent();
            intent.setClass(this, Mbr_login.class);        //返回登入頁
            startActivity(intent);
            finish();
            FN.killall();   //殺掉先前的程序
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    //讀取檢驗日期選單 - 抽血檢驗 / 全面體檢
    private void GET_LABOPDDATE(final String zone, String chart) {
        final String t_zone = zone;
        final String t_chart = chart;

        final Handler mHandler = new Handler();
        // The web service call runs on a worker thread, in turn with the page's other tasks. The
        // reply is then handled on the thread that created the Handler, here the UI thread, so
        // views can be updated directly.
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                // The service marks "no records" with the text "null". The spinner is hidden and
                // keeps whatever adapter it had before.
                if (ws_return2.equals("null")) {    //查無資料
                    msg.ToastCenter("目前尚無您的檢驗報告!");
                    sp.setVisibility(View.INVISIBLE);
                } else {
                    sp.setVisibility(View.VISIBLE);
                    try {
                        JSONArray data_json_arr = new JSONArray(ws_return2);
                        List<FN.SpinnerData> datas = new ArrayList<FN.SpinnerData>();
                        ArrayAdapter<FN.SpinnerData> myAdapter = new ArrayAdapter<FN.SpinnerData>(act, R.layout.spinner, datas);
                        for (int i = 0; i < data_json_arr.length(); i++) {
                            // The value packs DATA_SOURCE, ACC_NO and HEL_ACC_NO joined by commas,
                            // and the label is the short form of VS_DAT. For example, the value
                            // "ZE,A1,H9" is later split into ZE, A1 and H9.
                            datas.add(new FN.SpinnerData(data_json_arr.getJSONObject(i).getString("DATA_SOURCE") + "," + data_json_arr.getJSONObject(i).getString("ACC_NO") + "," + data_json_arr.getJSONObject(i).getString("HEL_ACC_NO"),
                                    FN.ShortDateFormat(data_json_arr.getJSONObject(i).getString("VS_DAT")))); // 取得 DATA_SOURCE,ACC_NO,HEL_ACC_NO , VS_DAT
                        }
                        // All entries are added before the adapter is attached, so the spinner
                        // shows the full list at once.
                        sp.setAdapter(myAdapter);
                        // A spinner also reports its first selection after an adapter is set, so
                        // the first date's report loads without a tap.
                        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                FN.SpinnerData s = (FN.SpinnerData) sp.getSelectedItem();  //s.getValue() 內容為 DATA_SOURCE,ACC_NO,HEL_ACC_NO   以 , 分割
                                // With limit 3, an empty HEL_ACC_NO still gives a third element:
                                // "O,123," splits into "O", "123" and "".
                                String[] sary = s.getValue().split(",", 3);    //以 , 拆解字串
                                // Task arguments are chart, lookup number, an empty number and a
                                // tag. Sources ZE and Z send HEL_ACC_NO with tag "Z" and show the
                                // health-check label. Every other source sends ACC_NO with tag
                                // "O".
                                if (sary[0].equals("ZE") || sary[0].equals("Z")) {     //體檢 帶 HEL_ACC_NO[2]
                                    ll3.setVisibility(View.VISIBLE);
                                    lab_type.setText("健檢報告");
                                    if (FN.isNetworkConnected(act)) {
                                        new GetLabdataTask().execute(FN.sys_chart, sary[2], "", "Z");
                                    }
                                } else {      //非體檢 帶 ACC_NO[1]
                                    ll3.setVisibility(View.GONE);
                                    if (FN.isNetworkConnected(act)) {
                                        new GetLabdataTask().execute(FN.sys_chart, sary[1], "", "O");
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ws_return2 = WS_LAB.ws_get_labopddate(t_zone, "GET_LABOPDDATE", FN.CCHAPIKey, t_chart);
                mHandler.post(show);
            }
        });
    }

    //讀取簽收時間選單 - 體檢報告
    private void GET_LABSIGNSTRING(final String zone, String chart) {
        final String t_zone = zone;
        final String t_chart = chart;

        final Handler mHandler = new Handler();
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                // Same "null" marker as the visit-date list, applied to the sign-in spinner.
                if (ws_return3.equals("null")) {    //查無資料
                    msg.ToastCenter("目前尚無您的檢驗報告!");
                    sp2.setVisibility(View.INVISIBLE);
                } else {
                    sp2.setVisibility(View.VISIBLE);
                    try {
                        JSONArray data_json_arr = new JSONArray(ws_return3);
                        List<FN.SpinnerData> datas = new ArrayList<FN.SpinnerData>();
                        ArrayAdapter<FN.SpinnerData> myAdapter = new ArrayAdapter<FN.SpinnerData>(act, R.layout.spinner, datas);
                        for (int i = 0; i < data_json_arr.length(); i++) {
                            // The value is the full SIGNIN string and the label is its first 10
                            // characters.
                            datas.add(new FN.SpinnerData(data_json_arr.getJSONObject(i).getString("SIGNIN"),
                                    data_json_arr.getJSONObject(i).getString("SIGNIN").toString().substring(0, 10)));
                        }
                        sp2.setAdapter(myAdapter);
                        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                FN.SpinnerData s = (FN.SpinnerData) sp2.getSelectedItem();  //s.getValue() 內容為 SIGNIN
                                // The label, not the value, is sent as the lookup string with
                                // dashes turned into slashes: a label "AAAA-BB-CC" becomes
                                // "AAAA/BB/CC". The tag is empty.
                                String sHelAccNo = s.getText().replace('-', '/');
                                new GetLabdataTask().execute(FN.sys_chart, sHelAccNo, "", "");
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The zone is passed twice, as the target zone and again as the last query
                // argument.
                ws_return3 = WS_LAB.ws_get_qrylbsignstring(t_zone, "GET_QryLBSIGNString", FN.CCHAPIKey, t_chart, "", t_zone);
                mHandler.post(show);
            }
        });
    }

    /**
     * Parses the reply and picks the rows through FN.SelectedJsonArray using field and kind. When
     * kind is "0" it sorts the whole array by field; otherwise it sorts only the picked rows.
     * Callers pass an empty kind, so the picked-rows branch runs. Each row becomes a map of eight
     * strings. A JSON null turns into the text "null" through toString, which is why MyAdapter
     * compares CNAME with "null". On a JSONException the rows built so far are returned, possibly
     * none.
     */
    private List<Map<String, Object>> getData(String ws_ret, String field, String kind, String item) {
        List<Map<String, Object>> list = new ArrayList<>();
        JSONObject json;
        JSONArray jsonarray, jarray;
        HashMap<String, Object> hashmap;

        try {
            jsonarray = new JSONArray(ws_ret);

            //分類並排序
            JSONArray jaryfield = FN.SelectedJsonArray(jsonarray, field, kind);

            if (kind.equals("0")) {
                jarray = FN.sortedJsonArray(jsonarray, field);
            } else {
                jarray = FN.sortedJsonArray(jaryfield, field);   //分類
            }

            for (int i = 0; i < jsonarray.length(); i++) {
                json = jarray.getJSONObject(i);
                hashmap = new HashMap<>();
                // get throws JSONException if a key is missing, so one incomplete object ends the
                // loop at that point.
                hashmap.put("KIND", json.get("KIND").toString()); //抽血項目 or 健檢項目
                hashmap.put("NAME", json.get("NAME").toString()); // 化驗項目名稱
                hashmap.put("RESULT", json.get("RESULT").toString()); // 檢驗值
                hashmap.put("sFLAG", json.get("sFLAG").toString()); // 是否異常
                hashmap.put("COMPLETE", json.get("COMPLETE").toString()); // 檢驗完成
                hashmap.put("UNIT", json.get("UNIT").toString()); // 單位
                hashmap.put("RANGE", json.get("RANGE").toString()); // 參考值
                hashmap.put("CNAME", json.get("CNAME").toString()); // 化驗項目 中文名稱
                list.add(hashmap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //感染值_Dialog_Box
    private void range_Dialog(String NAME, String CNAME, String RESULT, String RANGE) {
        final String nam = NAME;
        final String cnam = CNAME;
        final String result = RESULT;
        final String range_num = RANGE;

        String dialog_title = "";

        // When the Chinese name is the text "null", the title stays empty and only the message
        // shows the code name, value and range.
        if (!cnam.equals("null")) {
            dialog_title = cnam + "\n";
        }

        builder = new AlertDialog.Builder(this);
        builder.setTitle(dialog_title);
        builder.setIcon(R.drawable.icon_blood_90);
        builder.setMessage(nam + "\n檢驗值: " + result + "\n參考值: " + range_num);
        builder.setPositiveButton("關 閉", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        int dialogDividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        dialog.findViewById(dialogDividerId);
        // 取得 title
        int dialogTitleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView dialogtitle = (TextView) dialog.findViewById(dialogTitleId);
    }


    //閒置登出
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere in the activity resets the idle clock. It returns the normal
        // dispatch result, so views still get the event.
        lastActivity = new Date().getTime();

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key.
                onBackPressed();
                return true;
            case R.id.home:
                // The home menu item opens Sys_main on top of this page without finishing it.
                Intent intent = new Intent();
                intent.setClass(this, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
        }
        // Any other item is also reported as handled.
        return true;
    }

    /**
     * Arguments in order: chart number, lookup string (account number or sign-in string), an extra
     * number (always empty here), and a tag ("Z", "O" or empty).
     */
    class GetLabdataTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        @Override
        protected String doInBackground(String... arg0) {
            String t_zone = FN.zone;
            String ws_tool = "QryPatienyLab";
            String ws_api = FN.CCHAPIKey;
            String pfx_QryLBCHART = arg0[0];
            String pfx_QryLBSIGNSTR = arg0[1];
            String pfx_QryLBAckno = arg0[2];
            String pfx_Tag = arg0[3];

            try {
                // The reply is also stored in the field ws_return as well as returned.
                ws_return = WS_LAB.ws_get_labdata(t_zone, ws_tool, ws_api, pfx_QryLBCHART, pfx_QryLBSIGNSTR, pfx_QryLBAckno, pfx_Tag); // WEB SERVICE
                // On an exception, null is returned, never the report of an earlier run.
            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }

            // Progress jumps to 33 and then 100 only after the call has returned. Both values
            // reach onProgressUpdate on the UI thread.
            publishProgress(33);
            publishProgress(100);

            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {  //執行完畢後的動作

            super.onPostExecute(result);

            //繼續執行UI
            FN.pb.dismiss();

            //回傳為null or [] , 清空列表
            // A failed call (null, or "nok" from the service helper) shows the connection error
            // dialog instead.
            if (result == null || result.equals("nok")) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (result.equals("null") || result.equals("[]")) {
                // An empty reply clears the list, and the one-button message box does nothing when
                // closed.
                lv.setAdapter(null);
                msg.MessageBox('m', "系統說明", "此檢驗單目前尚無資料! 請確認是否已進行抽血檢驗或選擇其它時間查詢。", "確 定",
                        null, null, new Notifier.MessageBoxListener() {
                            @Override
                            public void clk_Button1() {
                            }

                            @Override
                            public void clk_Button2() {
                            }

                            @Override
                            public void clk_Button3() {
                            }
                        });
            } else {
                //從webservice取得資料
                if (search_kind.equals("0")) {
                    // Blood tests are ordered by item name and health checks by abnormal flag.
                    data = getData(result, "NAME", "", "");
                } else {
                    data = getData(result, "sFLAG", "", "");
                }

                // The old adapter is detached and a fresh one, reading the new data, is attached.
                // The height helper runs only after that, on the new rows.
                lv.setAdapter(null);
                MyAdapter adapter = new MyAdapter(act);
                adapter.notifyDataSetChanged();
                lv.setAdapter(adapter);
                FN.setListViewHeightBasedOnChildren(lv);
            }
        }
    }// end of GetLabdataTask


    //檢驗結果 listview 的 adapter
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            //根據context上下文加載佈局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override    //如果getCount()回傳為0, 則render永遠不會執行
        public int getCount() {
            return data.size();
        }//How many items are in the data set represented by this Adapter.(在此適配器中所代表的資料集中的條目數)

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map; a caller that needs the row must index
            // data.
            return position;
        }//Get the data item associated with the specified position in the data set.(獲取資料集中與指定索引對應的資料項)

        @Override
        public long getItemId(int position) {
            return position;
        }//Get the row id associated with the specified position in the list.(獲取在列表中與指定索引對應的行id)

        //Get a View that displays the data at the specified position in the data set. You can either create a View manually or inflate it from an XML layout file
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder = null;

            // New rows look up their child views once and keep them in a holder stored as the
            // view's tag. Recycled rows read the holder back instead of searching again.
            if (convertView == null) {
                holder = new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.content_lab_page1_lv, null);

                holder.ly             = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1            = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2            = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3            = (TextView) convertView.findViewById(R.id.textView3);
                holder.tv4            = (TextView) convertView.findViewById(R.id.textView4);

                convertView.setTag(holder);

            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }

            final String NAME    = (String) data.get(position).get("NAME");
            final String RESULT  = (String) data.get(position).get("RESULT");
            final String FLAG    = (String) data.get(position).get("sFLAG");
            final String COMPLETE= (String) data.get(position).get("COMPLETE");
            // The leading space plus the &nbsp; below leaves a double gap between value and unit.
            final String UNIT    = " " + data.get(position).get("UNIT");
            final String RANGE   = (String) data.get(position).get("RANGE");
            final String CNAME   = (String) data.get(position).get("CNAME");

            // A missing Chinese name arrives as the text "null", and the line is collapsed rather
            // than showing that text.
            if (CNAME.equals("null")) {
                holder.tv1.setText("");
                holder.tv1.setVisibility(View.GONE);
            } else {
                holder.tv1.setVisibility(View.VISIBLE);
                holder.tv1.setText(CNAME);
            }

            holder.tv2.setText(NAME);
            // The result is shown in bold white and the unit in dark grey, both as HTML.
            holder.tv4.setText(Html.fromHtml("<font color=\"#FFFFFF\"><b>" + RESULT + "</b></font>" + "&nbsp;<font color=\"#333333\">" + UNIT + "</font>"));
            holder.tv3.setText(FLAG);

            //依 sFLAG 中文判斷異常
            if(FLAG.equals("危險值")){
                holder.tv3.setTextColor(getColor(R.color.white));
                holder.tv3.setBackgroundResource(R.color.red_3);
            } else if (FLAG.equals("偏低")){
                holder.tv3.setTextColor(getColor(R.color.white));
                holder.tv3.setBackgroundResource(R.color.purple);
            } else if (FLAG.equals("偏高")) {
                holder.tv3.setTextColor(getColor(R.color.white));
                holder.tv3.setBackgroundResource(R.color.green_4);
            } else if (FLAG.equals("")) {
                holder.tv3.setBackgroundResource(R.color.transparent_color);
            }

            // Only rows that have a reference range open the detail dialog.
            if (!RANGE.equals("")) {
                holder.ly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        range_Dialog(NAME, CNAME, RESULT, RANGE);
                    }
                });
            } else {
                holder.ly.setOnClickListener(null);   // a recycled row drops the listener of the row it showed
            }

            // Rows alternate by position: even rows are white and odd rows grey, so row 3 is grey.
            if ((position % 2) == 0) {   // 0,2,4,6,8
                convertView.setBackgroundColor(act.getColor(R.color.white));
            } else {                        // 1,3,5,7,9
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }

            return convertView;
        }//End getView()

    }//end of MyAdapter
}//END OF ACT
