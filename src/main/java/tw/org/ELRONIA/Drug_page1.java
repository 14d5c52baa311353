/*
 * Lists the pickup window names and lamp numbers for FN.zone and refreshes them on a countdown. A
 * background ticker thread posts a message once a second to handler, which runs on the main
 * thread, decrements the static timer, updates the countdown text and starts a GetLampTask when
 * the timer hits zero. onResume starts a new ticker and onPause stops it through threadstop. The
 * ticker field makes any older thread exit on its next check.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * Pharmacy pickup numbers (GET_PHARM_LAMP) for FN.zone, refreshed every 30 seconds like Pd_lab.
 */
public class Drug_page1 extends AppCompatActivity {
	Context act = this;
	Notifier msg = new Notifier(act);
	private List<Map<String, Object>> data;
	private ListView lv;
	private TextView tv;
	/*設定多少時間後更新清單*/
	static int timer = 0;
	/*設定清單時間到後運作*/
	static volatile boolean threadstop = false;
	private static volatile Thread ticker; // the one ticker that may run
	/**
	 * handler is created in findViews during onCreate, so it already exists when onResume starts
	 * the first ticker.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_page1);
		FN.os_policy();
		initToolbar();
		findViews();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.pd_text5));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
	}

	private void findViews() {
		lv = (ListView) findViewById(R.id.list1);
		tv = (TextView) findViewById(R.id.textView2);
		if (FN.isNetworkConnected(this)) {
			new GetLampTask().execute(FN.zone, FN.Get_NowDate());
			// The first fetch starts here; onResume then sets 30 again and starts the ticker.
			timer = 30;
		} else {
			FN_MsgDialog.API_ERROR_Dialog(act);
		}
		// Made even offline, so that a resume with network can tick.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// timer is static and changed only on the main thread through this handler.
				timer--;
				tv.setBackgroundResource(R.color.yellow);
				tv.setText(Html.fromHtml("<font color=\"#FF0000\"><b>" + Integer.toString(timer) + "秒</b></font> <font color=\"#333333\">秒後進行更新...</font>"));
				// Only the tick that reaches exactly 0 starts a fetch; the count keeps falling
				// below 0 without refetching until onPostExecute restores 30.
				if (timer == 0) new GetLampTask().execute(FN.zone, FN.Get_NowDate());
			}
		};
	}

	public void onPause() {
		super.onPause();
		// The ticker ends after its current one-second sleep, so at most one more tick may arrive
		// after the pause.
		threadstop = true;
	}

	public void onResume() {
		super.onResume();
		if (FN.isNetworkConnected(this)) {
			// Each resume restarts the countdown from 30, so 30 one-second ticks pass before the
			// next fetch.
			timer = 30;
			threadstop = false;
			// Assigning the new thread before starting it means any older ticker fails its loop
			// check and exits.
			ticker = new Thread(updateTimer);
			ticker.start();
		}
	}

	/*執行緒*/
	private Runnable updateTimer = new Runnable() {
		public void run() {
			// Ends when threadstop is set or a newer ticker takes over after a quick pause and resume.
			while (!threadstop && ticker == Thread.currentThread()) {
				try {
					Thread.sleep(1000L); //休息一秒
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}
	};

	class GetLampTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return WS_PHARM.ws_get_pharm_lamp(params[0], "GET_PHARM_LAMP", FN.CCHAPIKey, params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FN.show_ProgressDialog(act, "", "讀取資料中...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			FN.pb.dismiss();
			// Restarting the countdown here makes the next refresh come 30 seconds after each
			// reply.
			timer = 30;
			if (result.equals("null")) {
				msg.MessageBox('l', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.pd_text5), "查無資料或領藥服務尚未開始。", "確 定", null, null, new Notifier.MessageBoxListener() {
					@Override
					public void clk_Button1() {
						// On a "null" reply, pressing the button leaves the page.
						onBackPressed();
					}

					@Override
					public void clk_Button2() {
					}

					@Override
					public void clk_Button3() {
					}
				});
			} else if (!result.equals("nok")) {
				// "nok" keeps the numbers already shown until the next refresh.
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
				JSONObject job = jarr.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("WIN_NAM", job.get("WIN_NAM").toString());
				// LAMP_NO is trimmed before it is shown in tv3.
				map.put("LAMP_NO", job.get("LAMP_NO").toString().trim());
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
				convertView = mInflater.inflate(R.layout.content_exam_lv, null);
				holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
				holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
				convertView.setTag(holder);
			} else {
				holder = (FN.ViewHolder) convertView.getTag();
			}
			holder.tv1.setText((String) data.get(position).get("WIN_NAM"));
			// The middle text view stays empty in this list.
			holder.tv2.setText("");
			holder.tv3.setText((String) data.get(position).get("LAMP_NO"));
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
			Intent it = new Intent();
			it.setClass(this, Sys_main.class);
			startActivity(it);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		return true;
	}
}
