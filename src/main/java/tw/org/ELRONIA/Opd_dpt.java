/*
 * Shows outpatient listings for the code and name passed in the intent extras "keyword" and
 * "nam_c". One WS_RG call (GET_PD) fills lv_pd inside the ll3 block, a second (GET_DR3) fills the
 * doctor list lv_dr, and GET_DR_OPD calls fill the schedule list lv_dr2 for the date in ed_opddate
 * and a chosen shift. Each AsyncTask stores its answer in a ws_return field and parses it on the
 * UI thread into one of the static lists data1 to data4. It then attaches a new adapter that reads
 * that list, so the list must be assigned before the adapter is created. The selected date lives
 * in FN.calendar, with FN.mYear, FN.mMonth and FN.mDay kept in step, and the shift lives in
 * FN.shift; the navigation buttons and shift choices update these and then request the schedule
 * again (the previous button only while the date is after today). Rows open Opd_reserve, Pd_dr or
 * Opd_dr_list and pass their fields as extras.
 */
package tw.org.ELRONIA;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.SegmentedGroup;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every inner task and adapter reads and writes the fields of this activity and the FN fields, so
 * they share one set of date, shift and list state.
 */
public class Opd_dpt extends AppCompatActivity {

    private EditText ed_opddate;
    private RadioButton b1, b2, b2_2, b2_3;
    /**
     * Static, unlike its sibling buttons, yet it is reassigned in findViews on each onCreate. The
     * most recent instance therefore owns it.
     */
    private static RadioButton b2_1;
    /**
     * _search_type comes from the "type" extra and must be non-null, because it is dereferenced
     * both in findViews and in MyAdapter_dr.getView.
     */
    private String _dpt_cod, _nam_c, _dpt_nam, _dpt, _search_type;
    /**
     * Holds the raw text of the last successful GET_DR_OPD answer. getOpdAll can then parse it
     * again with another shift without a new request.
     */
    private static String dptdata;
    private LinearLayout ll_dr, ll3, ll_pd;
    private CornerListView lv_dr, lv_pd;
    private ListView lv_dr2;
    /**
     * Static row lists, one per adapter: data1 feeds MyAdapter_pb, data2 feeds MyAdapter_dr, data3
     * feeds MyAdapter_opd and data4 feeds MyAdapter_opd2. Each is replaced wholesale by a fresh
     * parse, never edited in place.
     */
    private static List<Map<String, Object>> data1, data2, data3, data4;
    /**
     * Assigned only in onCreateDialog, the first time showDialog(1) runs.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * ws_return3 is written by both GetDrOpdTask and GetDrOpdAllTask. Each task returns the field,
     * which is reset to null when the call throws, so no earlier answer is returned.
     */
    String ws_return1, ws_return2, ws_return3;
    /**
     * Sg1 switches between the ll_pd and ll_dr panels, and Sg2 holds the three shift buttons b2_1,
     * b2_2 and b2_3.
     */
    private SegmentedGroup Sg1, Sg2;
    private TextView tv_msg;
    private Button today_btn;
    private ImageButton prev_btn, next_btn;
    /**
     * The activity itself as a Context, used by the tasks, adapters and dialogs for inflating
     * views, showing dialogs and building intents.
     */
    Context act = Opd_dpt.this;
    /**
     * Built at field initialisation with act, and used for the centred toasts when a GET_DR_OPD
     * call fails.
     */
    Notifier msg = new Notifier(act);

    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initToolbar and findViews, since both look up views by
        // id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opd_dpt);
        // Called before findViews, which is where the first requests start.
        FN.os_policy();
        initToolbar();
        // Reads the extras, wires every listener and, when a network is present, starts the first
        // requests.
        findViews();

    }
    /**
     * 初始化actionbar
     */
    private void initToolbar() {
        // The Up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // goes back.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is used only after setSupportActionBar has installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }
    private void findViews() {
        // FN.search_text and _dpt_cod both come from "keyword". FN.search_text is the key that
        // every GET_DR_OPD request and the Pd_dr intent use.
        FN.search_text = getIntent().getStringExtra("keyword");
        _dpt_cod = getIntent().getStringExtra("keyword");
        // toString().trim() needs the "nam_c" extra to be present, because a missing extra makes
        // this line throw. The trimmed copy goes to FN.dpt_nam, while _nam_c keeps the raw text.
        FN.dpt_nam = getIntent().getStringExtra("nam_c").toString().trim();
        _nam_c = getIntent().getStringExtra("nam_c");
        _search_type = getIntent().getStringExtra("type");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title joins the zone short name for FN.zone, a space and the raw nam_c, for example
        // "<zone> <name>".
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + " " + _nam_c);


        // Called before any adapter exists, because MyAdapter_dr and MyAdapter_opd2 load doctor
        // photos through FN.imageLoader.
        FN.set_imageLoader(this);
        ll3 = (LinearLayout)findViewById(R.id.layout3);
        ll_dr = (LinearLayout)findViewById(R.id.ll_dr);
        ll_pd = (LinearLayout)findViewById(R.id.ll_pd);
        lv_dr = (CornerListView)findViewById(R.id.list1);
        lv_dr2 = (ListView)findViewById(R.id.list2);
        tv_msg = (TextView)findViewById(R.id. tv_msg);
        lv_pd = (CornerListView)findViewById(R.id.list3);
        ed_opddate = (EditText) findViewById(R.id.ed_opddate);
         Sg1 = (SegmentedGroup)findViewById(R.id.SELETE_KIND);
         Sg2 = (SegmentedGroup)findViewById(R.id.SELETE_KIND2);
         b1 = (RadioButton)findViewById(R.id.g1);
         b2 = (RadioButton)findViewById(R.id.g2);
         b2_1 = (RadioButton)findViewById(R.id.g2_1);
         b2_2 = (RadioButton)findViewById(R.id.g2_2);
         b2_3 = (RadioButton)findViewById(R.id.g2_3);

        // Restarts the selected date at now. Every later date change updates FN.calendar and the
        // three FN date fields together, and then rewrites ed_opddate with FN.setDateFormat.
        FN.calendar = Calendar.getInstance();
        FN.mYear = FN.calendar.get(Calendar.YEAR);
        FN.mMonth = FN.calendar.get(Calendar.MONTH);
        FN.mDay = FN.calendar.get(Calendar.DAY_OF_MONTH);
        // This dialog is created with no date listener. The dialog that the user actually picks
        // from comes from onCreateDialog through showDialog(1).
        final DatePickerDialog mDialog = new DatePickerDialog(act, null, FN.calendar.get(Calendar.YEAR)
                , FN.calendar.get(Calendar.MONTH)
                , FN.calendar.get(Calendar.DAY_OF_MONTH));
        // Requests later take this text with every "/" removed as their date argument, so the
        // format FN.setDateFormat produces is what the service receives.
        ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));

        ed_opddate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Activity.showDialog builds the dialog through onCreateDialog once and shows that
                // same instance on later calls.
                showDialog(1);
                mDialog.updateDate(FN.mYear, FN.mMonth, FN.mDay);
                // Returning false leaves the touch unconsumed, so the EditText still handles it as
                // usual.
                return false;
            }
        });

        // The first shift comes from FN.Get_Time_Shift. It stays until the today button or an Sg2
        // choice changes it.
        FN.shift = FN.Get_Time_Shift().toString();
        // Without a network no task starts at all, and only the error dialog appears.
        if(FN.isNetworkConnected(this)){
            // The arguments are the API key, the keyword and an empty third value. The answer
            // fills ll3 and lv_pd in GetDptPDTask.onPostExecute.
            new GetDptPDTask().execute(FN.CCHAPIKey, _dpt_cod, "");
            // An empty "nam_c" skips the doctor request, so lv_dr stays empty. Any other value
            // loads the doctors for that name.
            if("".equals(getIntent().getStringExtra("nam_c"))){
                _nam_c = "";_dpt="";
            }else{
                _nam_c = getIntent().getStringExtra("nam_c");//詳細單位名稱
                // Stores "keyword" again in both _dpt and FN.search_text, so the GET_DR_OPD key
                // matches the code this screen was opened with.
                FN.search_text = _dpt = getIntent().getStringExtra("keyword");// 科別代號

                new GetDptDrTask().execute(FN.CCHAPIKey, _nam_c);
            }

            // Type "search" hides both Sg1 buttons, which leaves the ll_pd/ll_dr choice at its
            // default. Any other type shows them.
            if(_search_type.toString().equals("search")){
                b1.setVisibility(View.GONE);
                b2.setVisibility(View.GONE);

            }else{
                b1.setVisibility(View.VISIBLE);
                b2.setVisibility(View.VISIBLE);
                b1.setChecked(true);//Default

            }
            // Sg1's listener is installed only after this default check, so checking b1 here
            // starts no request.
            b1.setChecked(true);//Default

        }else{
            FN_MsgDialog.API_ERROR_Dialog(act);
        }

        // g1 shows the ll_pd panel and hides the doctor panel. g2 does the reverse and loads the
        // schedule for the shown date.
        Sg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.g1:
                        b1.setChecked(true);
                        ll_pd.setVisibility(View.VISIBLE);
                        ll_dr.setVisibility(View.GONE);
                        break;
                    case R.id.g2:
                        b2.setChecked(true);
                        ll_pd.setVisibility(View.GONE);
                        ll_dr.setVisibility(View.VISIBLE);
                        // The fourth argument is the literal "1", while onPostExecute selects rows
                        // and the checked button using FN.shift.
                        new GetDrOpdAllTask().execute(FN.CCHAPIKey
                                ,ed_opddate.getText().toString().replace("/","")
                                ,FN.search_text
                                ,"1");
                        break;
                }
            }
        });

        // The previous button steps back at most to the day after today. The result is requested
        // with an empty shift, and the rows are then selected by FN.shift on return.
        prev_btn = (ImageButton)findViewById(R.id.BTN_PREV);
        prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar today_calendar = Calendar.getInstance();

                boolean  isNowMon, isNowDay;
                // Only the MONTH field is compared, with no YEAR check. A selected date in the
                // same month of a later year therefore counts as the same month here.
                isNowMon = today_calendar.get(Calendar.MONTH) == FN.calendar.get(Calendar.MONTH);
                isNowDay = today_calendar.get(Calendar.DAY_OF_MONTH) < FN.calendar.get(Calendar.DAY_OF_MONTH);
                // Stepping back works only while the selected date is after today. E.g. if today
                // is the 10th, a selected 12th moves to the 11th, and a selected date in a later
                // month moves back a day as well.
                if((isNowMon & isNowDay) | (!isNowMon & FN.calendar.after(today_calendar))){
                    FN.calendar.add(FN.calendar.DATE,-1);
                    FN.mYear = FN.calendar.get(Calendar.YEAR);
                    FN.mMonth = FN.calendar.get(Calendar.MONTH);
                    FN.mDay = FN.calendar.get(Calendar.DAY_OF_MONTH);
                    ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
                    new GetDrOpdAllTask().execute(FN.CCHAPIKey
                            ,ed_opddate.getText().toString().replace("/","")
                            ,FN.search_text
                            ,"");
                }
            }
        });
        // No upper bound applies here. Calendar.add rolls the month and year, so a click on the
        // last day of a month moves to day 1 of the next month.
        next_btn = (ImageButton)findViewById(R.id.BTN_NEXT);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date advances first, and the request then uses the new text of ed_opddate,
                // so the order of these lines matters.
                FN.calendar.add(FN.calendar.DATE,1);
                FN.mYear = FN.calendar.get(Calendar.YEAR);
                FN.mMonth = FN.calendar.get(Calendar.MONTH);
                FN.mDay = FN.calendar.get(Calendar.DAY_OF_MONTH);
                ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));
                new GetDrOpdAllTask().execute(FN.CCHAPIKey
                        ,ed_opddate.getText().toString().replace("/","")
                        ,FN.search_text
                        ,"");
            }
        });


        // Resets the date to now and picks the shift from the current hour before requesting the
        // schedule.
        today_btn = (Button)findViewById(R.id.BTN_TODAY);
        today_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FN.calendar = Calendar.getInstance();
                FN.mYear = FN.calendar.get(Calendar.YEAR);
                FN.mMonth = FN.calendar.get(Calendar.MONTH);
                FN.mDay = FN.calendar.get(Calendar.DAY_OF_MONTH);
                ed_opddate.setText(FN.setDateFormat(FN.mYear, FN.mMonth, FN.mDay));

                // HOUR_OF_DAY runs from 0 to 23. Hours 0 to 12 give "1", 13 to 17 give "2", and 18
                // to 23 fall into the third branch, so for example 12:40 gives "1" and 13:05 gives
                // "2".
                int hour = FN.calendar.get(Calendar.HOUR_OF_DAY);
                // Clearing first means the following setChecked is a real change even when the
                // same shift button was already checked, so Sg2's listener sees it.
                Sg2.clearCheck();
                if(hour <= 12) {//1:上午;2:下午;3:晚上
                    FN.shift="1";
                    b2_1.setChecked(true);
                }
                else if(hour <= 17){
                    FN.shift="2";
                    b2_2.setChecked(true);
                }
                else if(hour <= 24){
                    FN.shift="3";
                    b2_3.setChecked(true);
                }
                new GetDrOpdAllTask().execute(FN.CCHAPIKey
                        ,ed_opddate.getText().toString().replace("/","")
                        ,FN.search_text
                        ,FN.shift);
            }
        });





        // Each shift button stores its number in FN.shift and requests the schedule for the shown
        // date with it. A cleared group (checkedId -1) matches no case and does nothing.
        Sg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.g2_1:
                        FN.shift ="1";
                        new GetDrOpdAllTask().execute(FN.CCHAPIKey
                                ,ed_opddate.getText().toString().replace("/","")
                                ,FN.search_text
                                ,FN.shift);
                        break;
                    case R.id.g2_2:
                        FN.shift = "2";
                        new GetDrOpdAllTask().execute(FN.CCHAPIKey
                                ,ed_opddate.getText().toString().replace("/","")
                                ,FN.search_text
                                ,FN.shift);
                        break;
                    case R.id.g2_3:
                        FN.shift = "3";
                        new GetDrOpdAllTask().execute(FN.CCHAPIKey
                                ,ed_opddate.getText().toString().replace("/","")
                                ,FN.search_text
                                ,FN.shift);
                        break;

                }
            }
        });
    }
    /**
     * Empty or unknown values check no button. The caller passes FN.shift, which must be non-null
     * because equals is called on it.
     */
    private void Sg2_setChecked(String shift){
        if(!shift.equals("")){
            if(shift.equals("1")){
                b2_1.setChecked(true);
            }else if(shift.equals("2")){
                b2_2.setChecked(true);
            }else if(shift.equals("3")){
                b2_3.setChecked(true);
            }
        }

    }

    /**
     * Parses the cached dptdata again for the given shift and rebuilds the schedule list. No
     * request is made, so it shows whatever the last GetDrOpdAllTask stored.
     */
    private void  getOpdAll(String shift){
        // Detaching the old adapter first means the GONE branch leaves no stale adapter attached
        // to lv_dr2.
        lv_dr2.setAdapter(null);
        data4 = getOpdAllData(dptdata, "shift", shift);
        MyAdapter_opd2 mAdapter2 = new MyAdapter_opd2(act); //帶參數給adapter
        // The count is compared as text, which is the same as a count of zero.
        if(String.valueOf(mAdapter2.getCount()).equals("0")){
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(R.string.opd_dpt_text2);
            lv_dr2.setVisibility(View.GONE);
        }else{
            tv_msg.setVisibility(View.GONE);
            lv_dr2.setVisibility(View.VISIBLE);
            lv_dr2.setAdapter(mAdapter2);
            mAdapter2.notifyDataSetChanged();
            FN.setListViewHeightBasedOnChildren(lv_dr2);
        }
    }
    /**
     * Turns a JSON array text into one map per element with five string keys, and only nam_c is
     * trimmed. A JSONException stops the loop and keeps the rows already added, so a missing
     * "dr_no" at index 2 returns indexes 0 and 1 only.
     */
    private List<Map<String, Object>> getDptDrData(String result, String keyword){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            // Text that is not a JSON array, such as the service's "null", throws here and yields
            // an empty list. Both callers check for "null" before parsing anyway.
            JSONArray array = new JSONArray(result);
            for(int i = 0;i < array.length(); i++){
                JSONObject jsonObject =  array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("nam_c", jsonObject.get("nam_c").toString().trim());
                map.put("depart", jsonObject.get("depart").toString());
                map.put("d_name", jsonObject.get("d_name").toString());
                map.put("d_name_e", jsonObject.get("d_name_e").toString());
                map.put("dr_no", jsonObject.get("dr_no").toString());
                list.add(map);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Builds the rows for MyAdapter_pb with seven keys. get().toString() turns a JSON null into
     * the text "null" rather than a Java null, so later string comparisons never see null from
     * here.
     */
    private List<Map<String, Object>> getPbData(String result){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray array = new JSONArray(result);

            for(int i = 0;i < array.length(); i++){
                JSONObject jsonObject =  array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // name, STATE, opd_dat and dr_no are trimmed. The other values are kept exactly as
                // sent.
                map.put("name", jsonObject.get("name").toString().trim());
                map.put("STATE", jsonObject.get("STATE").toString().trim());
                map.put("opd_dat", jsonObject.get("opd_dat").toString().trim());
                map.put("mday", jsonObject.get("mday").toString());
                map.put("shift", jsonObject.get("shift").toString());
                map.put("dr_no", jsonObject.get("dr_no").toString().trim());
                map.put("d_name", jsonObject.get("d_name").toString());
                list.add(map);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Builds the ten-key rows that MyAdapter_opd reads, without passing the array through
     * FN.SelectedJsonArray first. Any missing key ends the loop, keeping earlier rows.
     */
    private List<Map<String, Object>> getOpdData(String result, String keyword, String _shift){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray array = new JSONArray(result);
            for(int i = 0;i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("opd_dat", jsonObject.get("opd_dat").toString().trim());
                map.put("mday", jsonObject.get("mday").toString());
                map.put("shift", jsonObject.get("shift").toString());
                map.put("dr_no", jsonObject.get("dr_no").toString().trim());
                map.put("d_name", jsonObject.get("d_name").toString());

                // A JSON null remark becomes the text "null" here. MyAdapter_opd2 hides the remark
                // view when it sees that text.
                map.put("remark", jsonObject.get("remark").toString());
                map.put("stop_sw", jsonObject.get("stop_sw").toString());

                map.put("over_mark", jsonObject.get("over_mark").toString());
                map.put("rg_typ", jsonObject.get("rg_typ").toString());
                map.put("loc_desc", jsonObject.get("loc_desc").toString().trim());
                map.put("loc", jsonObject.get("loc").toString());

                list.add(map);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Produces the same ten keys as getOpdData, but the array first goes through
     * FN.SelectedJsonArray with the given key and shift value. Callers pass "shift" together with
     * the chosen shift.
     */
    private List<Map<String, Object>> getOpdAllData(String result, String keyword, String _shift){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONArray array = new JSONArray(result);
            // Any JSONException thrown by this call or by the parsing below returns the rows
            // collected so far, which is none if it fails here.
            array = FN.SelectedJsonArray(array, keyword, _shift);
            for(int i = 0;i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("opd_dat", jsonObject.get("opd_dat").toString().trim());
                map.put("mday", jsonObject.get("mday").toString());
                map.put("shift", jsonObject.get("shift").toString());
                map.put("dr_no", jsonObject.get("dr_no").toString().trim());
                map.put("d_name", jsonObject.get("d_name").toString());

                map.put("remark", jsonObject.get("remark").toString());
                map.put("stop_sw", jsonObject.get("stop_sw").toString());

                map.put("over_mark", jsonObject.get("over_mark").toString());
                map.put("rg_typ", jsonObject.get("rg_typ").toString());
                map.put("loc_desc", jsonObject.get("loc_desc").toString().trim());
                map.put("loc", jsonObject.get("loc").toString());

                list.add(map);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    //建立日期選擇對話框
    @Override
    protected Dialog onCreateDialog(int id) {
        // Picking a date only updates the FN fields, FN.calendar and the text. No request starts
        // until a shift or a navigation button is used.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            // onCreateDialog ignores its id and always returns this picker. showDialog(1) in
            // findViews is its only trigger.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the values go straight
                // into the FN fields and FN.calendar without any shift.
                FN.mYear = year;
                FN.mMonth = monthOfYear;
                FN.mDay = dayOfMonth;
                FN.calendar.set(year, monthOfYear, dayOfMonth);
                ed_opddate.setText(FN.setDateFormat(year, monthOfYear, dayOfMonth));
            }
        }, FN.mYear, FN.mMonth, FN.mDay);
        datePickerDialog.setCancelable(false); //點選範圍外不會取消
        // Because the activity reuses this instance, the start date given above applies only to
        // the first time the picker opens.
        return datePickerDialog;
    }


    /**
     * Loads the listing for lv_pd. doInBackground runs off the UI thread and onPostExecute runs on
     * it, so only the latter touches views.
     */
    class GetDptPDTask extends AsyncTask<String , Integer, String> {
        int nowCount;
        @Override
        protected String doInBackground(String... params) {
            try {
                // The arguments are API key, keyword and "". Any exception, including network
                // failure, becomes a null result, which onPostExecute treats like "nok".
                ws_return1 = WS_RG.ws_get_dptpd(FN.zone, "GET_PD", params[0],params[1],params[2]);
            }catch (Exception e){
                ws_return1 = null;
                e.printStackTrace();
            }
            return ws_return1;
        }
        /*
        * 會在 doInBackground方法之前執行，這邊可以用來設定 UI
        * */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        /*
        * onProgressUpdate
        * 多執行緒更新使用者介面使用
        * */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        // 背景處理完成後執行，這裡Result是doInBackground的回傳結果
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The service text "null" marks no data, and the whole ll3 block is hidden then. A failed
            // call (null, or the helper's "nok") shows the network dialog.
            if(result == null || result.equals("nok")){
                FN_MsgDialog.API_ERROR_Dialog(act);
            }else if(result.equals("null")){
                ll3.setVisibility(View.GONE);
            }else{
                ll3.setVisibility(View.VISIBLE);
                // data1 must be set before the adapter is built, because getCount reads data1
                // directly.
                data1 = getPbData(result);
                MyAdapter_pb mAdapter1 = new MyAdapter_pb(act); //帶參數給adapter
                lv_pd.setAdapter(mAdapter1);
                FN.setListViewHeightBasedOnChildren(lv_pd);
                mAdapter1.notifyDataSetChanged();
            }
        }
    }
    /**
     * Rows for lv_pd, read from data1. getItem and getItemId both return the position, not the row
     * map.
     */
    public class MyAdapter_pb extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter_pb(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data1.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The holder field is reassigned on each getView call. The click listeners capture the
         * final locals instead, so each row keeps its own values.
         */
        FN.ViewHolder holder;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            if (convertView == null) {
                holder = new FN.ViewHolder();

                // New rows are inflated only when no recycled view is given. A recycled view
                // brings its holder back through the tag set below.
                convertView = mInflater.inflate(R.layout.opd_dpt_lv2, null);
                holder.ll = (LinearLayout)convertView.findViewById(R.id.thumbnail);
                holder.ly = (RelativeLayout)convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView)convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView)convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView)convertView.findViewById(R.id.textView3);
                holder.tv4 = (TextView)convertView.findViewById(R.id.textView4);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (FN.ViewHolder) convertView.getTag();
            }
            final String _name = (String)data1.get(position).get("name");
            final String _d_name = (String)data1.get(position).get("d_name");
            final String _state = (String)data1.get(position).get("STATE");
            final String _mday =  (String)data1.get(position).get("mday");
            final String _dr_no = (String)data1.get(position).get("dr_no");
            final String _opd_dat  = (String)data1.get(position).get("opd_dat");
            final String _shift = (String)data1.get(position).get("shift");

            // tv1 shows the name followed by " 診", tv2 the doctor name and tv3 the STATE text.
            holder.tv1.setText(_name + " 診");
            holder.tv2.setText(_d_name);
            holder.tv3.setText(_state);

            // The shift text must parse as an integer, or Integer.valueOf throws while the row is
            // drawn.
            int  intShift = Integer.valueOf(_shift);
            int  iNow = FN.Get_Time_Shift();
            // Every row of this list gets the same red background, whatever its values.
            holder.ll.setBackgroundResource(R.drawable.rounded_button_red);

            // tv4 opens Opd_reserve with page "dpt". loc_desc is the name joined directly to "診",
            // with no space, unlike the row text.
            holder.tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(act, Opd_reserve.class);
                    intent.putExtra("shift", _shift);
                    intent.putExtra("opd_dat", _opd_dat);
                    intent.putExtra("dr_no", _dr_no);
                    intent.putExtra("d_name", _d_name);
                    // This _nam_c is the activity's field, so every row passes the name this
                    // screen was opened with.
                    intent.putExtra("nam_c", _nam_c);
                    intent.putExtra("mday", _mday);
                    intent.putExtra("page", "dpt");
                    intent.putExtra("loc_desc", _name + "診");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            // Tapping the thumbnail opens Pd_dr instead. STATE goes as "pd_num", and
            // FN.search_text goes as "dpt_no".
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(act, Pd_dr.class);
                    intent.putExtra("shift", _shift);
                    intent.putExtra("opd_dat", _opd_dat);
                    intent.putExtra("d_name", _d_name);
                    intent.putExtra("dr_no", _dr_no);
                    intent.putExtra("name", _name);
                    intent.putExtra("nam_c", _nam_c);
                    intent.putExtra("pd_num", _state);
                    intent.putExtra("dpt_no", FN.search_text);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            return convertView;
        }
    }

    /**
     * Loads the doctor list for the name passed in, showing a progress dialog from start to
     * finish.
     */
    class GetDptDrTask extends AsyncTask<String , Integer, String> {
        int nowCount;
        @Override
        protected String doInBackground(String... params) {
            try {
                // The arguments are API key and name. Any exception becomes a null result.
                ws_return2 = WS_RG.ws_get_dptdr(FN.zone, "GET_DR3",params[0],params[1]);
            }catch (Exception e){
                ws_return2 = null;
                e.printStackTrace();
            }
            return ws_return2;
        }
        /*
        * 會在 doInBackground方法之前執行，這邊可以用來設定 UI
        * */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The dialog is shown here on the UI thread before the background call starts.
            // onPostExecute closes it.
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }
        /*
        * onProgressUpdate
        * 多執行緒更新使用者介面使用
        * */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }

        // 背景處理完成後執行，這裡Result是doInBackground的回傳結果
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog closes before the result is checked, so it also goes away on a
            // "null" answer or a failed call, which shows the network dialog.
            FN.pb.dismiss();
            // A "null" answer falls through both branches, so lv_dr keeps whatever adapter it had,
            // which is none on first load.
            if(result == null || result.equals("nok")){
                FN_MsgDialog.API_ERROR_Dialog(act);
            }else if(!result.equals("null")){
             // data2 is assigned before MyAdapter_dr is built, since getCount reads it.
             data2 = getDptDrData(result, "d_name");
             MyAdapter_dr mAdapter = new MyAdapter_dr(act); //帶參數給adapter
             lv_dr.setAdapter(mAdapter);
             FN.setListViewHeightBasedOnChildren(lv_dr);
             mAdapter.notifyDataSetChanged();
             }
        }
    }
    /**
     * Rows for lv_dr, one per doctor in data2, each opening Opd_dr_list.
     */
    public class MyAdapter_dr extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter_dr(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data2.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        FN.ViewHolder holder;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            final FN.AnimateFirstDisplayListener animateFirstListener = new FN.AnimateFirstDisplayListener();
            if (convertView == null) {
                holder = new FN.ViewHolder();
                // This layout is used only for its layout1, textView1 and dr_photo views.
                convertView = mInflater.inflate(R.layout.opd_dpt_lv1, null);
                holder.ly = (RelativeLayout)convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView)convertView.findViewById(R.id.textView1);
                holder.imgv2 = (ImageView)convertView.findViewById(R.id.dr_photo);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (FN.ViewHolder) convertView.getTag();
            }
            final String _depart = (String)data2.get(position).get("depart");
            final String _dr_no = (String)data2.get(position).get("dr_no");

            // These locals shadow the activity's _nam_c and _d_name, so the intent carries this
            // row's values.
            final String _nam_c = (String)data2.get(position).get("nam_c");
            final String _d_name = (String)data2.get(position).get("d_name");

            // A photo loads only for type "search" with a network and FN.isopen_drpic equal to
            // "Y". Every other case sets the placeholder, which also clears a photo left on a
            // recycled row.
            if (_search_type.toString().equals("search")) {

                if(FN.isNetworkConnected(act)){
                    if(FN.isopen_drpic.equals("Y")){
                        FN.imageLoader.displayImage(FN.Get_DR_PIC(FN.zone, FN.CCHAPIKey, _dr_no), holder.imgv2, FN.options, animateFirstListener);
                    }else{
                        holder.imgv2.setImageResource(R.drawable.ic_no_avatar_72);
                    }
                }else{
                    holder.imgv2.setImageResource(R.drawable.ic_no_avatar_72);
                }

            }else{

                holder.imgv2.setImageResource(R.drawable.ic_no_avatar_72);
            }


            // Joining with "" turns the map value into text, so a Java null would print as "null".
            holder.tv1.setText("" + data2.get(position).get("d_name"));

            // The name and the whole row open the same Opd_dr_list screen with the same four
            // extras.
            holder.tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(act, Opd_dr_list.class);
                    intent.putExtra("dr_no", _dr_no);
                    intent.putExtra("depart", _depart);
                    intent.putExtra("nam_c", _nam_c);
                    intent.putExtra("d_name", _d_name);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            holder.ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(act, Opd_dr_list.class);
                    intent.putExtra("dr_no", _dr_no);
                    intent.putExtra("depart", _depart);
                    intent.putExtra("nam_c", _nam_c);
                    intent.putExtra("d_name", _d_name);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            return convertView;
        }

    }

    /**
     * Makes the same GET_DR_OPD call as GetDrOpdAllTask, but shows a progress dialog and fills
     * data3 through getOpdData without the shift selection.
     */
    class GetDrOpdTask extends AsyncTask<String , Integer, String> {
        int nowCount;

        // 背景會有一個帶入的 String 參數
        @Override
        protected String doInBackground(String... params) {
            try {
                // Arguments are API key, date digits, search key and shift, in that order. This
                // task shares ws_return3 with GetDrOpdAllTask.
                ws_return3 = WS_RG.ws_get_dropd(FN.zone, "GET_DR_OPD",params[0],params[1],params[2],params[3]);

            }catch (Exception e){
                ws_return3 = null;
                e.printStackTrace();
            }

            return ws_return3;
        }
        /*
        * 會在 doInBackground方法之前執行，這邊可以用來設定 UI
        * */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }
        /*
        * onProgressUpdate
        * 多執行緒更新使用者介面使用
        * */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FN.pb.setProgress(values[0]);
        }

        // 背景處理完成後執行，這裡Result是doInBackground的回傳結果
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog closes before any branch runs, so it goes away whatever the result.
            FN.pb.dismiss();
            // A "null" answer shows the message and hides the list; the earlier adapter stays
            // attached. A failed call hides the list too and says so.
            if(result == null || result.equals("nok")){
                lv_dr2.setVisibility(View.GONE);
                msg.ToastCenter("網路中斷，請再試一次");
            }else if(result.equals("null")){
                tv_msg.setVisibility(View.VISIBLE);
                lv_dr2.setVisibility(View.GONE);
            }else{
                tv_msg.setVisibility(View.GONE);
                lv_dr2.setAdapter(null);
                // data3 is set after the old adapter is detached and before the new one is built,
                // because the new adapter's getCount reads data3.
                data3 = getOpdData(result, "shift", FN.shift);
                MyAdapter_opd mAdapter2 = new MyAdapter_opd(act); //帶參數給adapter
                lv_dr2.setAdapter(mAdapter2);
                mAdapter2.notifyDataSetChanged();

                FN.setListViewHeightBasedOnChildren(lv_dr2);
            }
        }
    }
    /**
     * Rows for lv_dr2 from data3. Only the doctor name in tv1 is filled, and the other holder
     * views are left as inflated or recycled.
     */
    public class MyAdapter_opd extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter_opd(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data3.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        FN.ViewHolder holder;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            if (convertView == null) {
                holder = new FN.ViewHolder();

                convertView = mInflater.inflate(R.layout.opd_dpt_lv2, null);
                holder.ll = (LinearLayout)convertView.findViewById(R.id.thumbnail);
                holder.ly = (RelativeLayout)convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView)convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView)convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView)convertView.findViewById(R.id.textView3);
                holder.tv4 = (TextView)convertView.findViewById(R.id.textView4);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (FN.ViewHolder) convertView.getTag();
            }
            holder.tv1.setText((String)data3.get(position).get("d_name"));

            return convertView;
        }
    }

    /**
     * Loads the schedule for a date and shift without a progress dialog. Every date and shift
     * control in findViews starts it.
     */
    class GetDrOpdAllTask extends AsyncTask<String , Integer, String> {
        int nowCount;

        // 背景會有一個帶入的 String 參數
        @Override
        protected String doInBackground(String... params) {
            try {
                // Arguments are API key, date digits, search key and shift. Any exception gives a
                // null result.
                ws_return3 = WS_RG.ws_get_dropd(FN.zone, "GET_DR_OPD",params[0],params[1],params[2],params[3]);
            }catch (Exception e){
                ws_return3 = null;
                e.printStackTrace();
            }
            return ws_return3;
        }
        /*
        * 會在 doInBackground方法之前執行，這邊可以用來設定 UI
        * */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        /*
        * onProgressUpdate
        * 多執行緒更新使用者介面使用
        * */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        // 背景處理完成後執行，這裡Result是doInBackground的回傳結果
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result == null || result.equals("nok")){
                // A failed call is no answer for the date shown: the old rows are hidden.
                tv_msg.setVisibility(View.GONE);
                lv_dr2.setVisibility(View.GONE);
                msg.ToastCenter("網路中斷，請再試一次");
            }else{
                // Any non-failure answer is cached, including the text "null", so getOpdAll later
                // parses that into an empty list.
                dptdata = result;
                // Checks the Sg2 button that matches FN.shift, so the highlighted shift agrees
                // with the rows selected below.
                Sg2_setChecked(FN.shift);
                // The rows are selected by FN.shift, not by the shift argument sent with the
                // request.
                data4 = getOpdAllData(dptdata, "shift", FN.shift);
                MyAdapter_opd2 mAdapter2 = new MyAdapter_opd2(act); //帶參數給adapter
                // An empty list after filtering shows the message instead of the list; a "null"
                // answer parses to no rows and shows it too.
                if(String.valueOf(mAdapter2.getCount()).equals("0")){
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText(R.string.opd_dpt_text2);
                    lv_dr2.setVisibility(View.GONE);
                }else{
                    tv_msg.setVisibility(View.GONE);
                    lv_dr2.setVisibility(View.VISIBLE);
                    lv_dr2.setAdapter(mAdapter2);
                    mAdapter2.notifyDataSetChanged();
                    FN.setListViewHeightBasedOnChildren(lv_dr2);
                };
            }
        }
    }
    /**
     * Rows for lv_dr2 from data4. Each row shows weekday, shift, doctor, photo, remark and a state
     * label, and opens a booking screen only when the state allows it.
     */
    public class MyAdapter_opd2 extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter_opd2(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data4.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        FN.ViewHolder holder;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            final FN.AnimateFirstDisplayListener animateFirstListener = new FN.AnimateFirstDisplayListener();
            if (convertView == null) {
                holder = new FN.ViewHolder();

                convertView = mInflater.inflate(R.layout.opd_dpt_lv3, null);
                holder.ll = (LinearLayout)convertView.findViewById(R.id.thumbnail);
                holder.ly = (RelativeLayout)convertView.findViewById(R.id.layout1);
                holder.tv1 = (TextView)convertView.findViewById(R.id.textView1);
                holder.tv2 = (TextView)convertView.findViewById(R.id.textView2);
                holder.tv3 = (TextView)convertView.findViewById(R.id.textView3);
                holder.tv4 = (TextView)convertView.findViewById(R.id.textView4);
                holder.imgv = (ImageView)convertView.findViewById(R.id.img_arrow);
                holder.imgv2 = (ImageView)convertView.findViewById(R.id.dr_photo);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (FN.ViewHolder) convertView.getTag();
            }
            final String _opd_dat = (String)data4.get(position).get("opd_dat");
            // opd_dat needs at least seven characters. Characters at indexes 3–4 and 5–6 are
            // joined with "/", so "0123456" gives "34/56".
            String  _opd_dat_MD = _opd_dat.substring(3, 5) + "/" +  _opd_dat.substring(5, 7);
            final String _mday = (String)data4.get(position).get("mday");
            final String _shift = (String)data4.get(position).get("shift");
            final String _d_name = (String)data4.get(position).get("d_name");
            String _remark = (String)data4.get(position).get("remark");
            final String _stop_sw = (String)data4.get(position).get("stop_sw");
            final String _over_mark = (String)data4.get(position).get("over_mark");
            final String _rg_typ = (String)data4.get(position).get("rg_typ");
            final String _dr_no = (String)data4.get(position).get("dr_no");
            final String _loc_desc = (String)data4.get(position).get("loc_desc");
            final String _loc = (String)data4.get(position).get("loc");

            // tv1 shows "W", the mday text, a space and the FN.Get_Shift label in grey. parseInt
            // needs the shift text to be a number, or getView throws.
            holder.tv1.setText(Html.fromHtml("<font color=\"#666666\">W" + _mday + " " + FN.Get_Shift(Integer.parseInt(_shift)) + "</font>"));
            holder.tv3.setText(_d_name);

            // The photo depends on network and FN.isopen_drpic alone here, with no check of
            // _search_type, unlike MyAdapter_dr.
            if(FN.isNetworkConnected(act)){
                if(FN.isopen_drpic.equals("Y")){
                    FN.imageLoader.displayImage(FN.Get_DR_PIC(FN.zone, FN.CCHAPIKey, _dr_no), holder.imgv2, FN.options, animateFirstListener);
                }else{
                    holder.imgv2.setImageResource(R.drawable.ic_no_avatar_72);
                }
            }else{
                holder.imgv2.setImageResource(R.drawable.ic_no_avatar_72);
            }
            // Only the exact text "null" hides the remark, and any other text, even empty, is
            // shown.
            if(_remark.equals("null")) {
                holder.tv2.setVisibility(View.GONE);
            }else{
                holder.tv2.setVisibility(View.VISIBLE);
                holder.tv2.setText(_remark);
            }
            // The states are checked in this order: over_mark "Y", then stop_sw "Y", "R" and "A",
            // then rg_typ "2", else bookable. A row with over_mark "Y" and stop_sw "R" therefore
            // shows 額 滿.
            if(_over_mark.equals("Y")) {
                // A full row gets a red thumbnail and a green_3 row background, and hides the
                // arrow.
                holder.ll.setBackgroundResource(R.color.red);
                holder.ly.setBackgroundResource(R.color.green_3);
                holder.imgv.setVisibility(View.INVISIBLE);
                holder.tv4.setText("額 滿");
                // Empty listeners replace any left on a recycled row, as in the stopped rows below.
                holder.ly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }else{
                // Every non-full row first resets to white with an empty label and a visible
                // arrow. Each sub-state below then sets its own colour, label and arrow.
                holder.ly.setBackgroundResource(R.color.white);
                holder.tv4.setText("");
                holder.imgv.setVisibility(View.VISIBLE);
                // Filled and used only in the final bookable branch. It is final so both click
                // listeners there can start it.
                final Intent it = new Intent();

                // The stopped, "R" and "A" states differ only in their label. All three use
                // orange, hide the arrow and make both the row and tv1 do nothing.
                if(_stop_sw.equals("Y")) {
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("停 診");
                    holder.imgv.setVisibility(View.INVISIBLE);

                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                }
                else if(_stop_sw.equals("R")) {
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("請 假");
                    holder.imgv.setVisibility(View.INVISIBLE);

                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                else if(_stop_sw.equals("A")) {
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("代診");
                    holder.imgv.setVisibility(View.INVISIBLE);

                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                else if(_rg_typ.equals("2")) {
                    // For rg_typ "2" the row does nothing, but tv1 still opens Opd_reserve with
                    // the same extras as a bookable row.
                    holder.ll.setBackgroundResource(R.color.orange);
                    holder.tv4.setText("約診");
                    holder.imgv.setVisibility(View.INVISIBLE);

                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(act, Opd_reserve.class);
                            intent.putExtra("shift", _shift);
                            intent.putExtra("opd_dat",_opd_dat);
                            intent.putExtra("dr_no",_dr_no);
                            intent.putExtra("d_name",_d_name);
                            intent.putExtra("mday",_mday);
                            // _nam_c here is the activity field, since this adapter has no local
                            // of that name.
                            intent.putExtra("nam_c",_nam_c);
                            intent.putExtra("page","dpt");
                            intent.putExtra("loc_desc",_loc_desc);
                            intent.putExtra("loc",_loc);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                }
                else {
                    // Bookable rows carry shift, date, doctor, weekday, name, page "dpt", location
                    // text and location code to Opd_reserve.
                    it.setClass(act, Opd_reserve.class);
                    it.putExtra("shift",_shift);
                    it.putExtra("opd_dat",_opd_dat);
                    it.putExtra("dr_no",_dr_no);
                    it.putExtra("d_name",_d_name);
                    it.putExtra("mday",_mday);
                    it.putExtra("nam_c",_nam_c);
                    it.putExtra("page", "dpt");
                    it.putExtra("loc_desc", _loc_desc);
                    it.putExtra("loc",_loc);
                    // Clears the colour a recycled row may keep from a stopped or full state.
                    holder.ll.setBackgroundResource(R.color.transparent_color);
                    holder.tv4.setText("");
                    holder.tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both tv1 and the row start the same prepared intent.
                            startActivity(it);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                    holder.ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(it);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                }

            }
            // The view is returned with every listener set in this call, so a recycled row never
            // keeps a listener from its earlier state.
            return convertView;
        }
    }
    /**
     * Inflates the sys_main menu, whose home item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }
    /**
     * Returns true for every item, so the superclass never handles a selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The toolbar's Up arrow acts as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            // The sys_main menu item R.id.home is a different id from android.R.id.home, and it
            // opens Sys_main with a fade.
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(Opd_dpt.this, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }

        return true;
    }
}
