/*
 * Lets a patient pick how to book an outpatient visit for the current zone (FN.zone): from a
 * department list, a list of their own doctor visits, by phone, or through a page of department
 * groups. On startup, if a network connection is found and FN._adm_idno holds a usable id,
 * GetByDptTask and GetByDrTask query the same web-service method, one with "dpt" and one with
 * "dr", and each fills its own ListView through its own adapter. The tasks and adapters share the
 * fields ws_return/ws_return2 and data/data2, and each adapter reads its list field whenever it is
 * asked for rows. Rows and tab choices open Opd_dpt, Opd_dr_list, Opd_page1 or Opd_page2.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.SegmentedGroup;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opd_main extends AppCompatActivity {
    /**
     * Raw JSON text last returned by GetByDptTask; it is a field rather than a local, so a failed
     * call hands back whatever an earlier run stored here, or null if there was none.
     */
    private String ws_return;
    private String ws_return2;
    /**
     * Department rows built by getData_dpt, each map holding "dpt_cod" and "nam_c"; MyAdapter
     * reads this field on every getCount/getView, so it must be set before that adapter is
     * attached.
     */
    private List<Map<String, Object>> data;
    /**
     * Doctor-visit rows built by getData_dr, with keys "nam_c", "depart", "d_name", "dr_no" and
     * "opd_dat"; read live by MyAdapter2.
     */
    private List<Map<String, Object>> data2;
    private RadioButton g_1,g_2;
    private LinearLayout ll_1,ll_2,ll_cont1,ll_cont2,ll_3;
    private SegmentedGroup Sg;
    private ListView lv1;
    private ListView lv2;
    private TextView tel_txt,tel_txt2,tv,opd_txt;
    private Button btn_tel1,btn_tel2;
    Toolbar toolbar;
    Context act = this;
    Notifier msg = new Notifier(act);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opd_main);
        FN.os_policy();
        initToolbar();
        // findViews must run after setContentView, because it looks up views in the inflated
        // layout and may start the network tasks.
        findViews();
    }

    /**
     * 建構ToolBar
     */
    private void initToolbar(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);                                       // 設置 Support Toolbar
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_opd_reserve));    // 設置標題
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);              // getSupportActionBar() 是 ActionBar
        getSupportActionBar().setElevation(0);                              // 取消陰影效果

    }

    /**
     * 找元件ID
     */
    private void findViews() {
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        lv1  = (ListView) findViewById(R.id.listView1);
        lv2  = (ListView) findViewById(R.id.listView2);
        opd_txt  = (TextView) findViewById(R.id.opd_txt);
        opd_txt.setText(FN.Get_opd_txt(FN.zone));
        tel_txt  = (TextView) findViewById(R.id.tel_txt);
        tel_txt.setText(FN.Get_tel_txt(FN.zone));
        tel_txt2  = (TextView) findViewById(R.id.tel_txt2);
        tel_txt2.setText(FN.Get_tel_txt2(FN.zone));
        tv = (TextView) findViewById(R.id.textView7);
        tv.setText(getResources().getString(R.string.opd_rg_can_msg));
        btn_tel1 = (Button) findViewById(R.id.btn_tel1);
        // Both phone buttons call FN.Get_Call_permit and then open a call dialog given a title, a
        // display line and the bare number for the current zone; btn_tel1 uses phone1 and btn_tel2
        // uses phone2.
        btn_tel1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                FN.Get_Call_permit(Opd_main.this);
                FN_MsgDialog.callPhone_Dialog(act,FN.Get_Zone_Nam(FN.zone)+"\n人工掛號",
                        "電話號碼：" + FN.Get_Zone_phone1(FN.zone),FN.Get_Zone_phone1(FN.zone));

            }

        });
        btn_tel2 = (Button) findViewById(R.id.btn_tel2);
        btn_tel2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                FN.Get_Call_permit(Opd_main.this);
                FN_MsgDialog.callPhone_Dialog(act,FN.Get_Zone_Nam(FN.zone)+"\n語音掛號",
                        "電話號碼："+FN.Get_Zone_phone2(FN.zone),FN.Get_Zone_phone2(FN.zone));

            }

        });

        Sg = (SegmentedGroup) findViewById(R.id.SELETE_KIND);
        g_1 = (RadioButton) findViewById(R.id.g1);
        g_2 = (RadioButton) findViewById(R.id.g2);

        // Each tab shows exactly one of ll_1, ll_2 and ll_3 and hides the other two, so adding a
        // tab means updating the visibility lines in every branch.
        Sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.g1:
                        ll_1.setVisibility(View.VISIBLE);ll_2.setVisibility(View.GONE);ll_3.setVisibility(View.GONE);

                        // Choosing tab g1 reloads both lists from the server every time, with the
                        // same id and zone as at startup.
                        new GetByDptTask().execute(FN._adm_idno,"dpt",FN.zone);
                        new GetByDrTask().execute(FN._adm_idno,"dr",FN.zone);

                        break;
                    case R.id.g2:
                        ll_1.setVisibility(View.GONE);ll_2.setVisibility(View.VISIBLE);ll_3.setVisibility(View.GONE);

                        break;
                    // Tab g3 shows ll_3 first, so that panel is the visible one when the user
                    // comes back from the page started below.
                    case R.id.g3:
                        ll_1.setVisibility(View.GONE);ll_2.setVisibility(View.GONE);ll_3.setVisibility(View.VISIBLE);


                        Intent it = new Intent();
                        // Zone "D" opens the department-group page Opd_page1, and every other zone
                        // opens Opd_page2.
                        if(FN.zone.equals("D")) {
                            it.setClass(act, Opd_page1.class);
                        } else {
                            it.setClass(act, Opd_page2.class);
                        }
                        startActivity(it);


                        break;
                }
            }
        });


        // When no network is found, only the error dialog is shown; no task runs and no tab is
        // checked in code.
        if (!FN.isNetworkConnected(act)) {
            FN_MsgDialog.API_ERROR_Dialog(act);
        }  else {
            // An empty id, or the literal text "null" or "success", counts as having no patient
            // id, so the g2 tab is selected instead of querying the server.
            if (FN._adm_idno.equals("")||FN._adm_idno.equals("null")||FN._adm_idno.equals("success")) {
                g_2.setChecked(true);
            } else {
                new GetByDptTask().execute(FN._adm_idno,"dpt",FN.zone);
                new GetByDrTask().execute(FN._adm_idno,"dr",FN.zone);
            }
        }
    }

    /**
     * Fetches the department list off the UI thread and, on success, binds it to lv2. It shows the
     * shared progress dialog FN.pb before the query and dismisses it when done.
     */
    class GetByDptTask extends AsyncTask<String, Integer, String>
    {

        int nowCount;

        protected String doInBackground(String... params)
        {

            //讀取API

            try
            {
                // params arrive as (id, "dpt", zone) and are passed through in that order after
                // the zone, method name and API key.
                ws_return = WS_RG.ws_get_dptbyattribute(FN.zone, "DPT_BY_ATTRIBUTE", FN.CCHAPIKey,  params[0],params[1],params[2]);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return ws_return;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

            FN.show_ProgressDialog(act,"", "讀取資料中...");

        }

        /**
         * 更新進度條. 當 doInBackground() 內有執行 publishProgress() 才會進入這裡
         */
        protected void onProgressUpdate(Integer... integers)
        {
            super.onProgressUpdate(integers);

        }

        /**
         * 將下載完成的資料在這裡更新, 也就是傳回 doInBackground() 的 doc 值
         */
        protected void onPostExecute(String doc)
        {
            super.onPostExecute(doc);

            // GetByDrTask never dismisses FN.pb, so this task's completion is what closes the
            // dialog opened in onPreExecute.
            FN.pb.dismiss();
            // A missing response, or the literal text "null", hides tab g1 and falls back to tab
            // g2.
            if (doc == null || doc.equals("null")) {
                g_1.setVisibility(View.GONE);
                g_2.setChecked(true);
            } else {
                g_1.setVisibility(View.VISIBLE);
                g_1.setChecked(true);
                // data must be assigned before the adapter is created and attached, because
                // MyAdapter reads the field as soon as the list asks for its count.
                data = getData_dpt(doc);
                MyAdapter mAdapter = new MyAdapter(act);
                mAdapter.notifyDataSetChanged();
                lv2.setAdapter(mAdapter);
                // Sizes lv2 from its children through FN; this has to be called again whenever the
                // adapter changes.
                FN.setListViewHeightBasedOnChildren(lv2);

            }
        }
    }

    /**
     * API回傳值解析
     */
    private List<Map<String, Object>> getData_dpt(String value){
        // Converts a JSON array of objects with DPT_COD and NAM_C into row maps. If the text is
        // not a JSON array, or an element is missing a key, the exception is caught and the rows
        // parsed so far are returned; for example, a 3-element array whose second element lacks
        // NAM_C gives a list of 1.
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            //json 字串(一維陣列)
            JSONArray jsonArray = new JSONArray(value);
            for(int i=0;i<jsonArray.length();i++){
                //取出索引值
                JSONObject obj = jsonArray.getJSONObject(i);
                //設定陣列內容
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dpt_cod", obj.get("DPT_COD").toString());
                map.put("nam_c", obj.get("NAM_C").toString());
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Renders data as department rows in lv2, where both the name text and the row layout open
     * Opd_dpt for that department.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private MyAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position rather than the row map, so callers of getItem get an Integer
         * index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final FN.ViewHolder holder;
            // Views are recycled through FN.ViewHolder: a new row is inflated and tagged only when
            // convertView is null, and otherwise the stored holder is reused.
            if (convertView == null) {

                holder = new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.opd_main_lv2, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);

            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            //取得名稱
            final String _dpt_cod = data.get(position).get("dpt_cod").toString().trim();
            final String _nam_c = (String) data.get(position).get("nam_c");

            //設定顯示
            holder.tv1.setText(_nam_c);

            // Listeners are attached again on every getView call, so a recycled row always opens
            // the department at its current position and never one from an earlier binding.
            holder.tv1.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent it = new Intent();
                            it.setClass(act, Opd_dpt.class);
                            it.putExtra("keyword",_dpt_cod);
                            it.putExtra("type","dpt");
                            it.putExtra("nam_c",_nam_c);
                            startActivity(it);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
            );

            holder.ly.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {


                            Intent it = new Intent();
                            it.setClass(act, Opd_dpt.class);
                            it.putExtra("keyword",_dpt_cod);
                            it.putExtra("type","dpt");
                            it.putExtra("nam_c",_nam_c);
                            startActivity(it);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
            );

            //偶數判斷
            if(position % 2 == 0) {
                convertView.setBackgroundColor(act.getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }
            //回傳
            return convertView;
        }


    }

    /**
     * Fetches the patient's doctor-visit list with the "dr" query and binds it to lv1. It shows no
     * progress dialog of its own and only changes whether g_1 is visible, never which tab is
     * checked.
     */
    class GetByDrTask extends AsyncTask<String, Integer, String>
    {

        int nowCount;

        protected String doInBackground(String... params)
        {

            //讀取API

            try
            {
                // Stores into ws_return2, kept apart from ws_return, so the two tasks can run at
                // the same time without overwriting each other's result.
                ws_return2 = WS_RG.ws_get_dptbyattribute(FN.zone, "DPT_BY_ATTRIBUTE", FN.CCHAPIKey,  params[0],params[1],params[2]);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return ws_return2;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        /**
         * 更新進度條. 當 doInBackground() 內有執行 publishProgress() 才會進入這裡
         */
        protected void onProgressUpdate(Integer... integers)
        {
            super.onProgressUpdate(integers);

        }

        /**
         * 將下載完成的資料在這裡更新, 也就是傳回 doInBackground() 的 doc 值
         */
        protected void onPostExecute(String doc)
        {
            super.onPostExecute(doc);
            if (doc == null || doc.equals("null")) {
                g_1.setVisibility(View.GONE);
            } else {
                g_1.setVisibility(View.VISIBLE);
                data2 = getData_dr(doc);
                MyAdapter2 mAdapter = new MyAdapter2(act);
                mAdapter.notifyDataSetChanged();
                lv1.setAdapter(mAdapter);
                FN.setListViewHeightBasedOnChildren(lv1);

            }
        }
    }

    /**
     * API回傳值解析
     */
    private List<Map<String, Object>> getData_dr(String value){
        // Converts a JSON array into visit rows; NAM_C is trimmed here, and EMP_NAM is trimmed
        // later in getView. On a JSONException the rows parsed before the bad element are kept, as
        // in getData_dpt.
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            //json 字串(一維陣列)
            JSONArray jsonArray = new JSONArray(value);
            for(int i=0;i<jsonArray.length();i++){
                //取出索引值
                JSONObject obj = jsonArray.getJSONObject(i);
                //設定陣列內容
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("nam_c", obj.get("NAM_C").toString().trim());
                map.put("depart", obj.get("DPT_COD").toString());
                map.put("d_name", obj.get("EMP_NAM").toString());
                map.put("dr_no", obj.get("DR_NO").toString());
                map.put("opd_dat", obj.get("OPD_DAT").toString());
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Renders data2 in lv1, each row showing the visit date, the department name and the doctor
     * name; tapping the row opens Opd_dr_list.
     */
    public class MyAdapter2 extends BaseAdapter {

        private LayoutInflater mInflater;



        private MyAdapter2(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data2.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            FN.ViewHolder holder;
            if (convertView == null) {

                holder = new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.opd_main_lv1, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);


            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            //取得名稱
            final String _d_name = data2.get(position).get("d_name").toString().trim();
            final String _nam_c = (String) data2.get(position).get("nam_c");
            final String _opd_dat = (String) data2.get(position).get("opd_dat");
            final String _dr_no = (String) data2.get(position).get("dr_no");
            final String _dpt = (String) data2.get(position).get("depart");

            //設定顯示
            holder.tv1.setText(FN.ShortDateFormat(_opd_dat));
            holder.tv2.setText(_nam_c);
            holder.tv3.setText(_d_name);


            // Only the row layout gets a click listener here; the text views themselves are not
            // clickable as they are in MyAdapter.
            holder.ly.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                            Intent it = new Intent();
                            // Opd_dr_list receives the doctor number, department code, department
                            // name and doctor name under the same key names used in the row map.
                            it.setClass(act, Opd_dr_list.class);
                            it.putExtra("dr_no", _dr_no);
                            it.putExtra("depart", _dpt);
                            it.putExtra("nam_c", _nam_c);
                            it.putExtra("d_name", _d_name);
                            startActivity(it);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
            );

            //偶數判斷
            if(position % 2 == 0) {
                convertView.setBackgroundColor(act.getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }



            //回傳
            return convertView;
        }

    }

    //---Option Menu---
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent it = null;
        switch (id) {
            //當按下 ToolBar 返回鍵
            case android.R.id.home:
                onBackPressed();
                break;
            // R.id.home is the app's own item from R.menu.sys_main; it starts Sys_main on top of
            // the stack with a fade transition.
            case R.id.home:
                //--跳轉--
                it = new Intent();
                it.setClass(this, Sys_main.class);
                startActivity(it);
                //換頁動畫
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }
        return true;
    }
}
