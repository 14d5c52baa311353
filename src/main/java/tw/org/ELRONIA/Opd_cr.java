/*
 * Screen for a patient identity QR code, with two actions. The first button opens CaptureActivity
 * tagged with discern type "CR" to scan a code. The second opens a dialog where an ID number is
 * entered; a code is then fetched from a web service and drawn as an image. Each fetch runs in
 * GetPtIdQRCodeTask, which clears _qr_code, calls WS_RG.GET_PT_QRCODE off the UI thread, decodes
 * the reply through JSONDecode and then runs the caller's Runnable. That Runnable reads _qr_code,
 * where an empty string means no usable code, to show or hide the picture.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import mytools.basic.FN;
import mytools.basic.Notifier;
import mytools.basic.QRcode;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opd_cr extends AppCompatActivity {

    /**
     * _qr_code is the only link between a request and its dialog callback: onPreExecute clears it,
     * JSONDecode fills it and the Runnables read it.
     */
    private String _qr_code, _qr_isvalid;
    /**
     * Raw reply of the last web service call, or null when the call threw.
     */
    private String ws_return, _qr_str;
    /**
     * Kept as a field so the anonymous listeners below can use the activity as a Context without
     * qualifying this.
     */
    Context act = this;
    Notifier msg = new Notifier(act);
    Button btn1, btn2;
    private ImageView qrcode_img;
    static int timer;        //按鈕計時
    static boolean threadstop;        //計時器停止
    private Handler handler;
    private final int SPLASH_DISPLAY_LENGHT = 4000;     //停留螢幕的時間

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initToolbar and findViews look up views in it.
        setContentView(R.layout.activity_opd_cr);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The token is refreshed only while online, so offline the earlier FN._token_str and
        // stored preferences stay as they were.
        if (FN.isNetworkConnected(this)) {
            FN._token_str = FN.Get_K8s_Token();
            FN.Set_SharePref(this, "edit", "TOKEN_STR", FN.Get_K8s_Token());
            FN.Set_SharePref(this, "edit", "TOKEN_TYPE", FN.Chk_Token(FN._token_str));
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //設置toolbar
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_opd_cr));
        setSupportActionBar(toolbar);
        //使用toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    private void findViews() {

        if (FN.isNetworkConnected(act)) {
            // When the token type is "false" or empty, a new token is written to preferences first
            // and then read back, so FN._token_str matches what was stored.
            if (FN._token_type.equals("false") || FN._token_type.equals("")) {
                FN.Set_SharePref(Opd_cr.this, "edit", "TOKEN_STR", FN.Get_K8s_Token());
                FN._token_str = FN.Set_SharePref(Opd_cr.this, "read", "TOKEN_STR", "");
            }
        }

        // The saved ID number later prefills the dialog's ID field.
        FN._page_idno= FN.Set_SharePref(Opd_cr.this, "read", "_PAGE_IDNO", "");

        // Starting with no code means the dialog hides the picture until a request succeeds.
        _qr_code = "";

        btn1 = (Button) findViewById(R.id.btn1);

        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(act, CaptureActivity.class);
                intent.putExtra("discern_typ", "CR");
                startActivity(intent);
                // Must follow startActivity so the fade applies to this transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        btn1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pressing swaps to the highlighted style and speaks the button's hint when
                // FN.isopen_voice allows it; releasing restores the normal style.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn1.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                    btn1.setTextColor(act.getColor(R.color.white));
                    FN.TTS_SPEAK(act, act.getString(R.string.opd_cr_text1), FN.isopen_voice);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn1.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                    btn1.setTextColor(act.getColor(R.color.black));
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // and opens the scanner.
                return false;
            }
        });

        btn2 = (Button) findViewById(R.id.btn2);

        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                View dlg_view = LayoutInflater.from(act).inflate(R.layout.cr_dlg_view, null);
                builder.setTitle("身份識別QRCODE");
                builder.setView(dlg_view);
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // Views are looked up on the dialog after show(), when the inflated layout is
                // attached to it.
                final EditText ed = (EditText) dialog.findViewById(R.id.ed_uid);
                final TextView view3 = (TextView) dialog.findViewById(R.id.textView1);
                final ImageView pic = (ImageView) dialog.findViewById(R.id.pic);

                if (FN._page_idno.toString() != "")
                    ed.setText(FN._page_idno);
                else
                    ed.setText("");

                // The picture is only shown when an ID is prefilled and an earlier request left a
                // code; even then a new request is made rather than redrawing the old code.
                if (ed.getText().toString().equals("")) {
                    pic.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                } else {
                    if (_qr_code.equals("")) {
                        pic.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                    } else {

                        if (FN.isNetworkConnected(act)) {

                            // The code is shown once this request has finished, so it is the
                            // current one and not the one left by the last request.
                            new GetPtIdQRCodeTask(new Runnable() {
                                @Override
                                public void run() {
                                    if (_qr_code.equals("")) {
                                        pic.setVisibility(View.GONE);
                                        view3.setVisibility(View.GONE);
                                    } else {
                                        pic.setVisibility(View.VISIBLE);
                                        view3.setVisibility(View.VISIBLE);

                                        try {
                                            // The code text is rendered as a 350 by 350 pixel QR
                                            // bitmap; an encoding failure is only logged and
                                            // leaves the image empty.
                                            Bitmap mBitmap = QRcode.encodeAsBitmap(_qr_code, BarcodeFormat.QR_CODE, 350, 350);
                                            pic.setImageBitmap(mBitmap);
                                        } catch (WriterException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }).execute(ed.getText().toString(), FN._token_str);

                        }
                    }
                }

                Button button1 = (Button) dialog.findViewById(R.id.button1); //dialoig元件除了findViewById方式宣告之外，要先加上dialig唷
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    } //關閉AlertDialog
                });

                Button button2 = (Button) dialog.findViewById(R.id.button2);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The old picture is hidden before checking the input, so a stale code is
                        // not left on screen while a new one is requested or the input is
                        // rejected.
                        pic.setVisibility(View.GONE);

                        // An empty ID shows one message, and an ID that fails FN.Check_idno shows
                        // another; only a valid ID while online sends a request.
                        if ("".equals(ed.getText().toString())) {
                            msg.ToastCenter(act.getString(R.string.mbr_login_text1));
                        } else if (!FN.Check_idno(ed.getText().toString())) {
                            msg.ToastCenter(act.getString(R.string.mbr_login_text6));
                            return;
                        } else {
                            if (FN.isNetworkConnected(act)) {

                                // The request runs in the background; its result is checked
                                // once it has finished.
                                new GetPtIdQRCodeTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the keyboard is hidden so the new code is not
                                        // covered; on failure the user is asked to tap again.
                                        if (_qr_code.equals("")) {
                                            pic.setVisibility(View.GONE);
                                            msg.ToastCenter("產生失敗！請再點選一次。");
                                        } else {
                                            pic.setVisibility(View.VISIBLE);
                                            msg.ToastCenter("產生成功！");

                                            try {
                                                Bitmap mBitmap = QRcode.encodeAsBitmap(_qr_code, BarcodeFormat.QR_CODE, 350, 350);
                                                pic.setImageBitmap(mBitmap);
                                            } catch (WriterException e) {
                                                e.printStackTrace();
                                            }

                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                    }
                                }).execute(ed.getText().toString(), FN._token_str);

                            }

                        }
                    }
                });
            }
        });

        btn2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn2.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                    btn2.setTextColor(act.getColor(R.color.white));
                    FN.TTS_SPEAK(act, act.getString(R.string.opd_cr_text2), FN.isopen_voice);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn2.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                    btn2.setTextColor(act.getColor(R.color.black));
                }
                // As with btn1, not consuming the touch lets the click open the dialog.
                return false;
            }
        });
    }

    /**
     * Each instance performs one request and hands the outcome to its Runnable on the UI thread; a
     * new instance is needed for each call, since an AsyncTask runs only once.
     */
    class GetPtIdQRCodeTask extends AsyncTask<String, Integer, String> {

        int nowCount;
        // Runs on the UI thread once the reply has been decoded into _qr_code.
        private final Runnable done;

        GetPtIdQRCodeTask(Runnable done) {
            this.done = done;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Any exception from the web service call is turned into a null result, so
                // onPostExecute handles all failures the same way.
                ws_return = WS_RG.GET_PT_QRCODE(strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }

            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A request that fails leaves no code, not the one of an earlier request.
            _qr_code = "";
            // The progress dialog opened here is closed in onPostExecute through FN.pb.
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
            // Closed before decoding so it goes away on both success and failure.
            FN.pb.dismiss();

            // A failed call gives null, which decodes to no code.
            if (result != null) Log.d("qrcode", result);

            try {
                // The reply is wrapped in brackets so it parses as a one-element array; a null
                // result becomes "[null]", whose first element is not an object, so a
                // JSONException is thrown and _qr_code keeps the empty value set in onPreExecute.
                JSONDecode("[" + result + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after decoding whether or not it succeeded, so the callback always gets to show
            // or hide the picture.
            done.run();
        }

    }

    private void JSONDecode(String json) throws JSONException, ParseException {
        // Example: the reply {"isValid":"x","qrCode":" abc "} leaves _qr_code as "abc" after
        // trimming. isValid is read first, so if qrCode is missing, _qr_isvalid is updated while
        // _qr_code stays empty.
        JSONArray result = new JSONArray(json);
        JSONObject item = result.getJSONObject(0);
        _qr_isvalid = item.getString("isValid").trim();
        _qr_code = item.getString("qrCode").trim();
        timer = 10;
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

        // android.R.id.home is the toolbar's up arrow and acts as back; R.id.home is this app's
        // menu item that opens Sys_main. Any other item is still reported as handled.
        switch (id) {
            case android.R.id.home: //ToolBar返回键
                onBackPressed();
                return true;
            case R.id.home : //回首頁
                Intent it = new Intent();
                it.setClass(Opd_cr.this, Sys_main.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
        }

        return true;
    }

    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {

            // Loops until threadstop is set, sleeping one second between messages, so handler
            // receives message 0 about once per second.
            while (!threadstop) {
                try {
                    //每次執行完緒停一秒
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }

        }
    };
}
