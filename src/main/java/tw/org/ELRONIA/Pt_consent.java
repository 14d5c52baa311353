/*
 * Lists the documents returned for the current admission id and lets the user open one as a PDF.
 * findViews checks the network and starts GetCNSTask, which calls WS.api_get_cns off the UI thread
 * under a progress dialog. getData reads the doclist array inside the JSON object reply into maps
 * of creation date, name and URL. MyAdapter shows these through the outer data field. Tapping a
 * row's image asks for confirmation, then hands the URL to a PDF viewer.
 */
package tw.org.ELRONIA;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import mytools.basic.WS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pt_consent extends AppCompatActivity {
    Context act=this;
    /**
     * Null until a non-empty reply is parsed; the adapter that reads it is created only
     * afterwards.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    private String ws_return;
    Notifier msg=new Notifier(act);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViews, whose findViewById lookup needs it.
        setContentView(R.layout.activity_pt_consent);

        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_pt_consent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0); //拿掉底下陰影
    }

    private void findViews(){
        lv = (ListView) findViewById(R.id.listView1);

        if (FN.isNetworkConnected(act)) {
            //啟動Thread
            GetCNSTask task = new GetCNSTask();
            // Only the admission id is passed; doInBackground reads it as params[0] and takes the
            // zone from FN.zone.
            task.execute(FN._adm_idno);
        } else {
            //顯示連線錯誤對話框
            FN_MsgDialog.API_ERROR_Dialog(act);
        }

    }

    /**
     * The reply is a JSON object whose doclist value is re-read as a JSON array, and each element
     * must carry createdt, docnam and url. A missing doclist key or a malformed reply throws
     * JSONException and gives an empty list. A bad element later in the array keeps the rows
     * before it, so a failure at element 2 leaves rows 0 and 1.
     */
    private List<Map<String, Object>> getData(String _data) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = null;

        try {
            JSONObject json = new JSONObject(_data);
            JSONArray jsonArray = new JSONArray(json.getString("doclist"));

            for(int i=0;i<jsonArray.length();i++){
                // json is reused for each element; the outer object is no longer needed once
                // doclist has been read.
                json = jsonArray.getJSONObject(i);
                map = new HashMap<String, Object>();
                map.put("createdt",json.get("createdt").toString().trim()); //建立日期
                map.put("docnam",json.get("docnam").toString().trim()); //同意書名稱
                map.put("url",json.get("url").toString().trim()); //pdf檔網址
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    class GetCNSTask extends AsyncTask<String, Integer, String> {
        //計次
        int nowCount = 0;

        @Override
        protected String doInBackground(String... params) {

            try {
                // On an exception null is returned, never an earlier value of ws_return.
                ws_return = WS.api_get_cns(FN.zone,params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }

            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act,"","讀取資料中...");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before branching, so the dialog closes on error, empty and success alike.
            FN.pb.dismiss();

            // A failed call (null) shows the connection error dialog, whose button leaves. An
            // empty string means no documents. The list then gets no adapter, and no message is
            // shown.
            if (result == null) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (!result.equals("")) {
                // Assigned before the adapter is built, since getCount and getView read data
                // directly.
                data = getData(result);
                MyAdapter adapter = new MyAdapter(act); //建構一個MyAdapter的實體
                //notifyDataSetChanged 自動更新ListView裏面內容
                adapter.notifyDataSetChanged();
                //將 MyAdapter 連結 ListView
                lv.setAdapter(adapter);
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
            // android.R.id.home is the up arrow enabled in initToolbar; it acts like the back key.
            onBackPressed(); //返回上頁
            return true;
        } else if (id == R.id.home) {
            Intent intent=new Intent();
            // The sys_main home item opens Sys_main on top without finishing this screen.
            intent.setClass(Pt_consent.this,Sys_main.class);
            startActivity(intent);
            //淡入動畫特效
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }

        // Returns true for every item, so the superclass never handles one.
        return true;
    }

    /**
     * Binds data to rows of the pt_hedrm_lv layout; getItem and getItemId both return the position
     * rather than the row's map.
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
         * Rows are recycled through the ViewHolder kept in the view's tag, so each bind resets the
         * three texts, the click listener and the background for the current position.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            //ViewHold整合類別
            FN.ViewHolder holder;
            //若該view為null時，就會透過Layout Inflater進行該ListView layout的導入
            if (view == null) {
                //利用自定義的ViewHolder類將組件放入
                holder = new FN.ViewHolder();
                //透過mInflater取得pt_hedrm_lv的layout設定檔
                view = mInflater.inflate(R.layout.pt_hedrm_lv, null);
                //取得各個item keys中的View
                holder.ly = (RelativeLayout) view.findViewById(R.id.layout1);
                holder.tv1 = (TextView) view.findViewById(R.id.textView1);
                holder.tv2 = (TextView) view.findViewById(R.id.textView2);
                holder.tv3 = (TextView) view.findViewById(R.id.textView3);
                holder.imgv = (ImageView) view.findViewById(R.id.img2);
                //將holder內的各個View與相關的key做連結
                view.setTag(holder);
            } else {
                //若該view不為null，則透過getTag()取出與其關聯的的holder組件出來
                //此動作將可以節省許多時間在進行findViewById的宣告上
                holder = (FN.ViewHolder) view.getTag();
            }

            String createdt = (String) data.get(i).get("createdt"); //建立日期
            String docnam = (String) data.get(i).get("docnam"); //同意書名稱
            // Declared final so the click listener created below can capture them for this row.
            final String _url = (String) data.get(i).get("url"); //pdf檔網址
            // The confirmation text puts the date on one line and the name under it; for createdt
            // A and docnam B it is A, a line break, then B.
            final String _docnam_str = createdt + "\n" + docnam;

            holder.tv1.setText(docnam);
            holder.tv2.setText(createdt);
            // tv3 is cleared on each bind so a recycled row never shows earlier text.
            holder.tv3.setText("");

            // A new listener is set on each bind, so a recycled image opens this row's URL and not
            // the one it showed before.
            holder.imgv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The box has confirm and cancel buttons. Only confirm does anything; cancel
                    // just closes the box.
                    msg.MessageBox('p',"開啟同意書",_docnam_str,"確 定","取 消",null,
                            new Notifier.MessageBoxListener() {
                                @Override
                                public void clk_Button1() {
                                    // Hands the URL to whatever app handles application/pdf; with
                                    // none installed a toast says so.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(_url), "application/pdf");
                                    // With FLAG_ACTIVITY_NO_HISTORY the viewer's activity is not
                                    // kept in history once the user leaves it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    try {
                                        startActivity(intent);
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

            // Even positions get white and odd ones gray_1, so row 0 is white, row 1 gray and row
            // 2 white.
            if ((i % 2) == 0) {
                view.setBackgroundColor(act.getColor(R.color.white));
            } else {
                view.setBackgroundColor(act.getColor(R.color.gray_1));
            }

            return view;
        }
    }
}
