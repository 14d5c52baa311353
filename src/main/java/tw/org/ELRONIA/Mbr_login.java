/*
 * A member login screen that takes an ID number, a chart number and a birthday, checks them on the
 * device, then sends them to a service on a background task. onCreate sets up the toolbar and then
 * findViews, which wires the listeners and fills the fields from saved preferences. The submit
 * click starts GetVerIdTask, whose onPostExecute compares the CHART of the reply's first record
 * with the typed chart. On a match it opens Lab_page1 and closes this screen; otherwise a toast
 * reports failure.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_WHEEL;
import mytools.basic.Notifier;
import mytools.basic.ProgressDialogUtil;
import mytools.basic.WS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mbr_login extends AppCompatActivity {
    /**
     * Alias for this, so the anonymous listeners and the inner task can pass the activity where a
     * Context or Activity is needed.
     */
    Activity act = this;
    Notifier msg = new Notifier(act);

    Button          submit_btn;
    EditText        ed_uid,ed_chart,ed_bday;
    CheckBox        cbrp;

    /**
     * ws_return is written on the background thread in doInBackground and is passed back from
     * there as the task's result.
     */
    private String  txt_gen,txt_chart,ws_return;
    private List<Map<String, Object>> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_login);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the text FN.Get_Zone_shortNam gives for FN.zone, followed by the login
        // title string.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_mbr_login));
        toolbar.setSubtitle(getString(R.string.title_activity_mbr_login2));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0F);
    }

    private void findViews() {
        cbrp            = ((CheckBox) findViewById(R.id.checkBox1));
        ed_uid          = ((EditText) findViewById(R.id.ed_uid));
        ed_chart        = ((EditText) findViewById(R.id.ed_chart));
        ed_bday         = ((EditText) findViewById(R.id.ed_bday));
        // Giving the birthday field focus opens FN_WHEEL's dialog, which is handed ed_bday as its
        // target field.
        ed_bday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FN_WHEEL.wheel_DLG(act, "", ed_bday);
                }
            }
        });
        // FN.sp must be set here, before the checkbox listener and the read of "cbrp" below use
        // it.
        FN.sp           = act.getSharedPreferences("sysinfo", MODE_PRIVATE);
        cbrp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox state is saved under "cbrp" on every change; commit writes it
                // before returning.
                FN.sp.edit().putBoolean("cbrp",isChecked).commit();
            }
        });

        // 從 SharedPreferences 讀取已儲存的登入資料
        FN._adm_idno    = FN.Set_SharePref(this, "read", "_ADMIN_IDNO", "");
        FN._adm_remark  = FN.Set_SharePref(this, "read", "_ADMIN_REMARK", "");
        FN._adm_birthday = FN.Set_SharePref(this,"read", "_ADMIN_BIRTHDAY", "");
        FN._adm_chart    = FN.Set_SharePref(this, "read", "_ADMIN_CHART", "");
        // When the stored value is true, this change fires the listener registered above, which
        // writes the same value back.
        cbrp.setChecked(FN.sp.getBoolean("cbrp", false));

        // The saved ID is shown only when one exists and its saved remark is "Y" or "A"; otherwise
        // the field starts blank.
        if (FN._adm_idno.toString() !="" & (FN._adm_remark.equals("Y")||FN._adm_remark.equals("A")))
            ed_uid.setText(FN._adm_idno );
        else
            ed_uid.setText( "" );

        if (FN._adm_birthday.toString() !="")
            ed_bday.setText( FN._adm_birthday );
        else
            ed_bday.setText( "" );

        if (FN._adm_chart.toString() !="")
            ed_chart.setText( FN._adm_chart );
        else
            ed_chart.setText( "" );

        submit_btn = ((Button) findViewById(R.id.submit_btn));
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and the first one that fails shows its message and
                // returns before the service is called.
                //確認  身分證字號
                if(ed_uid.getText().toString().equals("")){
                    msg.ToastCenter(getString(R.string.mbr_login_text1));
                    return;
                }else if ( !FN.Check_idno(ed_uid.getText().toString()) ){
                    msg.ToastCenter(getString(R.string.mbr_login_text6));
                    return;
                }else if ( ed_chart.getText().toString().equals("") ){
                    msg.ToastCenter(getString(R.string.mbr_login_text2));
                    return;
                }else if ( !FN.isNumeric(ed_chart.getText().toString()) ){
                    msg.ToastCenter(getString(R.string.mbr_login_text5));
                    return;
                }else if ( ed_bday.getText().toString().equals("") ){
                    msg.ToastCenter(getString(R.string.mbr_login_text3));
                    return;
                }
                // The ID is trimmed and uppercased, and the chart and birthday are trimmed. The
                // call runs in GetVerIdTask, whose onPostExecute handles the reply.
                new GetVerIdTask().execute(FN.CCHAPIKey ,ed_uid.getText().toString().trim().toUpperCase() ,ed_chart.getText().toString().trim() ,ed_bday.getText().toString().trim());
            }
        });
    }

    // 取第一筆資料的 CHART 欄位
    private String JSONDecode(String result) throws JSONException, ParseException {
        // This throws JSONException if the reply is not a JSON array, and getJSONObject(0) throws
        // on an empty one, so onPostExecute checks the length first. Any records after the first
        // are ignored.
        JSONArray jsonArray = new JSONArray(result);
        JSONObject jsonData = jsonArray.getJSONObject(0);
        return  jsonData.getString("CHART").trim();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        // R.id.home opens Sys_main with a fade. The action-bar up arrow acts as Back. Every other
        // item is reported as handled even though nothing is done for it.
        switch (id) {
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(act, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                handled = true;
                break;
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * The login's service call, run off the screen's thread. The params are API key, ID, chart and
     * birthday, in that order.
     */
    class GetVerIdTask extends AsyncTask<String, Integer, String> {
        int nowCount;
        @Override
        protected String doInBackground(String... reg_params) {
            try {
                // If this throws, null is returned rather than an earlier reply.
                ws_return =  WS.ws_ver_id(FN.zone, "VER_LOGIN", reg_params[0], reg_params[1], reg_params[2], reg_params[3]);
            } catch (Exception e) {
                e.printStackTrace();
                ws_return = null;
            }
            return ws_return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here stays up during the call and is dismissed first in
            // onPostExecute, whatever the result.
            ProgressDialogUtil.showProgressDialog(act, "驗證中...");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ProgressDialogUtil.dismiss();
            // The service's failure reply is the literal text "null"; null is a failed call.
            if (result == null || result.equals("null")){
                Toast.makeText(act, "登入失敗!請確認輸入資料是否正確~", Toast.LENGTH_LONG).show();
            }else{
                Intent intent = new Intent();
                // sys_chart stays null when the reply is an empty array or fails to parse. The
                // typed chart text is never null, so it never equals that null, and the last
                // branch shows the members-only message.
                String sys_chart = null;
                try {
                    // The finally block runs after either catch as well, so a reply that cannot be
                    // parsed still reaches the chart comparison.
                    if ((new JSONArray(result)).length()!=0)
                        sys_chart = JSONDecode(result);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // This is an exact string match after trimming the reply. For example, typed
                    // "12345" with a reply of [{"CHART":" 12345 "}] matches, but typed "012345"
                    // against "12345" does not.
                    if (ed_chart.getText().toString().equals(sys_chart)) {
                        // The chart is remembered only after a successful match and only while the
                        // checkbox is ticked. An unticked box clears any saved chart.
                        if (cbrp.isChecked()) FN.Set_SharePref(act, "edit", "_ADMIN_CHART", ed_chart.getText().toString());
                        else FN.Set_SharePref(act, "edit", "_ADMIN_CHART", "");
                        intent.setClass(act, Lab_page1.class);
                        intent.putExtra("sys_chart", sys_chart);
                        startActivity(intent);
                        // finish removes the login screen, so Back from Lab_page1 does not return
                        // to it.
                        finish();
                    } else if (ed_chart.getText().toString().equals(null)) {
                        if (cbrp.isChecked()) FN.Set_SharePref(act, "edit", "_ADMIN_CHART", ed_chart.getText().toString());
                        else FN.Set_SharePref(act, "edit", "_ADMIN_CHART", "");
                        intent.setClass(act, Lab_page1.class);
                        intent.putExtra("sys_chart", sys_chart);
                        startActivity(intent);
                        finish();
                    }else{
                        // The failure text puts the zone's short name in front of "APP會員".
                        msg.ToastCenter("登入失敗!\n此功能限「"+FN.Get_Zone_shortNam(FN.zone)+"APP會員」使用。");
                    }
                }
            }
        }
    }
}
