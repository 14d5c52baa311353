/*
 * Shows the car-park counts for the current zone. onCreate sets up the toolbar and hides or wires
 * the web button. When connected, it starts GetParkingTask with FN.zone. The task returns the raw
 * reply. onPostExecute either shows a message box for the literal reply "null", or parses the
 * reply into the data field and attaches MyAdapter. MyAdapter reads data on every call, so data
 * must be assigned before the adapter is set. The options menu works as on the other screens.
 */
package tw.org.ELRONIA;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS;

/**
 * Free spaces per car park of FN.zone (GET_PARKING); a button opens the parking web page at
 * WS.PARKING_URL when one is configured.
 */
public class Parking extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * Written only in onPostExecute, and read by MyAdapter.
     */
    private List<Map<String, Object>> data;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);
        FN.os_policy();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_parking));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        lv = (ListView) findViewById(R.id.listView1);
        Button btn_web = (Button) findViewById(R.id.btn_web);
        // A null or empty URL removes the button from the layout with GONE. Otherwise a tap opens
        // the URL with ACTION_VIEW in whichever app handles it, and WS.PARKING_URL is read at the
        // time of the tap.
        if (WS.PARKING_URL == null || WS.PARKING_URL.equals("")) {
            btn_web.setVisibility(View.GONE);
        } else {
            btn_web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WS.PARKING_URL)));
                }
            });
        }
        // Without a connection no adapter is ever set, and the list stays empty.
        if (FN.isNetworkConnected(act)) new GetParkingTask().execute(FN.zone);
        else FN_MsgDialog.API_ERROR_Dialog(act);
    }

    class GetParkingTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            // The argument order is zone, action, key, which differs from WS_BED.ws_get_er.
            return WS.ws_get_parking(params[0], "GET_PARKING", FN.CCHAPIKey);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FN.pb.dismiss();
            // Only the exact text "null" leads to the message box. Any other reply goes to
            // getData, where text that is not a JSON array gives an empty list.
            if (result.equals("null")) {
                msg.MessageBox('m', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_parking), "目前查無資料", "確 定", null, null,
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
                // Assigned before the adapter is built because getCount reads data.
                data = getData(result);
                lv.setAdapter(new MyAdapter(act));
                FN.setListViewHeightBasedOnChildren(lv);
            }
        }
    }

    /**
     * Each array element becomes one map of three strings. The two counts are trimmed and the park
     * name is not. A JSONException from bad text, a non-object element or a missing key stops the
     * loop but keeps the rows read so far. If the third element lacks FREE_CNT, two rows are
     * shown.
     */
    private List<Map<String, Object>> getData(String s) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jarr = new JSONArray(s);
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject job = jarr.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // toString turns numeric values into text, so 12 becomes "12".
                map.put("PARK_NAM", job.get("PARK_NAM").toString());
                map.put("FREE_CNT", job.get("FREE_CNT").toString().trim());
                map.put("TOTAL_CNT", job.get("TOTAL_CNT").toString().trim());
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * getItem returns the position, not the row's map; rows are read from data by position.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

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

        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;
            // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
            // the holder.
            if (convertView == null) {
                holder = new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.content_exam_lv, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            holder.tv1.setText((String) data.get(position).get("PARK_NAM"));
            // The second line is the label text followed by the total, for example the label then
            // "120". The third view holds the free count alone.
            holder.tv2.setText(getString(R.string.parking_text1) + data.get(position).get("TOTAL_CNT"));
            holder.tv3.setText((String) data.get(position).get("FREE_CNT"));
            // Colours alternate: even positions are white and odd ones gray_1. The colour is set
            // on every bind so a recycled row does not keep its old colour.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(act.getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(act.getColor(R.color.gray_1));
            }
            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home goes back and R.id.home opens Sys_main. All items return true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.home) {
            Intent intent = new Intent();
            intent.setClass(act, Sys_main.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return true;
    }
}
