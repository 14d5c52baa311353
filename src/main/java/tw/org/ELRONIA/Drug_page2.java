/*
 * Shows the current zone's vaccine stock list and lets the user switch between two filter values
 * with a segmented control. Each load runs a GetVaccine_stkTask, which fetches the full stock
 * reply from WS_PHARM off the UI thread. Once the reply arrives, getData filters it by field RTP
 * against search_kind, sorts it by FEE_TYPE and stores the rows in data. A new MyAdapter then
 * renders those rows. The filter is applied when the reply arrives, not when the request starts,
 * so search_kind must be set before each task is executed.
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
import mytools.basic.WS_PHARM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drug_page2 extends AppCompatActivity {
    /**
     * This activity serves as the Context for the Notifier, dialogs, row inflation and color
     * lookups.
     */
    Context act = this;
    Notifier msg = new Notifier(act);
    private ListView lv;
    private RadioButton g1_1,g1_2;
    /**
     * search_kind is read in onPostExecute, so a reply that arrives after the user has switched
     * buttons is filtered with the newer value. ws_return is written on the background thread.
     */
    String search_kind,ws_return;
    /**
     * MyAdapter reads this field on every call, so replacing it and setting a new adapter is what
     * refreshes the list.
     */
    private List<Map<String, Object>> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_page2);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        //這裡使用的是android.support.v7.widget.Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); //加了這行Toolbar才會有動作
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+"疫苗存量即時狀態");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);  //消除陰影
    }
    private void findViews() {
        lv = (ListView)findViewById(R.id.listView1);
        g1_1=(RadioButton)findViewById(R.id.g1_1);
        g1_2=(RadioButton)findViewById(R.id.g1_2);

        SegmentedGroup group0=(SegmentedGroup)findViewById(R.id.SELETE_KIND);
        group0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every switch fetches the whole stock list again and filters it on the device.
                // Checking g1_2, for example, sets "998", which becomes the filter value for field
                // RTP once the reply arrives.
                if(checkedId==g1_1.getId()){
                    search_kind="999";
                    new GetVaccine_stkTask().execute();
                }else if(checkedId==g1_2.getId()){
                    search_kind="998";
                    new GetVaccine_stkTask().execute();
                }
            }
        });

        // The first load uses the same value as g1_1. With no connection, only the error dialog
        // appears and no adapter is set.
        if (FN.isNetworkConnected(this)){
            search_kind = "999";
            new GetVaccine_stkTask().execute();
        } else {
            FN_MsgDialog.API_ERROR_Dialog(act);
        }

    }

    /**
     * Filtering and sorting are left to FN.SelectedJsonArray and FN.sortedJsonArray, and four
     * fields of each remaining object are copied as strings. A JSONException, including one from a
     * missing key in obj.get, ends the loop. The rows gathered so far are returned, so a malformed
     * reply gives an empty or shortened list rather than a crash.
     */
    private List<Map<String, Object>> getData(String jsonString,String fildName,String filter,String order){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONArray jsL = FN.SelectedJsonArray(jsonArray,fildName,filter);
            jsL = FN.sortedJsonArray(jsL,order);
            for(int i=0;i<jsL.length();i++){
                JSONObject obj = jsL.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // A JSON null becomes the string "null" through toString, which getView tests for.
                map.put("TRADE_NAM_C",obj.get("TRADE_NAM_C").toString());
                map.put("TRADE_NAM_E",obj.get("TRADE_NAM_E").toString());
                map.put("CONT",obj.get("CONT").toString());
                map.put("NOTE",obj.get("NOTE").toString());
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
            // The toolbar's up arrow behaves like Back, while the sys_main menu item R.id.home
            // opens Sys_main with a fade. Every item returns true.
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

    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            //根據context上下文加載佈局
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此adapter裡有多少個項目
            return data.size();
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
            // A holder is made only when a new row view is inflated and is kept in its tag, so
            // recycled views skip the findViewById calls.
            if(convertView==null){
                holder= new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.content_drug_page2_lv,null);
                holder.ly = (RelativeLayout)convertView.findViewById(R.id.layout1);
                holder.tv1=(TextView)convertView.findViewById(R.id.textView1);
                holder.tv2=(TextView)convertView.findViewById(R.id.textView2);
                holder.tv3=(TextView)convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            }else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            // When the Chinese trade name was a JSON null, the English name is shown in the first
            // line instead.
            if(data.get(position).get("TRADE_NAM_C").equals("null")){
                holder.tv1.setText((String)data.get(position).get("TRADE_NAM_E"));
            }else {
                holder.tv1.setText((String)data.get(position).get("TRADE_NAM_C"));
            }
            holder.tv1.setTooltipText((String)data.get(position).get("CONT"));
            holder.tv2.setText(""+data.get(position).get("TRADE_NAM_E"));
            // A NOTE of "正常" is shown as "存量足夠". Any other note is shown as it stands, in red.
            if(data.get(position).get("NOTE").toString().equals("正常")){
                holder.tv3.setText("存量足夠");
            }else {
                holder.tv3.setText((String)data.get(position).get("NOTE"));
                holder.tv3.setTextColor(act.getColor(R.color.red));
            }
            // Rows alternate by position: even rows are white and odd rows use gray_1, so row 3,
            // for example, is gray.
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

    /**
     * doInBackground runs off the UI thread, and the other callbacks run on it. If the service
     * call throws, null is returned rather than an earlier run's reply.
     */
    class GetVaccine_stkTask extends AsyncTask<String, Integer, String> {
        int nowCount;
        @Override
        protected String doInBackground(String... params) {
            try {
                // The reply is stored in the shared field and also returned. On an exception the
                // result becomes null, which onPostExecute treats as a failure.
                ws_return = WS_PHARM.ws_get_vaccine_stk(FN.zone,"GET_VACCINE_STK",FN.CCHAPIKey);
            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }
            return ws_return;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "Loading...");
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed before the result is checked, so it also closes when
            // the call fails.
            FN.pb.dismiss();
            // A failed call ("nok" from the service helper, or null) shows the network error.
            if (result == null || result.equals("nok")) { FN_MsgDialog.API_ERROR_Dialog(act); return; }
            // This uses whatever filter value is current at this moment and orders the rows by
            // FEE_TYPE.
            data = getData(result,"RTP",search_kind,"FEE_TYPE");
            MyAdapter adapter = new MyAdapter(act);
            adapter.notifyDataSetChanged();
            lv.setAdapter(adapter);//最重要的地方
            FN.setListViewHeightBasedOnChildren(lv);
        }
    }

}
