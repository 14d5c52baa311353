/*
 * Looks up a patient's visit records by an ID number and a numeric chart number. findViews wires
 * the fields, restores the saved ID and chart values and the remember checkbox state, and
 * validates input before starting a GetFormularyTask. On success, the parsed rows go into the
 * static FN.data, the chart number is saved or cleared according to the checkbox, and MyAdapter
 * lists the visits. Tapping a visit opens Drug_page4 with that visit's details. On failure, the
 * list area is hidden, tv_msg is shown and the adapter is removed.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import mytools.basic.WS_PHARM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//依身分證字號與病歷號開啟處方箋列表
public class Drug_page3 extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * This holds the reply written by the background thread.
     */
    private String ws_return;
    private LinearLayout ll;
    private ListView lv;
    private EditText ed_uid,ed_chart;
    /**
     * Its state is persisted under "cbrp2". It also decides whether the chart number is kept under
     * _ADMIN_CHART after a successful query.
     */
    private CheckBox cbrp;
    private TextView tv_msg;
    private Button submit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_page3);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        //這裡使用的是android.support.v7.widget.Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); //加了這行Toolbar才會有動作
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_drug_page3));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);  //消除陰影
    }

    private void findViews() {
        // Every view lookup and listener sits inside this check, so if the device is offline when
        // the screen opens, the fields stay unset and the button gets no handler.
        if (FN.isNetworkConnected(this)){
            cbrp = (CheckBox) findViewById(R.id.checkBox1);
            lv = (ListView)findViewById(R.id.listView1);
            tv_msg = (TextView)findViewById(R.id.tv_msg);
            ed_uid=(EditText)findViewById(R.id.ed_uid);//身分證
            ed_chart = (EditText)findViewById(R.id.ed_chart); //chart_no

            // The static FN.sp is assigned here before the checkbox listener, which writes through
            // it, can fire.
            FN.sp = act.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
            cbrp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                    //寫入內存
                    FN.sp.edit().putBoolean("cbrp2",isChecked).commit();
                }
            });

            // These four stored values are read in read mode into static FN fields. _ADMIN_CHART
            // is written back in onPostExecute.
            FN._page_idno = FN.Set_SharePref(this,"read","_PAGE_IDNO","");
            FN._adm_idno = FN.Set_SharePref(this,"read","_ADMIN_IDNO","");
            FN._adm_remark = FN.Set_SharePref(this,"read","_ADMIN_REMARK","");
            FN._adm_chart = FN.Set_SharePref(this,"read","_ADMIN_CHART","");

            // The listener is already attached, so restoring a true value fires it and writes true
            // back to "cbrp2".
            cbrp.setChecked(FN.sp.getBoolean("cbrp2", false));

            boolean ss = (FN._page_idno.toString()!="") ;
            // The ID field is prefilled from _PAGE_IDNO only when _ADMIN_REMARK is "Y" and ss
            // holds. Otherwise it is emptied.
            if (FN._adm_remark.equals("Y") & ss){ ed_uid.setText(FN._page_idno); }else{ ed_uid.setText(""); }
            if(FN._adm_chart.toString()!=""){
                ed_chart.setText(FN._adm_chart);
            }else{ ed_chart.setText(""); }

            ll = (LinearLayout) findViewById(R.id.layout1);
            submit_btn = (Button)findViewById(R.id.submit_btn);
            submit_btn.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The connection is checked again at click time. The checks run in order (ID,
                    // then an empty chart, then a non-numeric chart), and the first failure shows
                    // its toast and stops. For example, a valid ID with chart "12a" shows
                    // mbr_login_text5.
                    if (FN.isNetworkConnected(act)){
                        if (!FN.Check_idno(ed_uid.getText().toString())) {
                            msg.ToastCenter(getString(R.string.mbr_login_text6)); return;
                        }else if ("".equals(ed_chart.getText().toString())) {
                            msg.ToastCenter(getString(R.string.mbr_login_text2)); return;
                        }else if (!FN.isNumeric(ed_chart.getText().toString())) {
                            msg.ToastCenter(getString(R.string.mbr_login_text5)); return;
                        }else {
                            // The chart number goes first and the ID second, matching params[0]
                            // and params[1] in doInBackground.
                            new GetFormularyTask().execute(ed_chart.getText().toString(),ed_uid.getText().toString());//傳2個參數
                        }
                    }else{
                        FN_MsgDialog.API_ERROR_Dialog(act);
                    }
                }
            }); //submit
        }
    }

    /**
     * Nothing is filtered here. Only VS_DAT and NAM_C are trimmed. A JSONException, including one
     * from a missing key, returns the rows parsed before it.
     */
    private List<Map<String, Object>> getData(String jsonString){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("VS_DAT",obj.get("VS_DAT").toString().trim());
                map.put("NAM_C",obj.get("NAM_C").toString().trim());
                map.put("EMP_NAM",obj.get("EMP_NAM").toString());
                map.put("DEPT",obj.get("DEPT").toString());

                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                Intent it = new Intent();
                it.setClass(this,Sys_main.class);
                startActivity(it);
                this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
        }
        return true;
    }

    /**
     * Rows come from the static FN.data, so any assignment to that field changes what this adapter
     * counts and draws.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            //根據context上下文加載佈局
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此adapter裡有多少個項目
            return FN.data.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;
            if(convertView==null){
                holder= new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.content_drug_page3_lv, null);
                holder.ly = (RelativeLayout)convertView.findViewById(R.id.layout1);
                holder.tv1=(TextView)convertView.findViewById(R.id.textView1);
                holder.tv2=(TextView)convertView.findViewById(R.id.textView2);
                holder.tv3=(TextView)convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            }else {
                holder = (FN.ViewHolder)convertView.getTag();
            }
            // The values are copied into finals for this binding, so the click listener set below
            // carries the row's current data even when the view is recycled. Each bind replaces
            // the previous listener.
            final String _vs_dat=(String)FN.data.get(position).get("VS_DAT");
            final String _dept=(String)FN.data.get(position).get("DEPT");
            final String _nam_c=(String)FN.data.get(position).get("NAM_C");
            final String _emp_nam=(String)FN.data.get(position).get("EMP_NAM");
            holder.tv1.setText(FN.ShortDateFormat(_vs_dat));
            holder.tv2.setText(_nam_c);
            holder.tv3.setText(_emp_nam);
            // The ID and chart number are read from the edit fields at tap time, so any text
            // edited after the query is what Drug_page4 receives. opd_info joins the short date
            // and the name with a space.
            holder.ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(act, Drug_page4.class);
                    it.putExtra("vs_dat",_vs_dat);
                    it.putExtra("dept",_dept);
                    it.putExtra("opd_info",FN.ShortDateFormat(_vs_dat)+" "+_nam_c);
                    it.putExtra("emp_nam",_emp_nam);
                    it.putExtra("uid",ed_uid.getText().toString());
                    it.putExtra("chart_no",ed_chart.getText().toString());
                    startActivity(it);

                }
            });
            // Even positions are white and odd positions use gray_1.
            if ((position % 2) ==0)
            {
                convertView.setBackgroundColor(act.getColor(R.color.white));
            }
            else
            {
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }
            return convertView;
        }
    }

    class GetFormularyTask extends AsyncTask<String, Integer, String> {
        int nowCount;
        @Override
        protected String doInBackground(String... params) {
            try {
                // The call sends the zone, the action name "GET_DRUG", the API key, the chart
                // number and the ID.
                ws_return = WS_PHARM.ws_get_formulary(FN.zone,"GET_DRUG",FN.CCHAPIKey,params[0],params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }
            return ws_return;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed first so that it disappears on both paths.
            FN.pb.dismiss();
            // A failed call (null, or "nok" from the service helper), or the literal text "null",
            // counts as failure. The list is hidden, the message is shown, and the adapter is
            // cleared.
            if(result == null || result.equals("null") || result.equals("nok")){
                msg.ToastCenter("查詢失敗!請確認輸入資料是否正確~");
                tv_msg.setVisibility(TextView.VISIBLE);
                ll.setVisibility(LinearLayout.GONE);
                lv.setAdapter(null);
            }else{
                // The soft keyboard is hidden only on success, leaving it open for corrections
                // after a failure.
                FN.imm =(InputMethodManager)getSystemService(act.INPUT_METHOD_SERVICE);//關閉鍵盤
                FN.imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);//關閉鍵盤
                ll.setVisibility(LinearLayout.VISIBLE);
                tv_msg.setVisibility(TextView.GONE);

                // The chart number is remembered only after a query succeeds. An unchecked box
                // stores an empty value, so the next visit to this screen starts with an empty
                // chart field.
                if(cbrp.isChecked()){
                    //記住上次輸入的chart no._
                    FN.Set_SharePref(Drug_page3.this,"edit","_ADMIN_CHART",ed_chart.getText().toString());
                }else {
                    FN.Set_SharePref(Drug_page3.this,"edit","_ADMIN_CHART","");
                }
                // FN.data is replaced before the new adapter is set, because the adapter reads it
                // from the first draw onward.
                FN.data = getData(result);
                MyAdapter adapter = new MyAdapter(act);
                adapter.notifyDataSetChanged();
                lv.setAdapter(adapter);//最重要的地方
                FN.setListViewHeightBasedOnChildren(lv);//設定listview內的高度
            }
        }
    }
}
