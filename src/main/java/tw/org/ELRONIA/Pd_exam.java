/*
 * Shows the exam rooms for the current zone and date, fetched from a web service, and reloads them
 * on a 90-second countdown. onResume starts a ticker thread that posts one message per second to
 * the handler built in findViews. The handler lowers the shared static timer, shows the seconds
 * left and starts a GetTask when the timer reaches zero. GetTask calls the service off the UI
 * thread, then shows a dialog or a toast, or parses the JSON through getData into data, which
 * MyAdapter reads. onPause sets threadstop so the ticker loop ends.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.Notifier;
import mytools.basic.WS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pd_exam extends AppCompatActivity {
	/**
	 * The activity itself as a Context, used by the Notifier, the progress dialog and the adapter.
	 */
	Context act = this;
	Notifier msg = new Notifier(act);
	/**
	 * Written on the background thread; if the call throws, doInBackground returns whatever this
	 * still holds from an earlier call, or null the first time.
	 */
	String ws_return;
	private List<Map<String, Object>> data;
	private ListView lv;
	private TextView tv;
	/*設定多少時間後更新清單*/
	static int timer = 0;
	/*設定清單時間到後運作*/
	static volatile boolean threadstop = false;
	private static volatile Thread ticker; // the one ticker that may run
	/**
	 * Created in findViews on the UI thread, so handleMessage runs there and may touch the views;
	 * the ticker thread only sends it empty messages.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_exam);
		FN.os_policy();
		initToolbar();
		findViews();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pd_exam));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
	}

	private void findViews() {
		lv = (ListView) findViewById(R.id.list1);
		tv = (TextView) findViewById(R.id.textView2);
		if (FN.isNetworkConnected(this)) {
			// Arguments are zone then date, read by doInBackground as params[0] and params[1];
			// onResume sets timer to 90 again right after.
			new GetTask().execute(FN.zone, FN.Get_NowDate());
			timer = 90;
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// One decrement per tick: from 90, the 90th message brings timer to 0 and starts a
				// fetch, roughly 90 seconds after onResume.
				timer--;

				tv.setBackgroundResource(R.color.yellow);
				tv.setText(Html.fromHtml("<font color=\"#FF0000\"><b>" + Integer.toString(timer) + "秒</b></font> <font color=\"#333333\">秒後進行更新...</font>"));
				if (timer == 0) new GetTask().execute(FN.zone, FN.Get_NowDate());
			}

		};
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onPause() {
		super.onPause();
		// The ticker notices this after at most one sleep; onResume clears it again.
		threadstop = true;
	}

	public void onResume() {
		super.onResume();
		if (FN.isNetworkConnected(this)) {
			timer = 90;
			threadstop = false;
			// Replacing ticker makes any older ticker still running leave its loop at its next
			// check, so only the newest one posts messages.
			ticker = new Thread(updateTimer);
			ticker.start();
		}
	}

	/*執行緒*/
	private Runnable updateTimer = new Runnable() {
		public void run() {
			// Each pass sleeps about one second, then posts message 0. The loop ends only when
			// threadstop becomes true or a newer ticker takes over, at most about a second after
			// onPause or onResume.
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

	class GetTask extends AsyncTask<String, Integer, String> {
		int nowCount;

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the zone and params[1] the date passed to execute.
				ws_return = WS.ws_get_clineexam(params[0], "GET_CLINEXAM", FN.CCHAPIKey, params[1]);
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

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			FN.pb.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The text "null" is handled like a missing result; the dialog's only button leaves
			// the screen.
			if (result == null || result.equals("null")) {
				msg.MessageBox('l', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pd_exam), "查無資料或檢查室服務尚未開始。", "確 定", null, null, new Notifier.MessageBoxListener() {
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
			} else if (result.equals("nok")) {
				// A failed call: the rows stay, and the countdown starts over.
				timer = 90;
				msg.ToastCenter("網路中斷，請再試一次");
			} else {
				// data is replaced before the new adapter is set, because MyAdapter reads data on
				// each getCount and getView call.
				data = getData(result);
				MyAdapter adapter = new MyAdapter(act);
				lv.setAdapter(adapter);
				// Run after setAdapter so the height is measured from the new rows.
				FN.setListViewHeightBasedOnChildren(lv);
			}
			// Runs on every branch, closing the dialog opened in onPreExecute.
			FN.pb.dismiss();
		}
	}

	/**
	 * Resets the countdown to 90, then builds one map of strings per array element; a missing key
	 * throws a JSONException that is caught, so the rows parsed before it are still returned, and
	 * unparseable text gives an empty list. Only EMP_NAM and NAM_C turn a JSON null ("null") into
	 * an empty string.
	 */
	private List<Map<String, Object>> getData(String s) {
		JSONArray jarr;
		JSONObject job;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		timer = 90;
		try {
			jarr = new JSONArray(s);
			for (int i = 0; i < jarr.length(); i++) {
				job = jarr.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("NOW_SEQ", job.get("NOW_SEQ").toString());
				map.put("ROOM", job.get("ROOM").toString());
				map.put("SHIFT", job.get("SHIFT").toString());
				map.put("COMENT", job.get("COMENT").toString());
				if (job.get("EMP_NAM").toString().equals("null")) {
					map.put("EMP_NAM", "");
				} else {
					map.put("EMP_NAM", job.get("EMP_NAM").toString());
				}
				if (job.get("NAM_C").toString().equals("null")) {
					map.put("NAM_C", "");
				} else {
					map.put("NAM_C", job.get("NAM_C").toString());
				}
				list.add(map);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		/**
		 * Private, but still callable from the enclosing activity, which creates it in
		 * onPostExecute.
		 */
		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map.
			return position;
		}

		@Override

		public long getItemId(int position) {
			return position;
		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {
			//每次getview函数的执行都会造成listview的重新加载，所以可以利用converView这个参数，如果它不是NULL，就可以不用重复加载了，它是NULL的话才重新加载，这样可以提高一些效率。
			FN.ViewHolder holder;
			if (convertView == null) {
				holder = new FN.ViewHolder();
				convertView = mInflater.inflate(R.layout.content_exam_lv, null);
                /*將每個欄位設定layout內容*/
				holder.ly = (RelativeLayout) convertView.findViewById(R.id.layout1);
				holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
				convertView.setTag(holder);
			} else {
				holder = (FN.ViewHolder) convertView.getTag();
			}
            /*以下為各欄位設定資料*/
			String now_seq, station, doc1, doc2, name2;
			now_seq = data.get(position).get("NOW_SEQ").toString();
			station = data.get(position).get("COMENT").toString();
			doc1 = data.get(position).get("EMP_NAM").toString();
			// The cast holds because getData stores every value as a String.
			doc2 = (String) data.get(position).get("NAM_C");
			name2 = data.get(position).get("ROOM") + "診 ";
			// EMP_NAM "A" with NAM_C "B" gives "B_A 醫師"; an empty EMP_NAM leaves the line blank
			// even when NAM_C has a value.
			if (!doc1.equals("")) {
				doc1 = doc2 + "_" + doc1 + " 醫師";
			} else {
				doc1 = "";
			}


			holder.tv1.setText(name2 + station);
			holder.tv2.setText(doc1);
			holder.tv3.setText(now_seq);

			// Even positions are white and odd ones gray_1, so rows alternate even when views are
			// reused.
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sys_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The toolbar's up arrow, enabled in initToolbar.
			case android.R.id.home:
				onBackPressed();
				return true;
			// The app's own menu item from sys_main, which opens Sys_main with a fade.
			case R.id.home:
				Intent it = new Intent();
				it.setClass(this, Sys_main.class);
				startActivity(it);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return true;
		}
		// Any other item is also reported as handled.
		return true;
	}

}
