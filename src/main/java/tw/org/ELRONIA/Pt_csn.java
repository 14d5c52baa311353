/*
 * Fetches the document list for one chart number and admission time from a web service and lists
 * it, and each row can open its document's URL as a PDF in another app. onCreate sets up the
 * toolbar, then findViews reads both intent extras and, if a network is available, starts
 * GetPtCsnTask with them and the current datetime. The task calls WS_IPB in the background and
 * keeps the reply in ws_return. Back on the UI thread it shows an error dialog or a message, or
 * parses the reply with getData into the data field that MyAdapter reads.
 */
package tw.org.ELRONIA;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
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
import mytools.basic.WS_IPB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pt_csn extends AppCompatActivity {
    /**
     * Field initializers run in declaration order, so act is already this activity when msg is
     * built from it on the next line.
     */
    Context act = this;
    Notifier msg = new Notifier(act);

    /**
     * Rows parsed from the reply, each a map of createdt, docnam and url strings. It stays null
     * until onPostExecute assigns it, and MyAdapter must not be created before then because
     * getCount reads its size.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    private String _adm_time;
    private String _chart_no;
    private String ws_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt_csn);
        FN.os_policy();
        initToolbar();
        findViews();
    }
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_csn));
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }
    private void findViews() {
        Intent i = getIntent();
        // getStringExtra yields null for an extra the caller did not put, and that null is passed
        // on to the web service as it is.
        _chart_no = i.getStringExtra("chart_no");
        _adm_time = i.getStringExtra("adm_time");
        lv = (ListView) findViewById(R.id.listView1);
        // Without a connection no task starts, so data stays null and no adapter is ever attached
        // to the list.
        if(FN.isNetworkConnected(act)) {
            // The order matters: doInBackground reads Str[0] as the chart number, Str[1] as the
            // admission time and Str[2] as the current datetime.
            String[] Params = new String[]{_chart_no,_adm_time,FN.GET_DATETIME2()};
            GetPtCsnTask task = new GetPtCsnTask();
            task.execute(Params);
        }else {
            FN_MsgDialog.API_ERROR_Dialog(act);
        }

    }

    /**
     * Expects a JSON object whose doclist field is read as a string and parsed again as an array.
     * A malformed reply or a missing key stops the loop at that element; rows already added are
     * kept, so the result may be partial or empty but is never null.
     */
    private List<Map<String, Object>> getData(String _result) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try {
            JSONObject jsonObject = new JSONObject(_result);
            //API return
            String doclist = jsonObject.getString("doclist");

            JSONArray jsonArray = new JSONArray(doclist);

            for (int i=0;i<jsonArray.length();i++){
                jsonObject = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();

                // get(...).toString() turns a JSON null into the text "null" rather than a Java
                // null, so the adapter's casts and setText calls always get a string.
                map.put("createdt", jsonObject.get("createdt").toString().trim());
                map.put("docnam", jsonObject.get("docnam").toString().trim());
                map.put("url", jsonObject.get("url").toString().trim());

                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the reply as a JSON array and toasts the trimmed err field of its first object. Input
     * that is not an array, an empty array or a missing err throws JSONException to the caller.
     */
    private void JSONDecode(String _result) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONArray(_result).getJSONObject(0);
        msg.ToastCenter(jsonObject.getString("err").trim());
    }



    /**
     * Binds each entry of data to a pt_hedrm_lv row. getItem and getItemId both return the
     * position, so callers get indexes rather than the row maps.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder=null;
            // Rows are recycled: a view is inflated and its child views cached in the tag only
            // when convertView is null. Otherwise the cached holder is reused, so every field
            // below is set on each bind, even tv3, which gets empty text.
            if(convertView==null)
            {
                holder=new FN.ViewHolder();

                convertView=mInflater.inflate(R.layout.pt_hedrm_lv, null);

                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1=(TextView)convertView.findViewById(R.id.textView1);
                holder.tv2=(TextView)convertView.findViewById(R.id.textView2);
                holder.tv3=(TextView)convertView.findViewById(R.id.textView3);
                holder.imgv = (ImageView) convertView.findViewById(R.id.img2);
                convertView.setTag(holder);
            }
            else
            {
                holder=(FN.ViewHolder)convertView.getTag();
            }

            final String createtime = (String) data.get(position).get("createdt");
            final String subjectStr = (String) data.get(position).get("docnam");
            final String _url = (String) data.get(position).get("url");

            // Creation time above document name; for example createdt "A" and docnam "B" give
            // "A\nB", the message of the confirmation box.
            final String _docnam_str = createtime + "\n" + subjectStr;
            holder.tv1.setText(subjectStr);
            holder.tv2.setText(createtime);
            holder.tv3.setText("");

            // The listener is replaced on every bind, so a recycled row's icon opens the URL of
            // its current position, not the one it showed before.
            holder.imgv.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    // Only clk_Button1 has a body; the second and third callbacks do nothing, so
                    // cancelling just closes the box.
                    msg.MessageBox('p', "開啟入院治療計劃",_docnam_str,
                            "確 定", "取 消", null , new Notifier.MessageBoxListener() {

                                @Override
                                public void clk_Button1() {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setDataAndType(Uri.parse(_url), "application/pdf");
                                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity out of
                                    // the back stack once the user leaves it.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    // If no installed app handles application/pdf for the URI,
                                    // startActivity throws ActivityNotFoundException and a centred
                                    // toast is shown instead.
                                    try {
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        msg.ToastCenter("找不到可開啟PDF檔的程式");
                                    }
                                }
                                @Override
                                public void clk_Button2() {
                                }
                                @Override
                                public void clk_Button3() {
                                }
                            });
                }
            });


            {
                // Even positions are white and odd ones gray_1, giving stripes. Both branches set
                // a colour, so a recycled row never keeps the colour of its earlier position.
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
     * Runs the web-service call off the UI thread. onPreExecute shows FN's shared progress dialog
     * and onPostExecute dismisses FN.pb before it handles the reply.
     */
    class GetPtCsnTask extends AsyncTask<String,Integer,String> {

        int nowCount;
        @Override
        protected String doInBackground(String... Str) {
            try{

                // Kept in the activity field; if the call throws, null is returned, never the
                // value held before.
                ws_return = WS_IPB.api_get_ptcns(FN.zone,Str[0],Str[1],Str[2]);
            }catch (Exception e){
                e.printStackTrace();//API error
                ws_return = null;
            }
            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act,"", "讀取資料中...");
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

            // A failed call (null) shows the connection error dialog, whose button leaves.
            if(re == null){
                FN_MsgDialog.API_ERROR_Dialog(act);
            }else if(re.equals("")){
                try {
                    JSONDecode(re);//return error message
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                // data is assigned before the adapter is built and attached, since getCount reads
                // data.size(). FN.setListViewHeightBasedOnChildren runs after setAdapter so it
                // sees the new rows.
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
            // android.R.id.home is the toolbar's up arrow, set up by setDisplayHomeAsUpEnabled,
            // and acts like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            // The app's own R.id.home item opens Sys_main with a fade in and out instead of the
            // default transition.
            case R.id.home:
                Intent i = new Intent();
                i.setClass(Pt_csn.this, Sys_main.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            // Every other item is also reported as handled, although nothing is done for it.
            default:
                return true;
        }
    }


}
