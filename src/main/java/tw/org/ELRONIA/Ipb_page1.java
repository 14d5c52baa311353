/*
 * Lets the user type a search text, sends it with the current zone to a web service in the
 * background, and lists the returned records (name, sex, bed, ward, admission time) sorted by
 * name. The button listener checks the input and the network, then starts GetIpbTask. The task's
 * reply passes through the shared ws_return field, and onPostExecute either shows an error, hides
 * the result area, or fills the shared data list through getData. MyAdapter reads that same data
 * list, so data must be filled before the adapter is attached.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ipb_page1 extends AppCompatActivity {

    Context act = this;
    Notifier msg = new Notifier(act);

    EditText et;
    Button submit_btn;
    /**
     * Holds one map per returned record, keyed by the JSON field names. Each successful search
     * replaces it, and it stays null until the first one.
     */
    private List<Map<String, Object>> data;
    /**
     * Written by the background thread and returned as the task's result, so it keeps its previous
     * value if the service call throws.
     */
    String ws_return;
    private ListView lv;
    LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipb_page1);

        FN.os_policy();
        initToolbar();
        findViews();

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Puts the short name of the current zone in front of the page title string.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.ipb_page1_txt1));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0); // No shadow
    }

    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);
        et = (EditText) findViewById(R.id.ed_search);
        ll = (LinearLayout) findViewById(R.id.layout1);

        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The trimmed empty check runs first, so input made only of spaces gets this
                // message rather than the length message.
                if ("".equals(et.getText().toString().trim())) {
                    msg.ToastCenter(getResources().getString(R.string.search_from_msg));
                } else if (et.getText().toString().length() < 2) {
                    msg.ToastCenter(getString(R.string.ipb_page1_txt3));
                } else if (FN.isNetworkConnected(act)) {
                    // Sends the untrimmed text as params[0] and the zone as params[1], matching
                    // the order doInBackground reads them.
                    new GetIpbTask().execute(et.getText().toString(), FN.zone);
                    String Personal_ID = et.getText().toString().trim();
                } else {
                    FN_MsgDialog.API_ERROR_Dialog(act);
                }
            }
        });
    }

    class GetIpbTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        protected String doInBackground(String... params) {

            try {
                // Calls the service operation "GET_IPB" with the API key, the search text and the
                // zone, and keeps the raw reply string.
                ws_return = WS.ws_get_ipb("GET_IPB", FN.CCHAPIKey, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ws_return;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and shows a modal loading dialog while
            // the request is in flight.
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            FN.pb.setProgress(progress[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before any branch, so it goes away on error, on an empty reply
            // and on success alike.
            FN.pb.dismiss();

            // "nok" is a failed call. Only the literal text "null" from the service hides the list;
            // any other text is parsed as a JSON array.
            if (result.equals("nok")) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (result.equals("null")) {
                ll.setVisibility(View.GONE);
            } else {
                FN.imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the window token of the currently focused view, so
                // the results are not covered.
                FN.imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ll.setVisibility(View.VISIBLE);
                data = getData(result, "NAME");   // NAME:排序來做比較的Key.
                MyAdapter adapter = new MyAdapter(act);    // MyAdapter:下方已建立
                adapter.notifyDataSetChanged();
                lv.setAdapter(adapter);
                // Sizes the list from its rows, so it must run after setAdapter, when the rows
                // exist.
                FN.setListViewHeightBasedOnChildren(lv);

            }
        }
    }

    //////////////////// 解析JSON資料，依 keyItem 排序後抓取所需欄位 /////////////////////////
    private List<Map<String, Object>> getData(String result, String keyItem) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try {
            JSONArray array = new JSONArray(result);
            JSONArray jArray = FN.sortedJsonArray(array, keyItem);
            for (int i = 0; i < array.length(); i++) {               // 設定筆數
                JSONObject obj = jArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();  // 宣告一個 Map 物件
                map.put("NAME", obj.get("NAME").toString());   // 姓名
                map.put("SEX_C", obj.get("SEX_C").toString());   // 性別
                map.put("BED_NO", obj.get("BED_NO").toString());   // 床號
                map.put("WARD_NAM", obj.get("WARD_NAM").toString());   // 病房
                map.put("ADMIN_TIME", obj.get("ADMIN_TIME").toString());   // 入院日期
                // 將資料丟回到list中
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;                        // 回傳 List<Map<String, Object>>
    }


    //////////////////////////////////////  Adapter  ///////////////////////////////////////////////
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        // 給一個建構式
        private MyAdapter (Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            // Reads the activity's data list, which is assigned just before this adapter is
            // created.
            return data.size();
        }

        public Object getItem(int position)
        {
            // Returns the position itself rather than the record, so callers index data
            // themselves.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent)
        {
            FN.ViewHolder holder;
            View v = view;
            // A new row is inflated and its views are looked up once, then cached in the tag. A
            // recycled row skips the lookups.
            if (v == null) {
                holder = new FN.ViewHolder(); // 進行元件宣告
                v = mInflater.inflate(R.layout.content_ipb_page1_lv, null);
                holder.ly = (RelativeLayout) v.findViewById(R.id.layout1);
                holder.tv1 = (TextView) v.findViewById(R.id.textView1);  // 姓名
                holder.tv2 = (TextView) v.findViewById(R.id.textView2);  // 病房
                holder.tv3 = (TextView) v.findViewById(R.id.textView3);  // 床號
                holder.tv4 = (TextView) v.findViewById(R.id.textView4);  // 性別

                v.setTag(holder);
            } else {
                // 不需要宣告，直接取資料
                holder = (FN.ViewHolder) v.getTag();
            }

            holder.tv1.setText((String) data.get(position).get("NAME"));
            holder.tv2.setText((String) data.get(position).get("WARD_NAM"));

            holder.tv3.setText((String) data.get(position).get("BED_NO"));
            // The admission time appears only as a tooltip on the bed number, not as visible text.
            holder.tv3.setTooltipText("住院日期："+data.get(position).get("ADMIN_TIME"));
            holder.tv4.setText((String) data.get(position).get("SEX_C"));

            // Only the exact value "女" gets the red background; any other value, including an
            // empty one, gets blue.
            if (data.get(position).get("SEX_C").toString().equals("女")) {
                // Using the defined drawable (ellipse)
                holder.tv4.setBackground(getDrawable(R.drawable.rounded_button_red));
            } else {
                // Using the defined drawable (ellipse)
                holder.tv4.setBackground(getDrawable(R.drawable.rounded_button_blue));
            }

            // Alternates the row colours: position 0 is white, 1 is gray_1, 2 is white again, and
            // so on.
            if (position % 2 == 0) {
                v.setBackgroundColor(act.getColor(R.color.white));
            } else {
                v.setBackgroundColor(act.getColor(R.color.gray_1));
            }

            return v;
        }

    } //[Class] end MyAdapter ---------------------------------------------------------------




    //=============================== Menu Setting ===============================
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // 設定選項內容
        switch (item.getItemId()) {
            // The menu's home item starts Sys_main as a new activity with a fade, instead of going
            // back through the stack.
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(this, Sys_main.class);   // 回到首頁 [sys_main]
                this.startActivity(intent); // 開啟新頁面
                //切換動畫
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;

            // The up arrow enabled in initToolbar acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Items not matched above are also reported as handled.
        return true;
    }

}
