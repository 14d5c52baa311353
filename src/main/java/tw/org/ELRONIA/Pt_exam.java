/*
 * Loads a patient's exam records from a web service and lists them, one row per exam with date and
 * shift, comment, doctor name and an icon chosen from the comment. findViews starts
 * GetPt_Exam_Task with FN.CCHAPIKey and FN._adm_idno if a network is available. The task calls
 * WS_EXAM.GET_PT_EXAM in the background and keeps the reply in ws_return. onPostExecute then shows
 * an error dialog or a no-data box, or parses the reply with getData into the data field that
 * MyAdapter reads; FN.pb is shown before the call and dismissed after it.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_EXAM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pt_exam extends AppCompatActivity {

    /**
     * Field initializers run in declaration order, so act is already this activity when msg is
     * built from it.
     */
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * Exam rows, each a map of COMENT, EXAM_DAT, SHIFT, EXAM_DR, EXAM_DR_NAM and NAM_C strings. It
     * is null until onPostExecute parses a reply, and the adapter reads it on every bind.
     */
    private List<Map<String, Object>> data;
    String ws_return;

    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt_exam);
        FN.os_policy();

        initToolbar();
        findViews();

    }
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_exam));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }
    private void findViews() {
        lv=(ListView)findViewById(R.id.listView1);
        // Without a connection no task runs, so data stays null and the list stays empty.
        if(FN.isNetworkConnected(act)) {
            // Both inputs come from static FN fields, not from the intent. doInBackground reads
            // Str[0] as the key and Str[1] as the ID number.
            String[] Params = new String[]{FN.CCHAPIKey,FN._adm_idno};
            GetPt_Exam_Task task = new GetPt_Exam_Task();
            task.execute(Params);
        }else{
            FN_MsgDialog.API_ERROR_Dialog(act);
        }
    }

    /**
     * Unlike the document list, the reply here is a top-level JSON array. A parse error or missing
     * key ends the loop at that element and keeps the rows already added, so the list may be
     * partial or empty but never null. JSON nulls become the text "null" through toString.
     */
    private List<Map<String, Object>> getData(String _result) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try {
            JSONArray jsonArray = new JSONArray(_result);
            JSONObject jsonObject = null;
            for(int i=0;i<jsonArray.length();i++){

                jsonObject = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();

                map.put("COMENT", jsonObject.get("COMENT").toString().trim());
                map.put("EXAM_DAT", jsonObject.get("EXAM_DAT").toString().trim());
                map.put("SHIFT", jsonObject.get("SHIFT").toString().trim());
                map.put("EXAM_DR", jsonObject.get("EXAM_DR").toString().trim());
                map.put("EXAM_DR_NAM", jsonObject.get("EXAM_DR_NAM").toString().trim());
                map.put("NAM_C", jsonObject.get("NAM_C").toString().trim());

                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Binds each entry of data to a content_pt_exam_lv row. getItem and getItemId return the
     * position, not the map.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater=null;

        private ImageLoadingListener animateFirstListener =new FN.AnimateFirstDisplayListener();

        private MyAdapter(Context c)
        {
            mInflater=LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder=null;
            // A view is inflated and its children cached in the tag only when convertView is null;
            // a recycled view reuses that holder, so every text, icon and listener is set again
            // below.
            if(convertView==null)
            {
                holder=new FN.ViewHolder();

                convertView=mInflater.inflate(R.layout.content_pt_exam_lv, null);

                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1=(TextView)convertView.findViewById(R.id.textView1);
                holder.tv2=(TextView)convertView.findViewById(R.id.textView2);
                // In this layout tv3 is bound to textView5, not textView3.
                holder.tv3=(TextView)convertView.findViewById(R.id.textView5);
                holder.imgbtn=(ImageButton) convertView.findViewById(R.id.ic_img);
                convertView.setTag(holder);
            }
            else
            {
                holder=(FN.ViewHolder)convertView.getTag();
            }
            final String COMENT = (String) data.get(position).get("COMENT");
            final String EXAM_DAT = (String) data.get(position).get("EXAM_DAT");
            final String SHIFT = (String) data.get(position).get("SHIFT");
            final String DR_NAM = (String) data.get(position).get("EXAM_DR_NAM");
            final String _NAM_C = (String) data.get(position).get("NAM_C");

            // A doctor name already containing 醫師 is shown unchanged; otherwise a space and 醫師 are
            // appended, so a name X becomes "X 醫師".
            String DR_NAM_str =DR_NAM;
            if(!DR_NAM.contains("醫師")){
                DR_NAM_str = DR_NAM + " 醫師";
            }

            // tv1 shows the date shortened by FN.ShortDateFormat, then a space and the shift.
            holder.tv1.setText(FN.ShortDateFormat(EXAM_DAT) + " " +SHIFT);
            holder.tv2.setText(COMENT);
            holder.tv3.setText(DR_NAM_str);

            // The icon is picked by FN.Get_Exam_icon from the comment text. The click listener is
            // set on each bind, so a recycled row toasts the NAM_C of its current position.
            holder.imgbtn.setImageResource(FN.Get_Exam_icon(COMENT));
            
            holder.imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msg.ToastCenter(_NAM_C);
                }
            });


            {
                // Even positions are white and odd ones gray_1; both branches set a colour, so
                // recycled rows never carry over the wrong stripe.
                if(position%2==0){
                    convertView.setBackgroundColor(act.getColor(R.color.white));
                }else{
                    convertView.setBackgroundColor(act.getColor(R.color.gray_1));
                }
            }
            return convertView;
        }

    }

    /**
     * Runs the exam query off the UI thread and routes the reply on it. onPreExecute shows FN's
     * shared progress dialog, which onPostExecute dismisses before anything else.
     */
    class GetPt_Exam_Task extends AsyncTask<String,Integer,String> {

        int nowCount;
        @Override
        protected String doInBackground(String... Str) {
            try{

                // Kept in the activity field; if the call throws, null is returned.
                ws_return = WS_EXAM.GET_PT_EXAM(FN.zone,"GET_PT_EXAM",Str[0],Str[1]);
            }catch (Exception e){
                e.printStackTrace();
                ws_return = null;
            }
            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act,"", "Loading...");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String re) {
            super.onPostExecute(re);
            FN.pb.dismiss();

            // A failed call (null, or "nok" from the service helper) shows the connection error
            // dialog. The literal text "null" means no records: a one-button box whose 確定
            // returns to the previous screen.
            if(re == null || re.equals("nok")){
                FN_MsgDialog.API_ERROR_Dialog(act);
            }else if(re.equals("null")){
                msg.MessageBox('m', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_exam), "目前查無資料",
                        "確 定", null, null , new Notifier.MessageBoxListener() {

                            @Override
                            public void clk_Button1() {
                                onBackPressed();
                            }
                            @Override
                            public void clk_Button2() {
                            }
                            @Override
                            public void clk_Button3() {
                            }
                        });

            }else{

                // data is assigned before the adapter is created and attached, because getCount
                // reads data.size(). The list height is set after setAdapter so FN measures the
                // new rows.
                data = getData(re);//解析出json's data
                MyAdapter adapter = new MyAdapter(act);
                adapter.notifyDataSetChanged();//刷新
                lv.setAdapter(adapter);//列出json's data

                FN.setListViewHeightBasedOnChildren(lv);//控制listview的 高度
            }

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
        // Handle item selection
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar's up arrow and behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            // The app's own R.id.home item opens Sys_main with a fade in and out.
            case R.id.home:
                Intent i = new Intent();
                i.setClass(Pt_exam.this, Sys_main.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            // Every other item is also reported as handled, with no action.
            default:
                return true;
        }
    }
}
