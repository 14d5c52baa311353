/*
 * Lets a user enter an ID and a date-of-birth text, checks both, and runs GetRgListTask in the
 * background to fetch a JSON array of records for that ID. onPostExecute parses the reply with
 * getData into the shared FN.data list and attaches a new MyAdapter, which renders every row
 * straight from FN.data. FN.data must therefore be assigned before the adapter is attached. Each
 * row offers two actions: a confirm box that passes date, shift and titles to
 * FN.set_gmailcalendar, and a tap that hands a CANSTRING built from the row to
 * FN_MsgDialog.Can_Reg_Dialog. The ID, birthday and checkbox state are kept across launches under
 * the preference keys _PAGE_IDNO, _ADMIN_BIRTHDAY and cbrp3.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.FN_WHEEL;
import mytools.basic.Notifier;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the form, the result list and the background task; the view fields are filled
 * in findViews and later read by the adapter and the task callbacks.
 */
@SuppressWarnings("deprecation")
public class Opd_rg_can extends AppCompatActivity
{
    Toolbar toolbar;
    private TextView tv_msg;
    private EditText ed_uid;
    private EditText ed_bday;
    private CheckBox cbrp;
    private ListView lv;
    /**
     * Written by doInBackground and returned from it; it is null when the web call threw.
     */
    private String ws_return;
    private String ws_can_return;
    private List<Map<String, Object>> data;
    private Button submit_btn, can_btn;
    private AlertDialog.Builder builder2 ;
    Context act = this;
    /**
     * Built from act during field initialization; every toast and message box in this class goes
     * through it.
     */
    Notifier msg = new Notifier( act );

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The layout must be set before initToolbar and findViews, because both look views up by
        // ID.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_opd_rg_can );
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar()
    {
        toolbar = ( Toolbar ) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        // The title is the zone short name followed by the page title string; setSupportActionBar
        // is called again after the title is set.
        toolbar.setTitle( FN.Get_Zone_shortNam( FN.zone ) + getString( R.string.opd_rg_can ) );
        setSupportActionBar( toolbar );
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which calls
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setElevation( 0 );
    }

