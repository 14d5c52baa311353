/*
 * Loads one list of text items for the current admission id and shows it in a ListView. findViews
 * checks the network, then GetPt_ADR_Task calls WS_PHARM.GET_PT_ADR off the UI thread while a
 * progress dialog is up. onPostExecute closes that dialog and shows an error box or an
 * empty-result box. Otherwise getData parses the JSON array reply into the data field, which
 * MyAdapter then reads row by row. Rows alternate white and gray backgrounds.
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
import mytools.basic.WS_PHARM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pt_adr extends AppCompatActivity {
    Context act=this;
    /**
     * Stays null until a successful reply is parsed; MyAdapter is only built after that, so
     * getCount never reads it while null.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    String ws_return;
    Notifier msg=new Notifier(act);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt_adr);

        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_pt_adr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0); //拿掉底下陰影
    }

    private void findViews(){
        lv = (ListView) findViewById(R.id.listView1);

        if (FN.isNetworkConnected(act)) {
            //啟動Thread
            GetPt_ADR_Task task = new GetPt_ADR_Task();
            // Parameter order matters: doInBackground reads the API key as params[0] and the
            // admission id as params[1].
            task.execute(FN.CCHAPIKey, FN._adm_idno);
        } else {
            //顯示連線錯誤對話框
            FN_MsgDialog.API_ERROR_Dialog(act);
        }
    }

    /**
     * Turns a JSON array reply into one map per element holding its trimmed ITEM_NAM text. On a
     * JSONException the rows parsed so far are kept. If the third element has no ITEM_NAM key, get
     * throws and the list returns with two rows; a reply that is not an array gives an empty list.
     */
    private List<Map<String, Object>> getData(String _data) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = null;

        try {
            JSONArray jsonArray = new JSONArray(_data);

            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A fresh map per element, so rows never share one map.
                map = new HashMap<String, Object>();
                map.put("ITEM_NAM", jsonObject.get("ITEM_NAM").toString().trim());
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    class GetPt_ADR_Task extends AsyncTask<String, Integer, String> {
        //計次
        int nowCount = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                // ws_return is a field. If the call throws, null is returned, never an earlier
                // reply.
                ws_return = WS_PHARM.GET_PT_ADR(FN.zone, "GET_PT_ADR",
                        params[0],params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }

            // The value returned here is what onPostExecute receives as result.
            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; onPostExecute dismisses FN.pb before it
            // branches, so every outcome closes it.
            FN.show_ProgressDialog(act,"","讀取資料中...");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            //更新進度表示式
            FN.pb.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            FN.pb.dismiss();

            // A failed call (null, or the helper's "nok") shows the connection error dialog. The
            // service reports no rows with the literal text "null", a string and not a Java
            // null. Both boxes' only button leaves this screen.
            if (result == null || result.equals("nok")) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (result.equals("null")) {
                // Only the first button label is set and the other two are null; only clk_Button1
                // does anything.
                msg.MessageBox('m',FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_adr),"目前查無資料","確 定",null,null,
                        new Notifier.MessageBoxListener() {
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
            } else {
                // data must be assigned before the adapter is built, since getCount and getView
                // read the field directly.
                data = getData(result);
                MyAdapter adapter = new MyAdapter(act); //建構一個MyAdapter的實體
                //notifyDataSetChanged 自動更新ListView裏面內容
                adapter.notifyDataSetChanged();
                //將 MyAdapter 連結 ListView
                lv.setAdapter(adapter);
                // Called once the adapter is set, so lv has its rows when passed to the helper.
                FN.setListViewHeightBasedOnChildren(lv);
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
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed(); //返回上頁
            return true;
        } else if (id == R.id.home) {
            Intent intent=new Intent();
            // Opens Sys_main on top, without finishing this screen.
            intent.setClass(Pt_adr.this,Sys_main.class);
            startActivity(intent);
            //淡入動畫特效
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }

        // Returns true for every item, so the superclass handler is never reached.
        return true;
    }

    /**
     * Binds the outer data list to rows. getItem and getItemId both return the position itself,
     * not the row's map.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        private ImageLoadingListener animateFirstListener =
                new FN.AnimateFirstDisplayListener();

        /**
         * Views are recycled through the ViewHolder stored as the view's tag, so every bind must
         * set the text and background again or a reused row would keep the last row's values.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            //ViewHold整合類別
            FN.ViewHolder holder;
            //若該view為null時，就會透過Layout Inflater進行該ListView layout的導入
            if (view == null) {
                //利用自定義的ViewHolder類將組件放入
                holder = new FN.ViewHolder();
                //透過mInflater取得pt_adr_lv的layout設定檔
                view = mInflater.inflate(R.layout.pt_adr_lv, null);
                //取得各個item keys中的View
                holder.ly = (RelativeLayout) view.findViewById(R.id.layout1);
                holder.tv1 = (TextView) view.findViewById(R.id.item_title);
                holder.imgbtn = (ImageButton) view.findViewById(R.id.img);
                //將holder內的各個View與相關的key做連結
                view.setTag(holder);
            } else {
                //若該view不為null，則透過getTag()取出與其關聯的的holder組件出來
                //此動作將可以節省許多時間在進行findViewById的宣告上
                holder = (FN.ViewHolder) view.getTag();
            }

            // getData filled each map with a String under ITEM_NAM, so the cast holds.
            String item_nam = (String) data.get(i).get("ITEM_NAM");

            holder.tv1.setText(item_nam);

            // Even positions are white and odd ones gray_1: rows 0 and 2 white, row 1 gray.
            if ((i % 2) == 0) {
                view.setBackgroundColor(act.getColor(R.color.white));
            } else {
                view.setBackgroundColor(act.getColor(R.color.gray_1));
            }

            return view;
        }
    }
}
