/*
 * Shows the current queue numbers of a zone's lab in six table rows and reloads them on a
 * 30-second countdown. onResume starts a ticker thread that posts one message per second to the
 * handler built in findViews; the handler lowers the shared static timer, shows the seconds left
 * and starts a GetNowscheduleTask at zero. The task fetches the JSON off the UI thread, and
 * JSONDecode fills each row or hides it when its value is blank. onPause sets threadstop so the
 * ticker loop ends.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_LAB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pd_lab extends AppCompatActivity {
	Context act = this;
	Notifier msg = new Notifier(act);
	String ws_return;
	private List<Map<String, Object>> data;
	/**
	 * Row n pairs with tvn: JSONDecode writes tvn and shows or hides _t_rown together.
	 */
	private TableRow _t_row1;
	private TableRow _t_row2;
	private TableRow _t_row3;
	private TableRow _t_row4;
	private TableRow _t_row5;
	private TableRow _t_row6;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv;
	private TextView tv_msg;
	/*設定多少時間後更新清單*/
	static int timer = 0;
	/*設定清單時間到後運作*/
	static volatile boolean threadstop = false;
	private static volatile Thread ticker; // the one ticker that may run
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_lab);
		FN.os_policy();
		initToolbar();
		findViews();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pd_lab));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
	}

	private void findViews() {
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		tv3=(TextView) findViewById(R.id.tv3);
		tv4=(TextView) findViewById(R.id.tv4);
		tv5=(TextView) findViewById(R.id.tv5);
		tv6=(TextView) findViewById(R.id.tv6);
		tv = (TextView) findViewById(R.id.textView2);
		_t_row1 = (TableRow) findViewById(R.id.t_row1);
		_t_row2 = (TableRow) findViewById(R.id.t_row2);
		_t_row3 = (TableRow) findViewById(R.id.t_row3);
		_t_row4 = (TableRow) findViewById(R.id.t_row4);
		_t_row5 = (TableRow) findViewById(R.id.t_row5);
		_t_row6 = (TableRow) findViewById(R.id.t_row6);
		if (FN.isNetworkConnected(this)) {
			// Only the zone is sent; this service takes no date.
			new GetNowscheduleTask().execute(FN.zone);
			timer = 30;
		} else {
			// Without a network no data is loaded, only the error dialog shows.
			FN_MsgDialog.API_ERROR_Dialog(act);
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// From 30, the 30th tick reaches 0 and starts a fetch; onPostExecute sets 30
				// again.
				timer--;

				tv.setBackgroundResource(R.color.yellow);
				tv.setText(Html.fromHtml("<font color=\"#FF0000\"><b>" + Integer.toString(timer) + "秒</b></font> <font color=\"#333333\">秒後進行更新...</font>"));
				if (timer == 0) new GetNowscheduleTask().execute(FN.zone);
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onPause() {
		super.onPause();
		// The ticker notices this after at most one sleep.
		threadstop = true;
	}

	public void onResume() {
		super.onResume();
		if (FN.isNetworkConnected(this)) {
			timer = 30;
			threadstop = false;
			// A new ticker replaces the old one, which leaves its loop at its next check.
			ticker = new Thread(updateTimer);
			ticker.start();
		}
	}

	/*執行緒*/
	private Runnable updateTimer = new Runnable() {
		public void run() {
			// The loop ends about a second after threadstop is set or after another ticker takes
			// over.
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

	class GetNowscheduleTask extends AsyncTask<String, Integer, String> {
		int nowCount;

		@Override
		protected String doInBackground(String... params) {
			try {
				ws_return = WS_LAB.ws_get_nowschedule(params[0], "GET_NOWSCHEDULE", FN.CCHAPIKey);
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
			// The dialog closes and the countdown restarts whatever the result, so a failed call
			// is simply retried after the next 30 seconds.
			FN.pb.dismiss();
			timer = 30;
			try {
				// A null result skips decoding, so the values on screen stay as they were.
				if (result != null) JSONDecode(result);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first array element is read; an empty array or a missing key throws, leaving the
	 * rows not yet reached unchanged. Values are trimmed and a blank one hides its row. Rows
	 * follow ANUMBER, CNUMBER, BNUMBER, DNUMBER, HNUMBER, ALLWAIT, so {"ANUMBER":" 12
	 * ","CNUMBER":""} sets tv1 to "12" and hides row 2, then throws at the missing BNUMBER.
	 */
	private void JSONDecode(String ws_return) throws JSONException, ParseException {
		//將JSON字串轉換為JSONArray
		JSONArray jsonArray = null;
		jsonArray = new JSONArray(ws_return);
		JSONObject json1 = jsonArray.getJSONObject(0);
		if(json1.getString("ANUMBER").trim().equals("")){
			_t_row1.setVisibility(View.GONE);
		} else {
			tv1.setText(json1.getString("ANUMBER").trim());
			_t_row1.setVisibility(View.VISIBLE);
		}
		if(json1.getString("CNUMBER").trim().equals("")){
			_t_row2.setVisibility(View.GONE);
		} else {
			tv2.setText(json1.getString("CNUMBER").trim());
			_t_row2.setVisibility(View.VISIBLE);
		}
		if(json1.getString("BNUMBER").trim().equals("")){
			_t_row3.setVisibility(View.GONE);
		} else {
			tv3.setText(json1.getString("BNUMBER").trim());
			_t_row3.setVisibility(View.VISIBLE);
		}
		if(json1.getString("DNUMBER").trim().equals("")){
			_t_row4.setVisibility(View.GONE);
		} else {
			tv4.setText(json1.getString("DNUMBER").trim());
			_t_row4.setVisibility(View.VISIBLE);
		}
		if(json1.getString("HNUMBER").trim().equals("")){
			_t_row5.setVisibility(View.GONE);
		} else {
			tv5.setText(json1.getString("HNUMBER").trim());
			_t_row5.setVisibility(View.VISIBLE);
		}
		if(json1.getString("ALLWAIT").trim().equals("")){
			_t_row6.setVisibility(View.GONE);
		} else {
			tv6.setText(json1.getString("ALLWAIT").trim());
			_t_row6.setVisibility(View.VISIBLE);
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
