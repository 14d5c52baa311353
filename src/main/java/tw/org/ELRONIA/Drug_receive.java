/*
 * Shows the drug list of one prescription and lets the user book or cancel a date to pick it up.
 * The intent extras carry a QR string and the order fields. findViews splits the QR string into
 * two parts, and Get_pscforcdlist_Task sends them to the pharmacy web service. getData fills the
 * header views from the reply and builds the row maps that MyAdapter draws. btnPRV opens either
 * PRV_Dialog (pick a date) or EXIT_Dialog (confirm a cancel), chosen by _ord_status. Both dialogs
 * run rev_chroni_Task, whose reply updates the labels and switches _ord_status between "1" and
 * "2", so the next tap takes the other path. Touches refresh lastActivity, which onResume passes
 * to the time-out check.
 */
package tw.org.ELRONIA;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_PHARM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen's views and order state in fields that the listeners, the two AsyncTasks and
 * the adapter all read and write on the UI thread.
 */
public class Drug_receive extends AppCompatActivity {

    /**
     * Field initializers run in textual order, so act is already set when the Notifier on the next
     * line is built with it.
     */
    Context act = this;
    Notifier msg = new Notifier(act);
    /**
     * Milliseconds since the epoch of the last touch. It starts at construction and is refreshed
     * by dispatchTouchEvent.
     */
    private long lastActivity =new Date().getTime();

