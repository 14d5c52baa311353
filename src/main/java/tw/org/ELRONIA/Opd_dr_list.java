/*
 * Shows one doctor's outpatient sessions in a list and opens the booking screen for sessions that
 * can still be booked. The doctor number, department and display names come from the launching
 * Intent, and findViews starts GetOpdDrList_Task only when a network connection is present. The
 * task calls the GET_DR2 web service off the UI thread, and onPostExecute parses the returned JSON
 * array with getData into the shared data field. Only after data is set does it build a MyAdapter
 * and attach it to the ListView. The adapter reads data on every call, so it is never created
 * before a successful fetch.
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
import android.widget.ImageView;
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
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opd_dr_list extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * Each map holds one session keyed by the JSON field names; assigned only in onPostExecute and
     * read by MyAdapter.getCount and getView, so it stays null until a fetch succeeds.
     */
    private List<Map<String, Object>> data;
    /**
     * Filled from Intent extras in findViews; _depart and _dr_no are the query arguments sent to
     * the web service, _nam_c and _d_name only feed the toolbar.
     */
    String _dr_no,_nam_c,_depart,_d_name;
    /**
     * Written by the background thread in doInBackground; if GET_DR2 throws, it keeps whatever
     * value it held before, which is null on the first run.
     */
    String ws_return1;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opd_dr_list);
        FN.os_policy(); //設定app 使用網路資源政策
        initToolbar();
        findViews();
    }

    /**
     * Installs the toolbar as the action bar and turns on the up arrow that onOptionsItemSelected
     * handles as android.R.id.home.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This generic title is replaced in findViews by one prefixed with the doctor name.
        toolbar.setTitle(getString(R.string.title_activity_opd_dr_list));
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0); //toolbar 下面不要陰影
    }
    /**
     * Runs after initToolbar, so its title and subtitle override the ones set there before the
     * list is loaded.
     */
    private void findViews() {
        _dr_no  = getIntent().getStringExtra("dr_no");
        _depart = getIntent().getStringExtra("depart");
        _nam_c  = getIntent().getStringExtra("nam_c");
        _d_name  = getIntent().getStringExtra("d_name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(_d_name + " " + getString(R.string.title_activity_opd_dr_list));
        // FN.zone selects the campus both for this subtitle and for the web service call in
        // doInBackground.
        toolbar.setSubtitle(FN.Get_Zone_shortNam(FN.zone)+" "+_nam_c); // 院區 + 本科

        lv = (ListView) findViewById(R.id.listView1);
        // Argument order must match doInBackground: ax[0] key, ax[1] department, ax[2] doctor
        // number. Without a connection no task runs and the list stays empty.
        if (FN.isNetworkConnected(act)){
            new GetOpdDrList_Task().execute(FN.CCHAPIKey,_depart,_dr_no);
        }else{
            FN_MsgDialog.API_ERROR_Dialog(act);
        }
    }

    /**
     * Converts the service's JSON array text into one map per element, reading sixteen fields by
     * name. Text that is not a JSON array yields an empty list.
     */
    private List<Map<String, Object>> getData(String ws_return) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try{
            JSONArray jsonArray = new JSONArray(ws_return);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj  = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Only opd_dat, mday and shift are trimmed, because getView slices opd_dat by
                // position and parses shift as an integer.
                map.put("opd_dat",obj.get("opd_dat").toString().trim());
                map.put("mday",obj.get("mday").toString().trim());
                map.put("shift",obj.get("shift").toString().trim());
                map.put("dr_no",obj.get("dr_no").toString());
                map.put("d_name",obj.get("d_name").toString());
                map.put("loc",obj.get("loc").toString());
                map.put("loc_desc",obj.get("loc_desc").toString());
                map.put("remark",obj.get("remark").toString());
                map.put("floor",obj.get("floor").toString());
                map.put("stop_sw",obj.get("stop_sw").toString());
                map.put("over_mark",obj.get("over_mark").toString());
                map.put("agent",obj.get("agent").toString());
                map.put("care_seq",obj.get("care_seq").toString());
                map.put("rg_typ",obj.get("rg_typ").toString());
                map.put("dpt",obj.get("dpt").toString());
                map.put("nam_c",obj.get("nam_c").toString());
                list.add(map);
            }
        } catch(JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);  //自訂的 menu : sys_main
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The up arrow enabled in initToolbar; it behaves like the system back button.
            case android.R.id.home:
                onBackPressed();  //回上一頁
                break;
            // The home item from the sys_main menu starts the main screen as a new activity rather
            // than returning to it.
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(this, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //淡入淡出換頁效果
                break;
        }
        // Returning true for every id, including unhandled ones, consumes all menu selections
        // here.
        return true;
    }

    //ListView adapter
    public class MyAdapter extends BaseAdapter {
        /**
         * Adapter over the activity's data list. Each row shows date, weekday, room, shift, remark
         * and a status, and a row is clickable only when the session can be booked.
         */
        private LayoutInflater mInflater=null;
        private MyAdapter(Context c){
            mInflater = LayoutInflater.from(c);
        }
        @Override
        public int getCount() {
            return data.size();  // 要秀幾列
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map; callers must index data
            // directly.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the child views are looked up once per inflated row and cached
            // in the tag, so recycled rows skip findViewById.
            FN.ViewHolder holder=null;
            if(convertView==null){
                holder=new FN.ViewHolder();
                convertView=mInflater.inflate(R.layout.opd_dr_list_lv, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.thumbnail);
                holder.tv1= (TextView)convertView.findViewById(R.id.textView1);
                holder.tv2= (TextView)convertView.findViewById(R.id.textView2);
                holder.tv3= (TextView)convertView.findViewById(R.id.textView3);
                holder.tv4= (TextView)convertView.findViewById(R.id.textView4);
                holder.tv5= (TextView)convertView.findViewById(R.id.textView5);
                holder.tv6= (TextView)convertView.findViewById(R.id.textView6);
                holder.imgv= (ImageView) convertView.findViewById(R.id.img_arrow);  // > 箭頭圖
                holder.imgv2= (ImageView) convertView.findViewById(R.id.dr_photo);
                convertView.setTag(holder);
            }else{
                holder=(FN.ViewHolder) convertView.getTag();
            }
            String opd_dat   = data.get(position).get("opd_dat").toString();
            // opd_dat is expected as eight digits yyyyMMdd; characters 4–5 and 6–7 become MM/dd
            // for display.
            String _opd_dat  = opd_dat.substring(4,6) + "/"+ opd_dat.substring(6,8);     // 門診日期
            // Subtracts 1911 from the four-digit year and appends MMdd, so a year part of 2000
            // gives "89" followed by the month and day. This form is what the booking screen
            // receives.
            String _opd_dat_short3= (Integer.parseInt(opd_dat.substring(0,4))-1911) + opd_dat.substring(4,8); // 門診日期(民國年)
            String _mday = (String) data.get(position).get("mday");   //門診星期
            String _shift= (String) data.get(position).get("shift");  // 門診時段
            String _d_name=(String) data.get(position).get("d_name"); // 看診醫師
            String _remark=(String) data.get(position).get("remark"); // 備註
            String _stop_sw = (String) data.get(position).get("stop_sw");  //停診否
            String _over_mark= (String) data.get(position).get("over_mark");  //額滿否
            String _rg_typ = (String) data.get(position).get("rg_typ");  //2=預約掛號
            String _dr_no  = (String) data.get(position).get("dr_no"); //主治醫師
            String _loc_desc = (String) data.get(position).get("loc_desc"); //診間名
            String _loc    = (String) data.get(position).get("loc"); //診間
            String _nam_c  = (String)  data.get(position).get("nam_c");
            holder.tv1.setText(_opd_dat);  // 組合日期
            holder.tv3.setText("( 星期"+_mday+" )");
            holder.tv2.setText(_loc_desc);
            // A shift that is not numeric throws NumberFormatException here and breaks the row.
            holder.tv5.setText(FN.Get_Shift(Integer.parseInt(_shift)));
            holder.imgv2.setImageResource(R.drawable.ic_no_avatar_72);
            // The service may send the literal text "null" for an empty remark; such rows hide the
            // remark line so it takes no space.
            if (_remark.equals(null) || _remark.equals("null")){
                holder.tv6.setVisibility(View.GONE);
                holder.tv6.setText("");
            }else{
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText((String) data.get(position).get("remark"));
            }
            // Status precedence: full first, then stop_sw Y, R or A, then rg_typ 2, and only the
            // final branch is bookable. Every branch sets all the views it touches because
            // recycled rows carry the previous row's state.
            if (_over_mark.equals("Y")){
                holder.ll.setBackgroundResource(R.color.red);
                holder.ly.setBackgroundResource(R.color.gray_1); //改成不同背景視覺會清晰
                holder.imgv.setVisibility(View.GONE);
                holder.tv4.setText("額滿");
                // No-op listeners replace any booking listener left on a recycled row, so tapping
                // a full session does nothing.
                holder.ly.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {}
                });
                holder.tv1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {}
                });
            }else{
                holder.ll.setBackgroundResource(R.color.white);
                holder.ly.setBackgroundResource(R.color.white); //改成不同背景視覺會清晰
                holder.tv4.setText("");
                // Reset to visible because a recycled row may have hidden the arrow; the status
                // branches below hide it again when needed.
                holder.imgv.setVisibility(View.VISIBLE);
                if (_stop_sw.equals("Y")){
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("停診");
                    holder.imgv.setVisibility(View.GONE);
                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                }else if(_stop_sw.equals("R")){
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("請假");
                    holder.imgv.setVisibility(View.GONE);
                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                }else if(_stop_sw.equals("A")){
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("代診");
                    holder.imgv.setVisibility(View.GONE);
                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                }else if(_rg_typ.equals("2")){
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("約診");
                    holder.imgv.setVisibility(View.GONE);
                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {}
                    });
                }else{
                    // Only sessions that are not full, stopped, on leave, substituted or rg_typ 2
                    // reach here and get booking listeners.
                    holder.ll.setBackgroundResource(R.color.transparent_color);
                    holder.ly.setBackgroundResource(R.color.white);  //顯示掛號
                    holder.tv4.setText("");
                    // The date text and the whole row layout both open the same booking screen
                    // with the same extras.
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(act, Opd_reserve.class);
                            intent.putExtra("shift",_shift);
                            // The shortened calendar form from above is sent, not the raw yyyyMMdd
                            // value.
                            intent.putExtra("opd_dat",_opd_dat_short3);
                            intent.putExtra("dr_no",_dr_no);
                            intent.putExtra("d_name",_d_name);
                            intent.putExtra("nam_c",_nam_c);
                            intent.putExtra("mday",_mday);
                            // The fixed value "dpt" is passed to Opd_reserve as the page extra.
                            intent.putExtra("page","dpt");
                            // The suffix "診" is appended to the room name before it is passed on.
                            intent.putExtra("loc_desc",_loc_desc+"診");
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(act, Opd_reserve.class);
                            intent.putExtra("shift",_shift);
                            intent.putExtra("opd_dat",_opd_dat_short3);
                            intent.putExtra("dr_no",_dr_no);
                            intent.putExtra("d_name",_d_name);
                            intent.putExtra("nam_c",_nam_c);
                            intent.putExtra("mday",_mday);
                            intent.putExtra("page","dpt");
                            intent.putExtra("loc_desc",_loc_desc+"診");
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                }
            }
            //--- 區隔不同列
            if(position % 2 == 0){
                // Alternates row backgrounds by position parity, even rows white and odd rows
                // gray_1; Context.getColor(int) needs API level 23 or later.
                convertView.setBackgroundColor(act.getColor(R.color.white));
            }else{
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }
            return convertView;
        }
    }  //end of MyAdapter

    ///////////////////////// getOpdDrList
    class GetOpdDrList_Task extends AsyncTask<String, Integer, String> {
        int nowCount =0;
        @Override
        protected String doInBackground(String... ax) { // ax[0]=API key , ax[1]=本科,ax[2]=醫師編號
            // Runs on a worker thread; any exception from the service call is only printed, and
            // the field's current value is returned.
            try {
                // FN.zone picks the campus; "GET_DR2" names the operation, followed by the key,
                // department and doctor number from execute.
                ws_return1=WS_RG.GET_DR2(FN.zone,"GET_DR2",ax[0],ax[1],ax[2]);
            } catch (Exception e){
                e.printStackTrace();
            }
            return ws_return1;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in FN.pb, which onPostExecute dismisses.
            FN.show_ProgressDialog(act,"","讀取資料中...");
        }
        @Override
        protected void onProgressUpdate(Integer... p) {
            super.onProgressUpdate(p);
            FN.pb.setProgress(p[0]);
        }
        @Override
        protected void onPostExecute(String result)  {
            super.onPostExecute(result);
            // Dismissed before checking the result so the dialog closes on success and on failure
            // alike.
            FN.pb.dismiss();
            // result is null when GET_DR2 threw and "nok" when its call failed: both show the
            // network dialog. The literal "null" leaves the list unchanged.
            if (result == null || result.equals("nok")) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (!result.equals("null")) { //主機沒資料時不處理
                data = getData(result);
                // A new adapter is built on every successful load, and it reads the data assigned
                // just above.
                MyAdapter adapter = new MyAdapter(act);
                adapter.notifyDataSetChanged();  //有修改data值要重新畫面
                lv.setAdapter(adapter);
                FN.setListViewHeightBasedOnChildren(lv); //ListView自動配合內容長度可以與ScrollView結合
            }
        }
    } // end of Async Task

}
