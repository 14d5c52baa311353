/*
 * Shows the departments for one code passed in through the "dpt" intent extra, and opens a
 * department's clinic screen when its row is tapped. onCreate sets up the toolbar and then calls
 * findViews. findViews reads the extra and, if the network is reachable, starts GetRgDptTask,
 * which calls the web service off the main thread. The task parses the JSON reply into maps,
 * stores them in the static FN.data and attaches MyAdapter. MyAdapter reads every row from
 * FN.data, so that list must be filled before the adapter is set. Failed or empty replies show a
 * dialog instead of the list.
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

public class Opd_page1_dpt extends AppCompatActivity {
    Context act = this;
    Toolbar toolbar;
    ListView lv;
    private String ws_return;
    private List<Map<String, Object>> data;
    /**
     * Department code taken from the intent; it is the value the task sends as the service call's
     * last argument.
     */
    private String _dpt;
    /**
     * Built from this activity when the field is initialised; it is used only for the message box
     * shown on an empty result.
     */
    Notifier msg = new Notifier(act);

    //==============================================================================================
    class GetRgDptTask extends AsyncTask<String, Integer, String> {
        int nowCount;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on a worker thread and passes the zone, the action name, the API key and
                // the department code given to execute.
                ws_return = WS_RG.ws_get_dpt(FN.zone, "GET_RG_DPT", FN.CCHAPIKey, params[0]);
            } catch (Exception e) {
                // On an exception the field keeps whatever it held before, which is null on the
                // first run, so onPostExecute shows the network dialog.
                e.printStackTrace();
            }
            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute dismisses this dialog through FN.pb before it looks at the reply, so
            // the dialog closes on every outcome.
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FN.pb.dismiss();
            // A failed call (null, or the helper's "nok") shows the network dialog; the literal
            // text "null" counts as no departments. The OK button of either leaves this screen.
            if (result == null || result.equals("nok")) {
                FN_MsgDialog.API_ERROR_Dialog(act);
            } else if (result.equals("null")) {
                msg.MessageBox('m', getString(R.string.title_activity_opd_page2), getString(R.string.opd_dpt_text1), "確 定", null,null, new Notifier.MessageBoxListener() {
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
                // The parsed rows go into the static FN.data rather than the activity, and the
                // adapter reads both its count and each row from there. A malformed reply gives an
                // empty or shortened list here rather than an error dialog.
                FN.data = getData(result);
                MyAdapter adapter = new MyAdapter(act);
                adapter.notifyDataSetChanged();
                lv.setAdapter(adapter);
                // Called after setAdapter so that it works on the rows just attached.
                FN.setListViewHeightBasedOnChildren(lv);
            }
        }
    }

    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opd_page1_dpt);

        FN.os_policy();
        initToolbar();
        findViews();
    }

    //==============================================================================================
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the zone's short name followed by the reservation title string.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_opd_reserve));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

    }

    //==============================================================================================
    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);
        // If the extra is absent this is null, and it is still passed unchanged to the task.
        this._dpt = getIntent().getStringExtra("dpt");

        // Without a connection no task starts, the list stays empty and only the error dialog
        // appears.
        if (FN.isNetworkConnected(this)) {
            // 取得門診表

            new GetRgDptTask().execute(this._dpt);

        } else {
            FN_MsgDialog.API_ERROR_Dialog(this.act);
        }
    }


    //==============================================================================================
    private List<Map<String, Object>> getData(String result) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONObject jsonObject;

        try {
            JSONArray jArr = new JSONArray(result);
            for (int i = 0; i < jArr.length(); i++) {
                jsonObject = jArr.getJSONObject(i);
                Map<String, Object> item = new HashMap<String, Object>();

                // get(...).toString() turns non-string values into text, so a numeric code 12 is
                // stored as "12".
                item.put("dpt", jsonObject.get("dpt").toString().trim());
                item.put("nam_c", jsonObject.get("nam_c").toString().trim());
                item.put("symptom", jsonObject.get("symptom").toString().trim());
                item.put("note", jsonObject.get("note").toString().trim());
                list.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    //==============================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    /**
     * android.R.id.home is the toolbar's up arrow, which goes back. R.id.home is the item from the
     * sys_main menu, which opens Sys_main with a fade. Every item is reported as handled by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = new Intent();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                intent.setClass(this, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
        }
        return true;
    }


    /**
     * Keeps no rows of its own: every call reads FN.data, so replacing that list changes what the
     * adapter shows. getItem returns the position, not the row map.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            //根據context上下文加載布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此適配器中所代表的數據集中的條目數
            return FN.data.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //獲取數據集中與指定索引對應的數據項
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //獲取在列表中與指定索引對應的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //獲取一個在數據集中指定索引的視圖來顯示數據
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row brings back its holder through the view tag, so findViewById runs
            // only when a new row is inflated.
            FN.ViewHolder holder = null;
            //如果緩存convertView為空，則需要創建View
            if (convertView == null) {
                holder = new FN.ViewHolder();
                //根據自定義的Item布局加載布局
                convertView = mInflater.inflate(R.layout.opd_page1_dpt_lv, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.lbnamc);
                holder.imgbtn = (ImageButton) convertView.findViewById(R.id.item_btn);
                holder.imgbtn2 = (ImageButton) convertView.findViewById(R.id.item_btn2);
                //將設置好的布局保存到緩存中，並將其設置在Tag裡，以便后面方便取出Tag
                convertView.setTag(holder);

            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }

            final String _dpt;
            final String _nam_c;
            final String _symptom;
            final String _note;

            // Row values are read again on every call, so a recycled view shows the data for its
            // current position.
            _dpt = (String) FN.data.get(position).get("dpt");
            _nam_c = (String)FN.data.get(position).get("nam_c");
            // Tags are removed from symptom and note with a non-greedy pattern, so "<b>Fever</b>"
            // becomes "Fever". The two image buttons then show this text in their dialogs.
            _symptom = FN.data.get(position).get("symptom").toString().replaceAll("\\<.*?>","");
            _note = FN.data.get(position).get("note").toString().replaceAll("\\<.*?>","");

            holder.tv1.setText(_nam_c);

            // The listeners are set again on each call and replace those from the row's previous
            // position, so a recycled row opens the right entry.
            holder.imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FN_MsgDialog.show_Msg_DLG(act, act.getString(R.string.Opd_page_txt3), _symptom);
                }
            });
            holder.imgbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FN_MsgDialog.show_Msg_DLG(act, act.getString(R.string.Opd_page_txt4), _note);
                }
            });

            // Tapping the name or anywhere on the row opens Opd_dpt with the same extras: the code
            // as "keyword", the type "dpt" and the name.
            holder.tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(act, Opd_dpt.class);
                    intent.putExtra("keyword", _dpt);
                    intent.putExtra("type", "dpt");
                    intent.putExtra("nam_c", _nam_c);

                    startActivity(intent);

                }
            });
            holder.ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(act, Opd_dpt.class);
                    intent.putExtra("keyword", _dpt);
                    intent.putExtra("type", "dpt");
                    intent.putExtra("nam_c", _nam_c);

                    startActivity(intent);

                }
            });

            // Colours alternate by position, so rows 0 and 2 are white and row 1 is gray. Both
            // branches set a colour because a recycled row keeps its old background.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(act.getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }

            return convertView;
        }


    }




}
