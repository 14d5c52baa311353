/*
 * Shows the clinic rooms of one department with their current progress, and reloads them from a
 * web service every ten seconds. The department code comes from the launching intent. GetPdTask
 * fetches JSON in the background, getData turns it into row maps in the shared data list, and
 * MyAdapter draws that list. A ticker thread started in onResume posts one message per second to
 * the handler built in findViews, so findViews must run first; the handler counts timer down and
 * starts a fetch at zero, and each finished fetch sets timer back to 10. Tapping a row opens
 * Pd_dr, while tapping its tv4 view opens Opd_reserve.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class pd_page1 extends AppCompatActivity {

	Context act = this;
	Notifier msg = new Notifier(act);
	private String ws_return; // webservices回傳的json字串
	/**
	 * Rows from the latest successful parse; replaced as a whole by onPostExecute and read by
	 * MyAdapter for count and cell values.
	 */
	private List<Map<String, Object>> data;
	ListView lv = null;
	String dpt_cod;
	TextView tv;
	private Handler handler;
	/**
	 * Seconds left before the next reload. It is static, so every instance of this activity shares
	 * it. It keeps falling below zero while a fetch runs, but a fetch starts only at exactly zero,
	 * so one countdown fires once.
	 */
	static int timer;
	/**
	 * Holds "1" or "2"; getData flips it on each result, so the thumbnail colour in getView
	 * alternates between reloads.
	 */
	static String lv_bgcolor;
	static volatile boolean threadstop; // 標註是否停止我們的執行緒
	private static volatile Thread ticker; // the one tick thread that may run
	/* 創建一個執行緒，每秒通知handler倒數 */
	private Runnable updateTimer = new Runnable() {
		public void run() {
			// The flag is checked only after each sleep, so one more tick can still reach the
			// handler after onPause sets it, or after a newer thread takes over.
			while (!threadstop && ticker == Thread.currentThread()) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_page1);
		FN.os_policy();
		initToolbar();
		findViews();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		//標題加上院區
		toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_pd));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
	}

	private void findViews() {
		// 取出前一頁傳來的參數
		dpt_cod = getIntent().getStringExtra("dpt");
		// Written to the static FN.dpt_nam and used at once for the title, which replaces the
		// title set in initToolbar.
		FN.dpt_nam = getIntent().getStringExtra("nam_c");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+FN.dpt_nam);

		lv = (ListView) findViewById(R.id.list1);
		tv = (TextView) findViewById(R.id.textView2);
		// Starts at "1", so the first parsed result flips it to "2" and the first list shows the
		// rounded_button_red3 thumbnails.
		lv_bgcolor = "1";

		// Without a connection no first load starts and only the error dialog shows; onResume
		// likewise skips the ticker in that case.
		if (FN.isNetworkConnected(this)) {
			new GetPdTask().execute(FN.CCHAPIKey, dpt_cod,"");
		} else {
			FN_MsgDialog.API_ERROR_Dialog(act);
		}

		timer=10;
		// Built with no Looper argument while onCreate runs on the main thread, so handleMessage
		// runs there and may update tv. It must exist before onResume starts the ticker, which
		// calls it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				timer--;
				tv.setText(Integer.toString(timer)+" 秒後進行更新...");
				// From 10, the tenth tick brings timer to 0 and starts one fetch; later ticks show
				// -1, -2 and so on until onPostExecute or getData resets it to 10.
				if (timer==0) {
					new GetPdTask().execute(FN.CCHAPIKey, dpt_cod,"");
				}
			}
		};

	}

	@Override
	public void onPause() {
		super.onPause();
		threadstop = true; // 停止時關閉執行緒
	}

	@Override
	public void onResume() {
		super.onResume();
		if (FN.isNetworkConnected(this)) {
			timer=10;
			threadstop = false;
			// A fresh thread on each resume; assigning ticker makes the loop condition of any
			// older thread false, so only the newest keeps ticking.
			ticker = new Thread(updateTimer);
			ticker.start(); // 執行緒啟動
		}
	}

	class GetPdTask extends AsyncTask<String, Integer, String> {
		int nowCount;
		@Override
		protected String doInBackground(String... params) {

			try {
				// The three params are the API key, the department code and an empty string, as
				// both callers pass them.
				ws_return = WS_RG.ws_get_dptpd(FN.zone,"GET_PD", params[0], params[1],params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ws_return;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FN.show_ProgressDialog(act, "", "讀取資料中...");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			FN.pb.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "nok" is a failed call: the rows stay, and the countdown starts over.
			if (result.equals("nok")) {
				FN.pb.dismiss();
				timer=10;
				msg.ToastCenter("網路中斷，請再試一次");
				return;
			}
			// getData also resets timer and flips lv_bgcolor. A new adapter is set on each result
			// so the list redraws from the new data before its height is recomputed.
			data = getData(result);
			MyAdapter adapter = new MyAdapter(act);
			lv.setAdapter(adapter);
			// 計算lv得高度
			FN.setListViewHeightBasedOnChildren(lv);
			FN.pb.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			msg.ToastCenter("網路中斷，請再試一次");
		}
	}

	/**
	 * Parses a JSON array of row objects into maps with nine string fields, trimming STATE,
	 * opd_dat and dr_no. A missing key or malformed text throws JSONException, which ends the
	 * loop. The rows built before that point are still returned, and an empty array gives an empty
	 * list.
	 */
	private List<Map<String, Object>> getData(String result) {
		tv.setText("更新中...");
		timer=10;
		if (lv_bgcolor.equals("1")) {
			lv_bgcolor = "2";
		} else {
			lv_bgcolor = "1";
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONObject jo;
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				jo = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", jo.get("name").toString());
				map.put("STATE", jo.get("STATE").toString().trim());
				map.put("opd_dat", jo.get("opd_dat").toString().trim());
				map.put("mday", jo.get("mday").toString());
				map.put("shift", jo.get("shift").toString());
				map.put("dr_no", jo.get("dr_no").toString().trim());
				map.put("d_name", jo.get("d_name").toString());
				map.put("dpt", jo.get("dpt").toString());
				map.put("nam_c",jo.get("nam_c").toString());
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 根據context加載布局
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// 在此adapter中所代表的資料集合中的條目總數
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; code in this class reads rows from
			// data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 是否有可以複用的convertView，如果為空，則重新生成
			FN.ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new FN.ViewHolder();
				// 根據/res/layout/content_pd_page1_lv.xml這個布局檔案來生成view
				convertView = mInflater.inflate(R.layout.content_pd_page1_lv,null);
				viewHolder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
				viewHolder.tv4 = (TextView) convertView.findViewById(R.id.textView4);
				viewHolder.tv5 = (TextView) convertView.findViewById(R.id.textView5);
				viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.thumbnail);
				viewHolder.ll2 = (LinearLayout) convertView.findViewById(R.id.thumbnail2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FN.ViewHolder) convertView.getTag();
			}

			// Copied into final locals so the click listeners below capture this row's values, not
			// those of whatever row a recycled view shows later.
			final String _name = (String) data.get(position).get("name");
			final String _d_name = (String) data.get(position).get("d_name");
			final String STATE = (String) data.get(position).get("STATE");
			final String _mday = (String) data.get(position).get("mday");
			final String _dr_no = (String) data.get(position).get("dr_no");
			final String _opd_dat = (String) data.get(position).get("opd_dat");
			final String _shift = (String) data.get(position).get("shift");
			final String _dpt_no =(String) data.get(position).get("dpt");
			final String _nam_c =(String) data.get(position).get("nam_c");
			
			//302診位於中華路院區，特別標示
    		if (data.get(position).get("name").equals("302")) {    			
    			// The empty text in the else branch matters because convertView is recycled and
    			// may still carry this label from an earlier row.
    			viewHolder.tv5.setText("診間位置：中華路院區");
    		} else {
    			viewHolder.tv5.setText("");
    		}
			
			viewHolder.tv1.setText(data.get(position).get("name") + " 診");
			viewHolder.tv2.setText((String) data.get(position).get("d_name"));
			viewHolder.tv3.setText((String) data.get(position).get("STATE"));
			// Listeners are set again on every call because a recycled view would otherwise keep
			// the listener, and so the values, of its previous row.
			viewHolder.tv4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(act, Opd_reserve.class);

					intent.putExtra("shift", _shift);
					intent.putExtra("opd_dat", _opd_dat);
					intent.putExtra("dr_no", _dr_no);
					intent.putExtra("d_name", _d_name);
					intent.putExtra("nam_c",_nam_c);
					intent.putExtra("mday", _mday);
					intent.putExtra("page", "dpt");
					intent.putExtra("loc_desc", _name+" 診"); //診間名稱

					startActivity(intent);
	    			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);  
				}
			});

			if (lv_bgcolor.equals("1")) {
				viewHolder.ll.setBackgroundResource(R.drawable.rounded_button_blue);
			} else {
				viewHolder.ll.setBackgroundResource(R.drawable.rounded_button_red3);
			}
			
			// Even positions get white and odd ones green_3, unless the row's shift is below
			// FN.Get_Time_Shift(); in that case both get yellow_2 and ll2 is hidden.
			// Integer.valueOf needs shift to be a whole-number string. For example, shift "1"
			// against a current value of 2 gives yellow, and shift "2" at position 3 gives
			// green_3.
			if (position % 2 == 0) {
				// 單數行

				if (Integer.valueOf(_shift)<FN.Get_Time_Shift()) {
					// 過號
					convertView.setBackgroundColor(getResources().getColor(R.color.yellow_2)); 
					viewHolder.ll2.setVisibility(View.GONE);
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.white)); // 正常未到診狀態
					viewHolder.ll2.setVisibility(View.VISIBLE);
				}
			} else {
				// 雙數行
				if (Integer.valueOf(_shift)<FN.Get_Time_Shift()) {
					convertView.setBackgroundColor(getResources().getColor(R.color.yellow_2));
					viewHolder.ll2.setVisibility(View.GONE);
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.green_3)); // 正常未到診狀態
					viewHolder.ll2.setVisibility(View.VISIBLE);
				}
				
			}

			// 點選列進入醫師看診進度
			viewHolder.ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(act, Pd_dr.class);

					intent.putExtra("shift", _shift);
					intent.putExtra("opd_dat", _opd_dat);
					intent.putExtra("d_name", _d_name);
					intent.putExtra("dr_no", _dr_no);
					intent.putExtra("name", _name);
					intent.putExtra("pd_num", STATE);
					intent.putExtra("dpt_no",_dpt_no);
					intent.putExtra("nam_c",_nam_c);
					startActivity(intent);
	    			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				}
			});
			return convertView;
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
		// android.R.id.home is the toolbar's up arrow, turned on in initToolbar, and acts as back.
		// R.id.home is the item from the sys_main menu and opens Sys_main. Every item, handled or
		// not, returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.home:
			Intent it = new Intent();
			it.setClass(pd_page1.this, Sys_main.class);
			startActivity(it);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
			break;
		}
		return true;
	}
}