    /**
     * Written on the background thread by doInBackground. onPostExecute receives the value as its
     * parameter rather than reading this field.
     */
    private String ws_return;
    private String ws_return2;
    TextView tv_nam,tv_opd_dat,tv_dpt,tv_doctor,tv_vs_dat,tv_ord_dat,tv_ord_loc,tv_rev_msg;
    RadioButton menu_btn1,menu_btn2,menu_btn3;
    LinearLayout Layout1,Layout2,Layout3,Layout4,Layout5;
    /**
     * Stays null until the first list reply is parsed. MyAdapter reads its size, so the adapter is
     * only built after this is assigned.
     */
    private List<Map<String, Object>> data;
    ListView lv;
    Button btnEXIT,btnPRV;
    AlertDialog.Builder builder;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * _ord_dat_s and _ord_dat_e are the ROC start and end of the booking window. EXIT_Dialog and
     * rev_chroni_Task can overwrite _ord_dat_s, so the _f_ copies keep the values from the intent
     * for display. _ord_status is "1" when a booking can be made and "2" once one exists.
     * _c_ord_dat is the ROC date sent to the service.
     */
    String _ord_dat,_f_ord_dat,_ord_dat_s,_f_ord_dat_s,_ord_dat_e,_f_ord_dat_e,_ord_dr_no,_ord_msg, _ord_status,_c_ord_dat;
    /**
     * Request code passed with the WRITE_CALENDAR permission requests made from btnPRV.
     */
    private static final int CUSTOM_NUMBER=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_receive);
        FN.os_policy();

        initToolbar();
        findViews();
    }

    private void initToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+  getString(R.string.title_activity_Drug));//标题
        setSupportActionBar(toolbar);//加载工具栏
        // The up arrow shown here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

    }

    private void findViews() {

        // getStringExtra gives null for a missing extra. The status and date fields are later
        // compared with equals, so callers must supply them.
        _ord_dat_s=getIntent().getStringExtra("ORD_DAT_S");
        _f_ord_dat_s=_ord_dat_s;

        _ord_dat_e=getIntent().getStringExtra("ORD_DAT_E");
        _f_ord_dat_e=_ord_dat_e;

        _ord_status=getIntent().getStringExtra("ORD_STATUS");

        _ord_dat=getIntent().getStringExtra("ORD_DAT");
        _f_ord_dat=getIntent().getStringExtra("ORD_DAT");

        _ord_dr_no=getIntent().getStringExtra("ORD_DR_NO");
        _ord_msg=getIntent().getStringExtra("ORD_MSG");

        tv_nam =(TextView)findViewById(R.id.tv_nam);
        tv_opd_dat =(TextView)findViewById(R.id.tv_opd_dat);
        tv_dpt =(TextView)findViewById(R.id.tv_dpt);
        tv_doctor =(TextView)findViewById(R.id.tv_doctor);
        tv_vs_dat =(TextView)findViewById(R.id.tv_vs_dat);
        tv_ord_dat=(TextView)findViewById(R.id.tv_ord_dat);
        tv_rev_msg=(TextView)findViewById(R.id.tv_rev_msg);
        tv_ord_loc =(TextView)findViewById(R.id.tv_ord_loc);

        // The QR string must contain '&', and each of its first two parts must have at least three
        // characters, or onCreate ends with an exception. For example "xx=AB12&yy=CD34" yields
        // "AB12" and "CD34".
        FN.pharm_qrcode= getIntent().getStringExtra("PHARM_QRCODE");
        FN.qrcode_str= FN.pharm_qrcode.toString().split("&");
        FN.qrcode_p1= FN.qrcode_str[0].substring(3);
        FN.qrcode_p2= FN.qrcode_str[1].substring(3);

        Layout1 = (LinearLayout) findViewById(R.id.Layout1);
        Layout2 = (LinearLayout) findViewById(R.id.Layout2);
        Layout3 = (LinearLayout) findViewById(R.id.Layout3);
        Layout4 = (LinearLayout) findViewById(R.id.Layout4);
        Layout5 = (LinearLayout) findViewById(R.id.Layout5);
        // Only Layout1 is forced visible at start. The other layouts keep the visibility set in
        // the layout XML until a tab or a booking reply changes it.
        Layout1.setVisibility(View.VISIBLE);

        btnPRV  = (Button) findViewById(R.id.btnPRV);
        btnEXIT = (Button) findViewById(R.id.btnEXIT);

        menu_btn1    = (RadioButton) findViewById(R.id.g2);
        menu_btn2    = (RadioButton) findViewById(R.id.g1);

        lv          = (ListView) findViewById(R.id.listView1);
        // The tab label starts as the first QR part. getData replaces it with the pickup-count
        // text when the status is "1".
        menu_btn1.setText(FN.qrcode_p1);
        menu_btn1.setChecked(true);

        // These options are both the loader's default and the options passed explicitly to each
        // displayImage call in getView.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_htz)          //設置圖片下載期間顯示的圖片
                .showImageForEmptyUri(R.drawable.ic_htz)  //設置圖片Uri為空或是錯誤的時候顯示的圖片
                .showImageOnFail(R.drawable.ic_htz)      //設置圖片加載/解碼過程中錯誤時候顯示的圖片
                .cacheInMemory()                        //設置下載的圖片是否緩存在內存中
                .cacheOnDisc()
                .build();                               //構建完成

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();//開始構建
        // Configures the shared ImageLoader singleton before getView can call displayImage.
        imageLoader.init(config);



        // With no connection the list task never runs, so data stays null and no adapter is set on
        // lv.
        if (FN.isNetworkConnected(act))
        {new Get_pscforcdlist_Task().execute(FN.qrcode_p1,FN.qrcode_p2);}

        // The first tab shows Layout1 and Layout5, and the second shows only Layout2. Layout3 is
        // left to rev_chroni_Task, which shows it once a pickup location is known.
        menu_btn1.setOnClickListener(new RadioButton.OnClickListener(){
            public void onClick(View v)
            {   Layout1.setVisibility(View.VISIBLE);
                Layout2.setVisibility(View.GONE);
                Layout4.setVisibility(View.GONE);
                Layout5.setVisibility(View.VISIBLE);
            }
        });


        menu_btn2.setOnClickListener(new RadioButton.OnClickListener(){
            public void onClick(View v)
            {
                Layout1.setVisibility(View.GONE);
                Layout2.setVisibility(View.VISIBLE);

                Layout4.setVisibility(View.GONE);
                Layout5.setVisibility(View.GONE);
            }
        });


        btnPRV.startAnimation(FN.set_animation());
        btnPRV.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View view){

                // Status "1" takes the booking path, which needs the calendar permission. Any
                // other status opens the cancel confirmation instead.
                if ( _ord_status.equals("1") ) {

                    if ( ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ) {
                        // When a rationale is due, OK requests read and write access and opens the
                        // date picker at once, without waiting for the result. No closes the
                        // activity.
                        if(ActivityCompat.shouldShowRequestPermissionRationale (Drug_receive.this, Manifest.permission.WRITE_CALENDAR))
                        {
                            new AlertDialog.Builder(act)
                                    .setMessage("需使用行事曆功能，如不開啟行事曆權限，將無法順利完成預約慢箋功能")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ActivityCompat.requestPermissions(Drug_receive.this, new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR}, CUSTOM_NUMBER);
                                            PRV_Dialog();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }else
                        {
                            // Here only WRITE_CALENDAR is requested and the picker is not opened,
                            // so after granting, the user must tap btnPRV again.
                            ActivityCompat.requestPermissions(Drug_receive.this, new String[]{Manifest.permission.WRITE_CALENDAR}, CUSTOM_NUMBER);
                        }

                    } else {
                        PRV_Dialog();

                    }
                }else{
                    EXIT_Dialog(); }

            }

        });


        // Opens Sys_main with a fade. This activity is not finished here.
        btnEXIT.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View view){
                Intent intent = new Intent();
                intent.setClass(act, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out) ;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch anywhere on the screen refreshes the timestamp before normal dispatch, so
        // only idle time counts toward the time-out.
        lastActivity= new Date().getTime();
        return super.dispatchTouchEvent(event);
    }

    @Override public void onResume() {
        super.onResume();
        // When FN.App_timeout returns "1" for the last touch time, this screen finishes and
        // Sys_main is started in its place.
        if ("1".equals(FN.App_timeout(act,lastActivity))){
            Intent intent=new Intent();
            intent.setClass(act,Sys_main.class);
            this.finish();
            startActivity(intent);
        }
    }

    /**
     * Runs on the UI thread, from onPostExecute, because it writes to views. An empty array
     * returns an empty list and leaves the header untouched. A JSONException stops the loop, and
     * the rows parsed before it are still returned.
     */
    private List<Map<String, Object>> getData(String jsonString) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try {
            JSONArray jsonary = new JSONArray(jsonString);
            for (int i = 0; i < jsonary.length(); i++) {
                JSONObject json = jsonary.getJSONObject(i);
                // The header is filled from the first element only, and every element adds one
                // drug row.
                if(i==0){
                    tv_doctor.setText(json.get("EMP_NAM").toString());
                    tv_dpt.setText(json.get("NAM_C").toString());
                    tv_vs_dat.setText(FN.ShortDateFormat(json.get("VS_DAT").toString()));
                    tv_nam.setText(json.get("NAME").toString());
                    // Status "1" shows the pickup count, the window from the unchanged _f_ copies
                    // and the booking label on btnPRV. Status "2" shows the booked date, the
                    // message and the cancel label. Any other status leaves these views as they
                    // are.
                    if (_ord_status.equals("1")){
                        if(_ord_dat.equals("0")){tv_opd_dat.setText("尚未預約");}else{
                        tv_opd_dat.setText(FN.ShortDateFormat(_f_ord_dat));}
                        tv_opd_dat.setText("第"+json.get("TIME").toString()+"次領藥");
                        menu_btn1.setText(tv_opd_dat.getText());
                        tv_ord_dat.setText(FN.ShortDateFormat(_f_ord_dat_s)+ " ~ "+FN.ShortDateFormat(_f_ord_dat_e));
                        btnPRV.setText("預約領藥");
                        btnPRV.setAnimation(FN.set_animation());
                    }else if (_ord_status.equals("2")){
                        tv_opd_dat.setText(FN.ShortDateFormat(_ord_dat));
                        tv_ord_dat.setText("已預約領藥");
                        tv_rev_msg.setText(_ord_msg);
                        btnPRV.setText("取消預約");
                        btnPRV.clearAnimation();
                    }
                }
                Map<String, Object> map = new HashMap<String, Object>();
                // json.get throws when a key is missing, which ends parsing at this element. Only
                // the name and quantity are trimmed.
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

    /**
     * Loads the drug list. The two parameters are the QR parts. onPreExecute opens the progress
     * dialog through FN.
     */
    class Get_pscforcdlist_Task extends AsyncTask<String, Integer, String> {
        //可使用UI元件
        int nowCount;
        protected String doInBackground(String... no) {

            try {

                // If the call throws, null is returned rather than an earlier reply.
                ws_return=WS_PHARM.ws_get_pscforcdlist(FN.zone,"GET_PSCFORCDLIST",FN.CCHAPIKey,no[0],no[1]);

            } catch (Exception e) {
                e.printStackTrace();
                ws_return=null;}

            return ws_return;

        }

        protected void onPreExecute() {
            super.onPreExecute();  FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            FN.pb.setProgress(progress[0]);
        }

        protected void onPostExecute(String ws_return) {

            super.onPostExecute(ws_return);
            // FN.pb is dismissed before the reply is checked, so it also goes away on the error
            // path.
            FN.pb.dismiss();
            // A failed call ("nok" from the service helper, or null) shows the network error.
            if (ws_return == null || ws_return.equals("nok")) { FN_MsgDialog.API_ERROR_Dialog(act); return; }

            // The adapter is created only after data is assigned, because getCount reads
            // data.size(). FN.setListViewHeightBasedOnChildren runs after setAdapter so that it
            // sees the new rows.
            data = getData(ws_return);
            MyAdapter adapter = new MyAdapter(Drug_receive.this);
            lv.setAdapter(adapter);
            FN.setListViewHeightBasedOnChildren(lv);
        }

        /**
         * Runs only if the task is cancelled, in place of onPostExecute.
         */
        protected void onCancelled() {
            super.onCancelled();
            msg.ToastCenter("網路中斷，請再試一次");
        }
    }

    /**
     * Books or cancels a pickup. The seven parameters are the action name, the API key, the two QR
     * parts, the status ("1" to book, "2" to cancel), the ROC date and an empty string.
     */
    class rev_chroni_Task extends AsyncTask<String, Integer, String> {
        //可使用UI元件
        int nowCount;
        protected String doInBackground(String... no) {

            try {

                ws_return2=WS_PHARM.ws_rev_chroni(FN.zone,no[0],no[1],no[2],no[3],no[4],no[5],no[6]);

            } catch (Exception e) {
                e.printStackTrace();
                ws_return2=null;}

            return ws_return2;

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(String ws_return2) {
            super.onPostExecute(ws_return2);
            // A null reply or the literal text "null" is ignored, and no message is shown to the
            // user.
            if(ws_return2 != null && !ws_return2.equals("null")){

                try {
                    JSONArray jsonary = new JSONArray(ws_return2);
                    // Only the first element is read. All five keys must be present, or the
                    // JSONException skips every UI update below.
                    JSONObject json = jsonary.getJSONObject(0);
                        String _status=json.get("status").toString();
                        String _loc=json.get("loc").toString();
                        String _ord_dat=json.get("ord_dat").toString();
                        String _msg=json.get("message").toString();
                        String _out_loc_desc=json.get("out_loc_desc").toString();
                        String _ord_dpt = tv_dpt.getText().toString();
                        String _ord_doc = tv_doctor.getText().toString();
                        String _vs_dat = tv_vs_dat.getText().toString();

                        // Status "3" or "4" shows ord_dat as received and leaves btnPRV alone.
                        // Status "1" means a booking was made, and "2" or "nok" means a cancel
                        // went through. Each of these three cases makes btnPRV visible.
                        if (_status.equals("3") ||_status.equals("4")) {
                            tv_opd_dat.setText(json.get("ord_dat").toString());
                        } else {
                            if (_status.equals("1")) {
                                tv_opd_dat.setText(FN.ShortDateFormat(_ord_dat));
                                btnPRV.setText("取消預約");

                                String _sms="預約慢箋領藥:"+_ord_dpt+"\n"+
                                        _ord_doc +" "+_vs_dat;
                                FN.Get_Zone_Nam(FN.zone_loc);
                                String _out ="領藥地點: \n"+
                                        "建議調劑日: "+_ord_dat_s+"~"+_ord_dat_e+"\n"+
                                        "注意事項:\n"+_msg;

                            } else if (_status.equals("2")||_status.equals("nok")) {
                                if (_ord_dat.equals("null")){tv_opd_dat.setText("取消成功!");}
                                // Cancelled: the prescription is bookable again, so the next tap books.
                                _ord_status="1";
                                btnPRV.setText("預約領藥");
                            }

                            btnPRV.setVisibility(View.VISIBLE);
                        }

                        // The dialog shows the message and status for every parsed reply. The
                        // label then turns each two-character backslash-n sequence into a real
                        // line break, so "a\nb" shows as two lines.
                        FN_MsgDialog.show_PRVMsg_DLG(act,_msg,_status);
                        tv_rev_msg.setText(_msg.toString().replace("\\n","\n"));
                        // This runs after the status branches, so a non-empty location overrides
                        // the "1" set on cancel. The order becomes booked ("2"), _ord_dat_s takes
                        // the shown date, and the next tap on btnPRV goes to EXIT_Dialog.
                        if (!_loc.equals("")){
                            _ord_status="2";
                            _ord_dat_s=tv_opd_dat.getText().toString();
                            Layout3.setVisibility(View.VISIBLE);
                            tv_ord_loc.setText(_out_loc_desc);
                        }else{
                            Layout3.setVisibility(View.GONE);
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Opens a CalendarView dialog limited to the window from _ord_dat_s to _ord_dat_e. The bounds
     * and button handlers are set only while btnPRV shows the booking label, which getData and
     * rev_chroni_Task set whenever the status becomes "1".
     */
    private void PRV_Dialog() {

        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Calendar cal =  Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        String _d1=_ord_dat_s;
        String _d2=_ord_dat_e;
        cal.add(Calendar.MONTH, 1);

        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(act).inflate(R.layout.date_dialog_view, null);
        final CalendarView dateDP = (CalendarView) view.findViewById(R.id.Dateselector);

        builder.setTitle("請選擇慢箋預約日期");
        //使用setView來顯示custom的view
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        if(btnPRV.getText().toString().equals("預約領藥")){

            // dates are ROC calendar values; adding 19110000 gives the Gregorian yyyyMMdd
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar value= Calendar.getInstance();
            try {
                // Only ParseException is caught. If parsing fails, value keeps the current time
                // and the minimum date becomes now.
                int y = Integer.decode(_d1);
                // 19110000 ends in four zeros, so the addition raises only the year digits by 1911
                // and leaves the month and day digits unchanged.
                int b = y + 19110000;
                value.setTime(sdf.parse(String.valueOf(b)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The minimum is set before setDate, so the starting selection is the earliest day
            // that can be booked.
            dateDP.setMinDate(value.getTimeInMillis());
            dateDP.setDate(value.getTimeInMillis());
            // The shown day is the one sent when select is tapped without changing it.
            _c_ord_dat=String.valueOf(Integer.decode(sdf.format(value.getTime()))-19110000);
            Calendar value2= Calendar.getInstance();
            try {

                int y2 = Integer.decode(_d2);
                int b2 = y2 + 19110000;
                value2.setTime(sdf.parse(String.valueOf(b2)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The maximum comes from _ord_dat_e through the same conversion. On a parse failure it
            // becomes the current time.
            dateDP.setMaxDate(value2.getTimeInMillis());

            dateDP.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(@NonNull CalendarView calendarView, int pickedYear, int pickedMonth, int pickedDay) {
                    String day = String.valueOf(pickedDay);
                    String year = String.valueOf(pickedYear);
                    String month = String.valueOf(pickedMonth);
                    // CalendarView passes the month zero-based. Subtracting 19110000 turns
                    // the Gregorian yyyyMMdd back into an ROC date, the inverse of the conversion
                    // above.
                    int y = Integer.decode(FN.setDateFormat2(pickedYear, pickedMonth,pickedDay));
                    int b = y - 19110000;
                    // _c_ord_dat follows the day picked here; it starts as the day shown above.
                    _c_ord_dat=String.valueOf(b);
                }
            });

            Button btnSELDATE = (Button) view.findViewById(R.id.btnSELDATE);
            btnSELDATE.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Booking always sends status "1" with the latest _c_ord_dat. The dialog
                    // closes at once while the task runs in the background.
                    _ord_status="1";
                    new rev_chroni_Task().execute("REV_CHRONI",FN.CCHAPIKey,FN.qrcode_p1,FN.qrcode_p2,_ord_status,_c_ord_dat,"");
                    dialog.dismiss();
                }
            });

            // This local variable hides the btnEXIT field. It is the dialog's own close button,
            // which only dismisses the dialog without booking.
            Button btnEXIT = (Button) view.findViewById(R.id.btnEXIT);
            btnEXIT.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }


    }

    /**
     * Sets _ord_dat_s to today, then asks for confirmation. Today becomes the minimum date in a
     * later PRV_Dialog even if the user leaves without cancelling.
     */
    private void EXIT_Dialog() {

        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Calendar cal =  Calendar.getInstance();
        int y = Integer.decode(fmt.format(cal.getTime()));
        // Subtracting 19110000 lowers only the year digits by 1911, which turns today's Gregorian
        // yyyyMMdd into the ROC form.
        int b = y - 19110000;
        _ord_dat_s=String.valueOf(b);

        builder = new AlertDialog.Builder(this);
        builder.setTitle("確認取消預約領藥");
        //設定Dialog的內容
        builder.setMessage("您確定要取消預約領藥嗎?");
        //設定Positive按鈕資料
        builder.setPositiveButton("確 定",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Cancelling sends status "2", together with the shown booked date converted by
                // FN.ShortDateFormat2.
                _ord_status="2";
                _c_ord_dat=FN.ShortDateFormat2(tv_opd_dat.getText().toString());
                new rev_chroni_Task().execute("REV_CHRONI",FN.CCHAPIKey,FN.qrcode_p1,FN.qrcode_p2,_ord_status,_c_ord_dat,"");
                dialog.dismiss();
            }
        });


        //設定Negative按鈕資料
        builder.setNegativeButton("離 開",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        builder.create().show();
    }

    /**
     * Returns true when either calendar permission is missing, after requesting both with code
     * 100. Returns false when both are already granted.
     */
    private boolean checkCalendarPermission() {
        int readPermission = ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_CALENDAR);
        int writePermission = ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_CALENDAR);

        if ((readPermission != PackageManager.PERMISSION_GRANTED) ||
                (writePermission != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR,
                    },
                    100);
            return true;
        }

        return false;
    }

    /**
     * Returns the same result as checkCalendarPermission, including the permission request it
     * makes.
     */
    public boolean checkSdkPermission (){
        if (checkCalendarPermission())
            return true;
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow goes back, and the menu item with the app's own home id opens
        // Sys_main. Every item returns true, including ids not listed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(act, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out) ;
                break;
        }
        return true;
    }


    /**
     * Binds the rows in data to list items. getItem returns the position rather than the row map.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private ImageLoadingListener animateFirstListener = new FN.AnimateFirstDisplayListener();


        private MyAdapter(Context context) {
            //根據context上下文加載布局
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此適配器中所代表的數據集中的條目數
            return data.size();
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
            //如果緩存convertView為空，則需要創建View
            FN.ViewHolder holder = null;
            // The row layout is inflated once and its views are cached in a holder tag, so
            // recycled rows skip findViewById.
            if(convertView == null) {
                holder = new FN.ViewHolder();
                //根據自定義的Item佈局加載佈局
                convertView = mInflater.inflate(R.layout.content_drug_receive_lv, null);
                holder.imgbtn =  (ImageButton) convertView.findViewById(R.id.imageView1);
                holder.tv1 = (TextView)convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView)convertView.findViewById(R.id.textView2);
                holder.ly  = (RelativeLayout) convertView.findViewById(R.id.layout1);
                convertView.setTag(holder);
            }
            else {holder = (FN.ViewHolder)convertView.getTag();}

            final String DRAG_NAM = (String)data.get(position).get("DRAG_NAM");
            final String QTY = (String)data.get(position).get("QTY");
            final String UNIT = (String)data.get(position).get("UNIT");
            final String ITEM_COD = (String)data.get(position).get("ITEM_COD");
            holder.tv1.setText(DRAG_NAM);
            holder.tv2.setText(QTY+" / "+UNIT);

            // Online rows load the picture for ITEM_COD with the placeholder options. Offline rows
            // get a fixed icon, so a recycled row never keeps an old picture.
            if (FN.isNetworkConnected(act)) {
                imageLoader.displayImage(FN.Get_PIC(ITEM_COD), holder.imgbtn, options, animateFirstListener); }
            else{  holder.imgbtn.setImageResource(R.drawable.ic_content_paste_black_24dp);
            }


            // The listener is set again on every bind, so the captured ITEM_COD and DRAG_NAM
            // always match the row being shown.
            holder.ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it1 = new Intent(act, Drug_detail.class);
                    it1.putExtra("ITEM_COD",ITEM_COD);
                    it1.putExtra("DRAG_NAM",DRAG_NAM);
                    startActivity(it1);


                }
            });

            // The colour is set on every bind because recycled views keep their previous
            // background. Even rows are white and odd rows are gray.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {convertView.setBackgroundColor(getResources().getColor(R.color.gray_1));}

            return convertView;
        }

    }


}
