/*
 * Builds the records hub for the person in FN._adm_idno. onCreate sets up the toolbar, then
 * findViews. findViews wires four buttons through parallel arrays and a shared touch listener,
 * then starts GetRgListTask when connected. The task's reply replaces the data field. An empty
 * result also sets a notice in tv_msg, and an adapter is attached in every case. Each row's tap
 * opens Pt_qnr with opd_kind "opd" and that row's accession number.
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
import mytools.basic.WS_RG;

/**
 * Medical-records hub for FN._adm_idno: buttons to the stay, exam, consent and adverse-reaction
 * screens, and the outpatient visits (GET_PT_RGLIST); a visit opens its questionnaire (Pt_qnr).
 */
public class Pt_main extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * Written by onPostExecute before MyAdapter is built, and read by it on every call.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    private TextView tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt_main);
        FN.os_policy();
        initToolbar();
        // findViews also starts the fetch, so it must run after setContentView.
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_main));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        // ids and targets pair by index: btn1 goes to Pt_ipb, and so on to btn4 and Pt_adr. The
        // two arrays must keep the same length.
        final int[] ids = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        final Class[] targets = {Pt_ipb.class, Pt_exam.class, Pt_consent.class, Pt_adr.class};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local on each pass so that each click listener captures its own
            // target class.
            final Class target = targets[i];
            Button btn = (Button) findViewById(ids[i]);
            btn.setOnTouchListener(touch);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(act, target));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }
        // Without a connection only the error dialog shows; the list and tv_msg stay unset.
        if (!FN.isNetworkConnected(act)) {
            FN_MsgDialog.API_ERROR_Dialog(act);
        } else {
            new GetRgListTask().execute(FN._adm_idno);
        }
    }

    /** Pressed look and spoken label, as on Pd_main. */
    View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // The cast holds because findViews attaches this listener only to Buttons.
            Button b = (Button) v;
            // On press the button turns green with white text, and its label goes to FN.TTS_SPEAK
            // together with the FN.isopen_voice flag. On release the normal look returns.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                b.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                b.setTextColor(act.getColor(R.color.white));
                FN.TTS_SPEAK(act, b.getText().toString(), FN.isopen_voice);
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                b.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                b.setTextColor(act.getColor(R.color.black));
            }
            // Returning false leaves the event unconsumed, so the button's own click handling
            // still runs and onClick fires.
            return false;
        }
    };

    class GetRgListTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            // The argument order is zone, action, key, then the id number from params[0].
            return WS_RG.GET_PT_RGLIST(FN.zone, "GET_PT_RGLIST", FN.CCHAPIKey, params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FN.pb.dismiss();
            // An adapter is attached even for an empty list. A reply such as "nok" fails to parse,
            // gives zero rows and shows only the tv_msg notice.
            data = getData(result);
            if (data.size() == 0) tv_msg.setText(R.string.pt_main_text2);
            lv.setAdapter(new MyAdapter(act));
            FN.setListViewHeightBasedOnChildren(lv);
        }
    }

    /** "null", "nok" or bad JSON give an empty list. */
    private List<Map<String, Object>> getData(String s) {
        // Rows parsed before a failing element are kept. The accession number and date are trimmed
        // because they are passed on and formatted; the names are not trimmed.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jarr = new JSONArray(s);
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject job = jarr.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ACC_NO", job.get("ACC_NO").toString().trim());
                map.put("OPD_DAT", job.get("OPD_DAT").toString().trim());
                map.put("NAM_C", job.get("NAM_C").toString());
                map.put("EMP_NAM", job.get("EMP_NAM").toString());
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
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FN.ViewHolder holder;
            if (convertView == null) {
                holder = new FN.ViewHolder();
                convertView = mInflater.inflate(R.layout.opd_main_lv1, null);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            // Captured per bind so the listener opens the row it was bound to, even after the view
            // is recycled.
            final String acc_no = (String) data.get(position).get("ACC_NO");
            holder.tv1.setText(FN.ShortDateFormat((String) data.get(position).get("OPD_DAT")));
            holder.tv2.setText((String) data.get(position).get("NAM_C"));
            // The doctor's name gets a fixed suffix.
            holder.tv3.setText(data.get(position).get("EMP_NAM") + " 醫師");
            // The listener is set on layout1 and replaced on each bind.
            holder.ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(act, Pt_qnr.class);
                    it.putExtra("opd_kind", "opd");
                    it.putExtra("acc_no", acc_no);
                    startActivity(it);
                }
            });
            // Colours alternate: even positions are white and odd ones gray_1, reset on each bind.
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
