/*
 * Lists the drugs of one visit described by intent extras and opens Drug_detail for a tapped row.
 * findViews sets up the image loader and, when online, starts GetDetailTask with four extras. The
 * task either shows a no-data dialog that goes back, or fills data through getData for MyAdapter.
 * Each row loads its drug picture when online and carries that row's name and code into
 * Drug_detail.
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
 * The drugs of one visit (GET_DRUG_DETAIL) picked in Drug_page3; a row opens Drug_detail.
 */
public class Drug_page4 extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * Rows parsed by getData; MyAdapter reads them by index.
     */
    private List<Map<String, Object>> data;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_page4);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title and subtitle come from the opd_info and emp_nam extras supplied by the caller.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getIntent().getStringExtra("opd_info"));
        toolbar.setSubtitle(getIntent().getStringExtra("emp_nam") + " 醫師");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);
        // The image loader is set up before any row calls FN.imageLoader.displayImage.
        FN.set_imageLoader(act);
        Intent i = getIntent();
        if (!FN.isNetworkConnected(act)) {
            FN_MsgDialog.API_ERROR_Dialog(act);
        } else {
            // The extras are passed in a fixed order: chart_no, uid, vs_dat and dept become p[0]
            // to p[3] in doInBackground.
            new GetDetailTask().execute(i.getStringExtra("chart_no"), i.getStringExtra("uid"),
                    i.getStringExtra("vs_dat"), i.getStringExtra("dept"));
        }
    }

    class GetDetailTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... p) {
            // FN.zone is passed both as the first argument and as the last one.
            return WS_PHARM.ws_get_formulary_detail(FN.zone, "GET_DRUG_DETAIL", FN.CCHAPIKey, p[0], p[1], p[2], p[3], FN.zone);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FN.pb.dismiss();
            // Only "null" shows the dialog; any other text goes to getData.
            if (result.equals("null")) {
                msg.MessageBox('m', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_drug_page3), "目前查無資料", "確 定", null, null,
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
                // A reply such as "nok" is not a JSON array, so getData catches the JSONException
                // and the list shows no rows.
                data = getData(result);
                lv.setAdapter(new MyAdapter(act));
                FN.setListViewHeightBasedOnChildren(lv);
            }
        }
    }

    private List<Map<String, Object>> getData(String s) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jarr = new JSONArray(s);
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject json = jarr.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // DRAG_NAM and QTY are trimmed; UNIT and ITEM_COD are kept as sent.
                map.put("DRAG_NAM", json.get("DRAG_NAM").toString().trim());
                map.put("QTY", json.get("QTY").toString().trim());
                map.put("UNIT", json.get("UNIT").toString());
                map.put("ITEM_COD", json.get("ITEM_COD").toString());
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * One listener instance is shared by every row's image request in this adapter.
         */
        private ImageLoadingListener animateFirstListener = new FN.AnimateFirstDisplayListener();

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
                convertView = mInflater.inflate(R.layout.content_drug_receive_lv, null);
                holder.imgbtn = (ImageButton) convertView.findViewById(R.id.imageView1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
                convertView.setTag(holder);
            } else {
                holder = (FN.ViewHolder) convertView.getTag();
            }
            // Final copies let the click listener keep this row's values even after the view is
            // recycled for another row.
            final String DRAG_NAM = (String) data.get(position).get("DRAG_NAM");
            final String ITEM_COD = (String) data.get(position).get("ITEM_COD");
            holder.tv1.setText(DRAG_NAM);
            // For QTY 2 and UNIT TAB the line reads "2 / TAB".
            holder.tv2.setText(data.get(position).get("QTY") + " / " + data.get(position).get("UNIT"));
            // The network check runs for each row; offline rows get the placeholder icon instead
            // of a download.
            if (FN.isNetworkConnected(act)) {
                FN.imageLoader.displayImage(FN.Get_PIC(ITEM_COD), holder.imgbtn, FN.options, animateFirstListener);
            } else {
                holder.imgbtn.setImageResource(R.drawable.ic_content_paste_black_24dp);
            }
            // The listener is replaced on every getView, so a recycled view never opens the drug
            // of its previous row.
            holder.ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it1 = new Intent(act, Drug_detail.class);
                    it1.putExtra("ITEM_COD", ITEM_COD);
                    it1.putExtra("DRAG_NAM", DRAG_NAM);
                    startActivity(it1);
                }
            });
            // Even positions are white and odd ones gray.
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
