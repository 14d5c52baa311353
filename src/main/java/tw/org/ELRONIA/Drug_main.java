/*
 * Offers four menu buttons and lists the chronic prescriptions of a chart number read from shared
 * preferences. findViews wires the buttons from two parallel arrays and then picks one of three
 * outcomes: the offline dialog, a prompt to set a chart number, or a GetChroniListTask fetch. The
 * task parses the reply into data, which MyAdapter then renders, one row per prescription.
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
import android.view.MotionEvent;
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
import mytools.basic.WS_PHARM;

/**
 * Zone K medication menu: my prescriptions (Drug_page3), vaccine stock (Drug_page2), pharmacy
 * queue (Drug_page1), the refill scan dialog, and the chronic prescriptions of the remembered
 * chart number (GET_CHRONI_LIST).
 */
public class Drug_main extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * Rows built by getData; MyAdapter reads this field directly, so it must be assigned before
     * the adapter is set.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    private TextView tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_main);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_drug_main));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        // ids and targets line up by index: buttons 1 to 3 open the matching page, and the null at
        // index 3 marks the fourth button as the scan button.
        final int[] ids = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        final Class[] targets = {Drug_page3.class, Drug_page2.class, Drug_page1.class, null};
        for (int i = 0; i < ids.length; i++) {
            final Class target = targets[i];
            Button btn = (Button) findViewById(ids[i]);
            btn.setOnTouchListener(touch);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (target != null) {
                        startActivity(new Intent(act, target));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (!FN.Get_main_fun(FN.zone, 14)) {
                        FN_MsgDialog.Set_auth_DLG(act, "慢箋領藥");
                    } else {
                        FN_MsgDialog.Scan_Drug_DLG(act, "");
                    }
                }
            });
        }
        // The chart number is the one Drug_page3 remembers.
        FN._adm_chart = FN.Set_SharePref(this, "read", "_ADMIN_CHART", "");
        if (!FN.isNetworkConnected(act)) {
            FN_MsgDialog.API_ERROR_Dialog(act);
        } else if (FN._adm_chart.equals("")) {
            tv_msg.setText(R.string.drug_main_text6);
        } else {
            new GetChroniListTask().execute(FN._adm_chart);
        }
    }

    /** Pressed look and spoken label, as on Pd_main. */
    View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            Button b = (Button) v;
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                b.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                b.setTextColor(act.getColor(R.color.white));
                FN.TTS_SPEAK(act, b.getText().toString(), FN.isopen_voice);
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                b.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                b.setTextColor(act.getColor(R.color.black));
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the pressed look.
            return false;
        }
    };

    class GetChroniListTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            return WS_PHARM.ws_get_chroni_list(FN.zone, "GET_CHRONI_LIST", FN.CCHAPIKey, params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FN.pb.dismiss();
            data = getData(result);
            // An empty result shows the no-data text, but the adapter is still set, so any earlier
            // rows are replaced by an empty list.
            if (data.size() == 0) tv_msg.setText(R.string.drug_main_text7);
            lv.setAdapter(new MyAdapter(act));
            // The list's height is recomputed from its rows after each adapter change.
            FN.setListViewHeightBasedOnChildren(lv);
        }
    }

    /** "null", "nok" or bad JSON give an empty list. */
    private List<Map<String, Object>> getData(String s) {
        // A JSONException at any element ends the loop, and the rows parsed before it are kept.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jarr = new JSONArray(s);
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject job = jarr.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // The date fields are trimmed before FN.ShortDateFormat reads them in getView.
                map.put("VS_DAT", job.get("VS_DAT").toString().trim());
                map.put("NAM_C", job.get("NAM_C").toString());
                map.put("EMP_NAM", job.get("EMP_NAM").toString());
                map.put("ORD_DAT_S", job.get("ORD_DAT_S").toString().trim());
                map.put("ORD_DAT_E", job.get("ORD_DAT_E").toString().trim());
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // getItem returns the position, not the row; rows are read from data by index.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;
            // A new row view is inflated only when none is recycled; the holder saved in its tag
            // avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.content_drug_page3_lv, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            Map<String, Object> row = data.get(position);
            // Row text: visit date and name on the first line, the doctor on the second, and the
            // start-to-end date range on the third.
            holder.tv1.setText(FN.ShortDateFormat((String) row.get("VS_DAT")) + " " + row.get("NAM_C"));
            holder.tv2.setText(row.get("EMP_NAM") + " 醫師");
            holder.tv3.setText(FN.ShortDateFormat((String) row.get("ORD_DAT_S")) + " ~ " + FN.ShortDateFormat((String) row.get("ORD_DAT_E")));
            // Even positions are white and odd ones gray, giving alternating rows.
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
        // Up arrow goes back; the sys_main menu item opens Sys_main with a fade.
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