    private void findViews()
    {
        ed_uid = ( EditText ) findViewById( R.id.ed_uid );

        ed_bday = ( EditText ) findViewById( R.id.ed_bday );
        //傳回日期查詢
        ed_bday.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                if ( hasFocus )
                {
                    // Runs only when the field gains focus, so tapping the field again while it
                    // still has focus does not open the wheel a second time.
                    FN_WHEEL.wheel_DLG( Opd_rg_can.this, "", ed_bday );
                }
            }
        } );

        cbrp = ( CheckBox ) findViewById( R.id.checkBox1 );
        cbrp.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                FN.sp.edit().putBoolean( "cbrp3", isChecked ).commit();
            }
        } );

        //傳回記憶資料
        FN._page_idno = FN.Set_SharePref( this, "read", "_PAGE_IDNO", "" );   //頁面紀錄ID
        FN._adm_remark = FN.Set_SharePref( this, "read", "_ADMIN_REMARK", "" );   //管理者註記
        FN._adm_birthday = FN.Set_SharePref( this, "read", "_ADMIN_BIRTHDAY", "" ); //生日紀錄

        //填入使用者記憶資料
        cbrp.setChecked( FN.sp.getBoolean( "cbrp3", false ) );

        if( FN._page_idno.toString() == "" && FN._adm_remark.equals( "Y" ) == false )
        {
            ed_uid.setText( "" );
        }
        else
        {
            ed_uid.setText( FN._page_idno );
        }

        if( FN._adm_birthday.toString() != "" )
        {
            ed_bday.setText( FN._adm_birthday );
        }
        else
        {
            ed_bday.setText( "" );
        }

        lv = ( ListView ) findViewById( R.id.listView1 );
        tv_msg = ( TextView ) findViewById( R.id.tv_msg );

        submit_btn = ( Button ) findViewById( R.id.submit_btn );
        submit_btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // When FN.isNetworkConnected(act) is false the tap has no visible effect.
                if( FN.isNetworkConnected( act ) )
                {
                    // This activity's own buttons only ever pass "S"; the other branch of
                    // Get_Rg_idno runs only for callers passing a different mode.
                    Get_Rg_idno( "S" );
                }
            }
        } );

        can_btn = ( Button ) findViewById( R.id.can_btn );
        can_btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Clears both fields, shows the hint and detaches the adapter; FN.data and the
                // stored preferences are left unchanged.
                ed_uid.setText( "" );
                ed_bday.setText( "" );
                tv_msg.setVisibility( View.VISIBLE );
                lv.setAdapter( null );      //清空資料
            }
        } );
    } //findViews

    /**
     * Both modes run the same checks: an empty ID gives a toast, while a failed ID check or an
     * empty birthday gives a toast and returns. Both then save the birthday and start
     * GetRgListTask with the upper-cased ID, a date argument and a mode flag. Mode "S" sends the
     * birthday without its first three characters and the flag "S"; any other mode sends the full
     * text and "F".
     */
    public void Get_Rg_idno( String mode )
    {
        if( mode.equals( "S" ) )      //確定查詢
        {
            if( ed_uid.getText().toString().equals( "" ) )
            {
                // There is no return here, so an empty ID still falls through to the keyboard
                // hiding and list showing at the end of the method.
                msg.ToastCenter( getString( R.string.mbr_login_text1 ) );
            }
            else
            {
                if( !FN.htz_obj.CheckIdno( ed_uid.getText().toString() ) )   //判斷身分證號對否
                {
                    msg.ToastCenter( "身分證字號錯誤,請檢查!" );
                    return;
                }

                if( ed_bday.getText().toString().equals( "" ) )
                {
                    msg.ToastCenter( getString( R.string.mbr_login_text3 ) );
                    return;
                }
                else
                {
                    FN._adm_birthday = FN.Set_SharePref( this, "edit", "_ADMIN_BIRTHDAY", ed_bday.getText().toString() );    // 儲存生日記錄
                    // substring(3) drops the first three characters, e.g. a field holding
                    // "ABC1234" sends "1234".
                    new GetRgListTask().execute( ed_uid.getText().toString().toUpperCase(), ed_bday.getText().toString().substring( 3 ), "S" );
                }
            }
        }
        else        //代人查詢
        {
            if( ed_uid.getText().toString().equals( "" ) )
            {
                msg.ToastCenter( getString( R.string.mbr_login_text1 ) );
            }
            else
            {
                if( !FN.htz_obj.CheckIdno( ed_uid.getText().toString() ) )   //判斷身分證號對否
                {
                    msg.ToastCenter( "身分證字號錯誤,請檢查!" );
                    return;
                }

                if( ed_bday.getText().toString().equals( "" ) )
                {
                    msg.ToastCenter( getString( R.string.mbr_login_text3 ) );
                    return;
                }
                else
                {
                    FN._adm_birthday = FN.Set_SharePref( this, "edit", "_ADMIN_BIRTHDAY", ed_bday.getText().toString() );    // 儲存生日記錄
                    new GetRgListTask().execute( ed_uid.getText().toString().toUpperCase(), ed_bday.getText().toString(), "F" );
                }
            }
        }

        // Runs right after the task is started and before it finishes, so the list is shown and
        // the hint hidden at once; onPostExecute shows the hint again when the reply has no data.
        FN.imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );   // 隱藏鍵盤
        FN.imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
        lv.setVisibility( View.VISIBLE );
        tv_msg.setVisibility( View.GONE );      //關閉提示訊息
    }

    /**
     * 取得JSON資料
     **/
    private List<Map<String, Object>> getData( String result )
    {
        // Parses a JSON array of objects and copies eight fields into one map per row as strings,
        // trimming only OPD_DAT and NAM_C. An empty array gives an empty list. A missing key
        // throws JSONException, which is caught, so the rows built before the bad element are
        // returned.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try
        {
            JSONArray jArray = new JSONArray( result );
            for( int i = 0; i < jArray.length(); i++ )
            {
                JSONObject jObject = jArray.getJSONObject( i );
                Map<String, Object> map = new HashMap<>();
                map.put( "OPD_DAT", jObject.get( "OPD_DAT" ).toString().trim() );
                map.put( "SHIFT", jObject.get( "SHIFT" ).toString() );
                map.put( "ABBREVIATION", jObject.get( "ABBREVIATION" ).toString() );
                map.put( "NAM_C", jObject.get( "NAM_C" ).toString().trim() );
                map.put( "EMP_NAM", jObject.get( "EMP_NAM" ).toString() );
                map.put( "SEE_SEQ", jObject.get( "SEE_SEQ" ).toString() );
                map.put( "DR_NO", jObject.get( "DR_NO" ).toString() );
                map.put( "WEEK", jObject.get( "WEEK" ).toString() );
                list.add( map );
            }
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Adds the sys_main menu, which supplies the R.id.home item handled below.
        getMenuInflater().inflate( R.menu.sys_main, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The toolbar up arrow (android.R.id.home) goes back, while the menu's R.id.home starts
        // Sys_main with a fade; every item returns true, so each selection counts as handled.
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                Intent home = new Intent();
                home.setClass( this, Sys_main.class );
                startActivity( home );
                overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
                break;
        }
        return true;
    }

    /**
     * Reads FN.data directly rather than holding its own list, so the rows always reflect whatever
     * FN.data holds when the list redraws.
     */
    public class MyAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = null;

        private MyAdapter( Context context )
        {
            mInflater = LayoutInflater.from( context );
        }

        // 得到item的總數
        @Override
        public int getCount()
        {
            // The row count follows FN.data, which onPostExecute sets just before attaching this
            // adapter.
            return FN.data.size();
        }

        // 得到Item代表的物件
        @Override
        public Object getItem(int arg0) {
            // Returns the position itself; the row map is read from FN.data inside getView.
            return arg0;
        }

        // 得到Item的ID
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        // Item調用顯示
        @Override
        public View getView(int position, View convertview_rh, ViewGroup parent)
        {
            // Row views are inflated once and their child views cached in the tag, so recycled
            // rows skip the findViewById calls.
            FN.ViewHolder holder = null;
            // 裝載item介面
            if (convertview_rh == null)
            {
                holder = new FN.ViewHolder();
                convertview_rh = mInflater.inflate(R.layout.opd_can_lv, null);

                holder.ly = (RelativeLayout) convertview_rh.findViewById(R.id.layout1);
                holder.tv1 = (TextView) convertview_rh.findViewById(R.id.textView1);
                holder.tv2 = (TextView) convertview_rh.findViewById(R.id.textView2);
                holder.tv3 = (TextView) convertview_rh.findViewById(R.id.textView3);
                holder.tv4 = (TextView) convertview_rh.findViewById(R.id.textView4);

                holder.imgbtn = (ImageButton) convertview_rh.findViewById(R.id.imgbtn);

                convertview_rh.setTag(holder);
            }
            else
            {
                holder = (FN.ViewHolder)convertview_rh.getTag();
            }

            final String _opd_dat = FN.data.get(position).get("OPD_DAT").toString();
            Integer _d_y;
            String _d_mmdd, _yyyymmdd, _d_mmdd2;
            // OPD_DAT is split into a three-character year and a four-character month-day. For
            // "1130405": year 113 + 1911 = 2024, _d_mmdd "0405", _yyyymmdd "20240405", _d_mmdd2
            // "04/05".
            _d_y = Integer.parseInt(FN.data.get(position).get("OPD_DAT").toString().substring(0, 3)) + 1911;
            _d_mmdd = FN.data.get(position).get("OPD_DAT").toString().substring(3);
            _d_mmdd2 = FN.data.get(position).get("OPD_DAT").toString().substring(3,5) + "/" + FN.data.get(position).get("OPD_DAT").toString().substring(5,7); //月日
            _yyyymmdd = Integer.toString(_d_y) + _d_mmdd;

            final String _abbreviation = FN.data.get(position).get("ABBREVIATION").toString();
            // SHIFT must parse as an integer; the result of FN.Get_Shift is the label shown in the
            // texts below.
            final String _shift = FN.Get_Shift(Integer.parseInt(FN.data.get(position).get("SHIFT").toString()));       //節次
            final String _nam_c = FN.data.get(position).get("NAM_C").toString().trim();
            final String _emp_nam = FN.data.get(position).get("EMP_NAM").toString();
            final String _see_seq = FN.data.get(position).get("SEE_SEQ").toString();
            final String _dr_no = FN.data.get(position).get("DR_NO").toString();

            // "CAN", eight spaces, the upper-cased ID read from the field when the row is drawn,
            // then _yyyymmdd, the raw SHIFT, DR_NO and SEE_SEQ, joined with no separators. With
            // OPD_DAT "1130405", SHIFT "1", DR_NO "D01" and SEE_SEQ "7" it ends in
            // "202404051D017". Editing the ID field after a search changes the string for rows
            // drawn later.
            final String CANSTRING = "CAN"
                    + "        "
                    + ed_uid.getText().toString().toUpperCase()
                    + _yyyymmdd
                    + FN.data.get(position).get("SHIFT").toString() + _dr_no + _see_seq;

            // Used by the row-tap dialog and shows the full OPD_DAT; _schdl_msg_cont below holds
            // the same text with the MM/DD date and feeds the calendar box.
            final String _msg_cont =  _opd_dat + " (" + _shift + ") \n"
                    +  _nam_c + " - "
                    +  _abbreviation + " " + _emp_nam + " " + _see_seq + " 號\n";

            final String _cal_title = "預約掛號 - " +  _opd_dat + _shift + _nam_c;

            final String _schdl_msg_cont =  _d_mmdd2 + " (" + _shift + ") \n"
                    +  _nam_c + " - "
                    +  _abbreviation + " " + _emp_nam + " " + _see_seq + " 號\n";

            FN.Get_Zone_Nam(FN.zone_loc);
            final String _recept_msg = _emp_nam + "醫師" + _see_seq + "號";
            //-------------------------------------------------------------//

            holder.tv1.setText(_d_mmdd2
                        + " (星期"
                        + FN.data.get(position).get("WEEK").toString()
                        + ") "
                        + FN.Get_Shift(Integer.parseInt(FN.data.get(position).get("SHIFT").toString())));
            // NAM_C is already trimmed by getData; EMP_NAM and SEE_SEQ are shown as received.
            holder.tv2.setText(FN.data.get(position).get("NAM_C").toString() + " (" + FN.data.get(position).get("EMP_NAM").toString() + ")");
            holder.tv3.setText(_abbreviation );
            holder.tv4.setText(FN.data.get(position).get("SEE_SEQ").toString());

            //加入GMAIL行事曆
            final String _cal_title2 = FN.Get_Zone_shortNam( FN.zone ) + _cal_title;    //科別+事項
            // A new listener is set on every getView call, replacing the one a recycled view had,
            // so the captured values always belong to the current position.
            holder.imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msg.MessageBox( 'c', "加入行事曆提醒",
                            _schdl_msg_cont, "確 定", "取 消", null,
                            new Notifier.MessageBoxListener() {
                                @Override
                                public void clk_Button1() {
                                    // Only the first button acts; OPD_DAT is passed as both start
                                    // and end, along with the parsed SHIFT, the zone-prefixed
                                    // title, the MM/DD text and the abbreviation.
                                    FN.set_gmailcalendar(act, _opd_dat,_opd_dat,
                                                         Integer.parseInt(FN.data.get(position).get("SHIFT").toString()),
                                                         _cal_title2,
                                                         _schdl_msg_cont,
                                                         _abbreviation);
                                }

                                @Override
                                public void clk_Button2() {

                                }

                                @Override
                                public void clk_Button3() {

                                }
                            });
                }
            });

            //AlertDialog 註冊
            builder2 = new AlertDialog.Builder( act );

            // The whole row is the tap target; CANSTRING and _msg_cont are handed to
            // FN_MsgDialog.Can_Reg_Dialog, which decides what follows.
            holder.ly.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消掛號 Dialog
                    FN_MsgDialog.Can_Reg_Dialog( Opd_rg_can.this, "取消預約掛號", _msg_cont, CANSTRING );

                }
            } );

            // 依照position顯示奇或偶數行不同顏色，取代layout的android:backgroud編輯
            if( position % 2 == 0 )
            {
                // Even positions are white and odd ones gray_1; setting the color on every call
                // stops a recycled view from keeping its previous row's color.
                // Context.getColor(int) needs API level 23.
                convertview_rh.setBackgroundColor( act.getColor( R.color.white ) );
            }
            else
            {
                convertview_rh.setBackgroundColor( act.getColor( R.color.gray_1 ) );
            }

            return convertview_rh;
        }
    }

    /**
     * params[0] is the ID, params[1] the date argument and params[2] the mode flag, in the order
     * Get_Rg_idno passes them. onPreExecute shows the progress dialog, doInBackground makes the
     * call, and onPostExecute sorts the reply into one of three outcomes.
     */
    class GetRgListTask extends AsyncTask< String, Integer, String >
    {
        @Override
        protected String doInBackground( String... params )
        {
            try
            {
                // If the web call throws, null is returned, never an earlier call's reply.
                ws_return = WS_RG.ws_get_rg_list( FN.zone, "GET_RG_IDNO", FN.CCHAPIKey, params[ 0 ], params[ 1 ], params[ 2 ] );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                ws_return = null;
            }
            return ws_return;

        }

        int nowCount;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            FN.show_ProgressDialog( act, "", "讀取資料中..." );
        }

        @Override
        protected void onProgressUpdate( Integer... values )
        {
            super.onProgressUpdate( values );
            FN.pb.setProgress( values[ 0 ] );
        }

        @Override
        protected void onPostExecute( String result )
        {
            super.onPostExecute( result );
            // Dismissed before any branching, so the progress dialog closes for every reply.
            FN.pb.dismiss();

            // A null reply (the call threw) and the literal text "null" are both treated as no
            // data; "nok" gets its own toast, and any other text is parsed as a JSON array.
            if( result == null || result.equals( "null" ) )    // 沒資料
            {
                tv_msg.setVisibility( View.VISIBLE );
                msg.ToastCenter( getString( R.string.opd_rg_can_msg2 ) );
                lv.setAdapter( null );      //清空資料
            }
            else if( result.equals( "nok" ) )    // lookup failed
            {
                tv_msg.setVisibility( View.VISIBLE );
                msg.ToastCenter( "網路中斷，請再試一次" );
                lv.setAdapter( null );      //清空資料
            }
            else
            {
                // The ID is stored only after a usable reply, and only while the checkbox is
                // ticked; otherwise the stored ID is cleared.
                if( cbrp.isChecked() )
                {
                    FN.Set_SharePref( Opd_rg_can.this, "edit", "_PAGE_IDNO", ed_uid.getText().toString() );    //儲存紀錄ID
                }
                else
                {
                    FN.Set_SharePref( Opd_rg_can.this, "edit", "_PAGE_IDNO", "" ); //清空資料
                }

                FN.imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );   // 隱藏鍵盤
                FN.imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

                tv_msg.setVisibility( View.GONE );      //關閉提示訊息

                // FN.data is replaced before the new adapter is created, since MyAdapter reads it
                // for both count and rows. The height helper runs after setAdapter so that lv
                // already has the new adapter.
                FN.data = getData( result );
                MyAdapter adapter = new MyAdapter( act );
                adapter.notifyDataSetChanged();
                lv.setAdapter( adapter );
                FN.setListViewHeightBasedOnChildren( lv );
            }
        }
    }
} //end
