/*
 * Manages a locally stored list of a member and their family records in the rg_list table, and
 * lets the user switch which record the app acts as. Each change (add from the top form, edit
 * through EditData_Dialog, delete from a row) writes to SQLite and then calls Get_family_list.
 * Get_family_list reloads every row into the shared data field and binds a new MyAdapter that
 * reads that field. Tapping a row saves the chosen record's id, birthday, nickname and remark to
 * shared preferences and the matching FN fields, then opens Sys_main.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import mytools.basic.FN_WHEEL;
import mytools.basic.MySqlite;
import mytools.basic.Notifier;

public class Mbr_family extends AppCompatActivity {

    /**
     * Kept as a Context so it can be passed to Notifier at field initialisation and cast to
     * Activity for the wheel picker dialogs.
     */
    Context act = this;
    Notifier msg = new Notifier(act);	//簡化訊息方塊

    /**
     * Shared handle reassigned by the add, list-load and delete paths; getData closes its
     * database, so each writer opens a fresh MySqlite before executing.
     */
    MySqlite dbHelper;
    /**
     * Separate handle used only by the save button in EditData_Dialog.
     */
    MySqlite dbHelper2;

    private ListView lv;
    /**
     * Rows from getData, one map per record; MyAdapter and the row click handlers read this field,
     * so it must be assigned before the adapter is bound.
     */
    private List<Map<String, Object>> data;

    EditText ed_uid, ed_nam, ed_bday;
    Button submit_btn;

    AlertDialog.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_family);

        FN.os_policy();

        initToolbar();
        findViews();

        // Fills the list on first display, after findViews has set lv, which Get_family_list
        // needs.
        Get_family_list();
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Title is the zone short name followed by the member-menu string.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.mbr_menu_text1));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);
    }


    private void findViews() {

        // One builder shared by all rows; the row click handler creates a blank dialog from it.
        builder = new AlertDialog.Builder(this);

        lv = (ListView) findViewById(R.id.listView1);
        ed_uid = (EditText) findViewById(R.id.ed_uid);
        ed_nam = (EditText) findViewById(R.id.ed_nam);
        ed_bday = (EditText) findViewById(R.id.ed_bday);

        // Focusing the birthday field opens the wheel picker with ed_bday passed in, so the date
        // is chosen there rather than typed.
        ed_bday.setOnFocusChangeListener(new View.OnFocusChangeListener() {//Button Show Wheel-view
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true){

                    FN_WHEEL.wheel_DLG((Activity) act,"",ed_bday);
                }
            }
        });

        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order (id format, then birthday, then nickname); only the
                // first failure is toasted and nothing is written.
                if(!FN.Check_idno(ed_uid.getText().toString())){
                    msg.ToastCenter(getString(R.string.mbr_login_text6));
                }else  if("".equals(ed_bday.getText().toString())){
                    msg.ToastCenter(getString(R.string.mbr_login_text3));
                }else  if("".equals(ed_nam.getText().toString())){
                    msg.ToastCenter(getString(R.string.mbr_family_text3));
                }else{

                    dbHelper = new MySqlite(act);

                    String sql = "select count(*) as count from rg_list where " +
                            "rg_id=?;";

                    // Counts rows whose rg_id equals the trimmed input, so the insert only goes
                    // ahead when c is 0.
                    Cursor cur = dbHelper.db.rawQuery(sql, new String[]{ed_uid.getText().toString().trim()});
                    cur.moveToFirst();
                    final int c = cur.getInt(cur.getColumnIndex("count"));

                    if(c==0) {

                        // remark is always 'Y' for rows added here, which MyAdapter shows as
                        // family with a delete button; the id is stored trimmed and upper-cased.
                        final String cmd = "insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,?,'Y',?)";
                        final Object[] cmdArgs = new Object[]{
                                (ed_uid.getText().toString().trim()).toUpperCase(),
                                ed_nam.getText().toString().trim(),
                                ed_bday.getText().toString().trim()};

                        // Nothing is written until the user confirms; the captured cmd and cmdArgs
                        // are executed only in clk_Button1.
                        msg.MessageBox('m', "家屬清單資料是否正確!", "身份證字號：" + ed_uid.getText().toString() + "\n出生日期：" + ed_bday.getText().toString() + "\n匿稱：" + ed_nam.getText().toString(), "確 定", "取 消", null, new Notifier.MessageBoxListener() {

                            @Override
                            public void clk_Button1() {
                                dbHelper.db.execSQL(cmd, cmdArgs);

                                // Only id and nickname are cleared, so the last birthday stays in
                                // the form for the next entry.
                                ed_uid.setText("");
                                ed_nam.setText("");

                                FN.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                FN.imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                msg.Toast("資料新增成功!");
                                // Reloads from the database so the new row appears in remark
                                // order.
                                Get_family_list();
                            }

                            @Override
                            public void clk_Button2() {

                            }

                            @Override
                            public void clk_Button3() {

                            }

                        });
                    }else{
                        msg.Toast("資料已存在!");
                    }
                }
            }
        });
    }

    private void Get_family_list() {
        // Replaces data before the new adapter is created, since the adapter's count and views
        // read the field directly.
        data = getData();
        //绑定Adapter到ListView上；
        MyAdapter adapter = new MyAdapter(this);
        lv.setAdapter( adapter );
        adapter.notifyDataSetChanged();
        //獲得總高度，以便設定高度
        FN.setListViewHeightBasedOnChildren(lv);
    }
    /**
     * Reads every rg_list row ordered by remark, so an 'A' record sorts before 'Y' family records,
     * and converts each column to a string in a map.
     */
    private List<Map<String, Object>> getData() {

        dbHelper = new MySqlite(this);
        String sql = "select * "+
                " from rg_list order by remark asc";
        List<Map<String, Object>> familyList = new ArrayList<Map<String, Object>>();
        Cursor cur = dbHelper.db.rawQuery(sql, null);
        try {
            // Iterates getCount times, advancing with moveToNext from the position before the
            // first row.
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("_id", cur.getString(cur.getColumnIndex("_id")));
                map.put("rg_id", cur.getString(cur.getColumnIndex("rg_id")));
                map.put("rg_nam", cur.getString(cur.getColumnIndex("rg_nam")));
                map.put("rg_born", cur.getString(cur.getColumnIndex("rg_born")));
                map.put("remark", cur.getString(cur.getColumnIndex("remark")));
                familyList.add(map);
            }
        } catch (Exception e) {
            // On any read error the rows already collected are still returned, so the list can be
            // partial.
            e.printStackTrace();
        } finally {
            // Closes the database after reading; later writers must open their own MySqlite
            // instead of reusing this one.
            if (dbHelper.db.isOpen()) {
                dbHelper.db.close();
            }
        }
        return familyList;
    }
    //自己定義適配器
    public class MyAdapter extends BaseAdapter {
        /**
         * Binds one row layout per record; getItem and getItemId return the position itself, not
         * the map.
         */
        private LayoutInflater mInflater =null;
        private MyAdapter(Context context){
            mInflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v= null;
            FN.ViewHolder holder=null;
            // A new row builds a ViewHolder and stores it as the tag, and a recycled row reuses
            // that holder, so every view state set below must be reset on each call.
            if(convertView==null){
                holder=new FN.ViewHolder();
                v=mInflater.inflate(R.layout.content_mbr_family_lv, null);

                holder.ly = (RelativeLayout) v.findViewById(R.id.layout1);
                holder.tv1 = (TextView) v.findViewById(R.id.textView1);
                holder.tv2 = (TextView) v.findViewById(R.id.textView2);
                holder.tv3 = (TextView) v.findViewById(R.id.textView3);
                holder.imgbtn = (ImageButton) v.findViewById(R.id.ic_del_btn);

                v.setTag(holder);
            }else{	//if convertView not eq null
                holder=(FN.ViewHolder)convertView.getTag();
                v=convertView;
            }

            // Values are captured as finals for the click listeners; toString on these columns
            // requires each to be non-null.
            final String _id = data.get(position).get("_id").toString();

            // 遮蔽證號第 4~7 碼
            final String rg_id_str = data.get(position).get("rg_id").toString().replace(
                    data.get(position).get("rg_id").toString().substring(3,7),"****");
            final String rg_id = data.get(position).get("rg_id").toString();
            final String rg_remark = data.get(position).get("remark").toString();
            final String rg_born = data.get(position).get("rg_born").toString();
            final String rg_nam = data.get(position).get("rg_nam").toString();


            // Records marked 'Y' are shown as family with a visible delete button; any other
            // remark is shown as member with delete hidden, so the member row cannot be removed
            // here.
            if(rg_remark.equals("Y")) {
                holder.imgbtn.setVisibility(View.VISIBLE);
                holder.tv1.setTextColor(act.getColor(R.color.orange));
                holder.tv3.setText("家 屬" );

                holder.tv3.setBackgroundColor(act.getColor(R.color.red_2));

            }else {
                holder.imgbtn.setVisibility(View.GONE);
                holder.tv1.setTextColor(act.getColor(R.color.green));
                holder.tv3.setText("會 員" );

                holder.tv3.setBackgroundColor(act.getColor(R.color.green));
            }

            holder.tv1.setText((String) data.get(position).get("rg_nam"));
            holder.tv2.setText(rg_id_str);

            // Tapping the family/member label opens the edit dialog with this row's values.
            holder.tv3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditData_Dialog(act, rg_remark, rg_id, rg_born, rg_nam,_id );
                }
            });
            holder.ly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A birthday that is empty or holds the text "null" counts as missing; the
                    // edit dialog opens instead of the switch.
                    if(!rg_born.equals("null")&&!rg_born.equals("")) {
                        // A blank dialog from the shared builder is shown behind the message box;
                        // cancel dismisses it, confirm leaves it while Sys_main starts.
                        final AlertDialog b = builder.create();
                        b.show();
                        msg.MessageBox('m', "變更使用身份!", "[ " + data.get(position).get("rg_nam") + " ] " + rg_id_str.toString(), "確 定", "取 消", null, new Notifier.MessageBoxListener() {

                            @Override
                            public void clk_Button1() {

                                FN._adm_idno =	FN.Set_SharePref(Mbr_family.this,"edit","_ADMIN_IDNO", (String) data.get(position).get("rg_id"));
                                // Slashes are removed and the rest parsed as an integer and
                                // zero-padded to 7 digits, e.g. "85/01/02" becomes 850102 and then
                                // "0850102"; the birthday must be digits once slashes are gone.
                                FN._adm_birthday = FN.Set_SharePref(Mbr_family.this, "edit", "_ADMIN_BIRTHDAY",String.format("%07d",(Integer.valueOf(data.get(position).get("rg_born").toString().replace("/","")))));
                                FN._adm_nickname = FN.Set_SharePref(Mbr_family.this, "edit", "_ADMIN_NICK_NAM", (String) data.get(position).get("rg_nam"));

                                // The page id is set to the same record as the admin id.
                                FN._page_idno = FN.Set_SharePref(Mbr_family.this, "edit", "_PAGE_IDNO", (String) data.get(position).get("rg_id"));

                                // Only 'Y' or 'A' is written; any other remark leaves the
                                // previously stored _ADMIN_REMARK unchanged.
                                if(rg_remark.equals("Y")){
                                    FN._adm_remark = FN.Set_SharePref(Mbr_family.this, "edit", "_ADMIN_REMARK", "Y");
                                }else if(rg_remark.equals("A")){
                                    FN._adm_remark = FN.Set_SharePref(Mbr_family.this, "edit", "_ADMIN_REMARK", "A");
                                }

                                Intent intent = new Intent();
                                intent.setClass(act,Sys_main.class);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }

                            @Override
                            public void clk_Button2() {
                                b.dismiss();
                            }

                            @Override
                            public void clk_Button3() {

                            }

                        });

                    }else{
                        msg.ToastCenter("請填入生日，並儲存資料。");
                        EditData_Dialog(act, rg_remark, rg_id, rg_born, rg_nam,_id);
                    }

                }

            });


            holder.imgbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    msg.MessageBox('m',getString(R.string.mbr_family_text4),"[ " + data.get(position).get("rg_nam") + " ] " + rg_id_str.toString(),"確 定","取 消",null, new Notifier.MessageBoxListener() {

                        @Override
                        public void clk_Button1() {
                            dbHelper = new MySqlite(act);

                            String cmd = "delete from rg_list where _id=?";
                            // Deletes by the row's _id rather than rg_id, then reloads the list so
                            // the adapter no longer holds the removed row.
                            dbHelper.db.execSQL(cmd, new Object[]{data.get(position).get("_id")});

                            FN.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            FN.imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            msg.ToastCenter(getString(R.string.mbr_family_text5));

                            Get_family_list();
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

            // Even positions are white and odd ones gray; set on every call because recycled rows
            // keep their last colour.
            if (position % 2 == 0) {
                v.setBackgroundColor(act.getColor(R.color.white));
            } else {
                v.setBackgroundColor(act.getColor(R.color.gray_1));
            }
            return v;
        }
    }
    /**
     * Edits one record in a dialog built from its own builder; for the member record ('A') the id
     * field is disabled and left out of the update, while other records may change rg_id too.
     */
    public void EditData_Dialog(final Context context, String rg_remark, String idno, String birthday, String name, final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mbr_family_view, null);
        builder.setTitle("編修資料");
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Button btn_save = (Button) view.findViewById(R.id.btn1);
        Button btn_cancel = (Button) view.findViewById(R.id.btn2);
        final EditText editText1 = (EditText) view.findViewById(R.id.editText1);
        editText1.setText(idno);

        final EditText editText2 = (EditText) view.findViewById(R.id.editText2);
        editText2.setText(birthday);

        final EditText editText3 = (EditText) view.findViewById(R.id.editText3);
        editText3.setText(name);

        if(rg_remark.equals("A")){
            editText1.setEnabled(false);
        }else{
            editText1.setEnabled(true);
        }
        editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {//Button Show Wheel-view
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true){

                    FN_WHEEL.wheel_DLG((Activity) context,"",editText2);
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation order is empty id, id format, empty birthday, empty nickname; the
                // first failure is toasted and the dialog stays open.
                if ("".equals(editText1.getText().toString())) {
                    msg.ToastCenter("請填寫身份證字號或居留證號碼!");
                }else if(!FN.Check_idno(editText1.getText().toString())){
                    msg.ToastCenter("身分證字號或居留證號碼錯誤,請檢查!");
                }else if ("".equals(editText2.getText().toString())) {
                    msg.ToastCenter("請填寫生日!");
                }else if ("".equals(editText3.getText().toString())) {
                    msg.ToastCenter("請填寫匿 稱!");
                }else {
                    dbHelper2 = new MySqlite(context);
                    String sqlstr = "update rg_list set " +
                            "rg_nam=?," +
                            "rg_born=?" +
                            " where _id=?";

                    String sql_Str = "update rg_list set " +
                            "rg_id=?," +
                            "rg_nam=?," +
                            "rg_born=?" +
                            " where _id=?";

                    // Chooses the update that omits rg_id for 'A', matching the disabled id field.
                    if (rg_remark.equals("A")) {
                        dbHelper2.db.execSQL(sqlstr, new Object[]{
                                editText3.getText().toString(),
                                editText2.getText().toString(),
                                id});

                    } else {

                        dbHelper2.db.execSQL(sql_Str, new Object[]{
                                editText1.getText().toString(),
                                editText3.getText().toString(),
                                editText2.getText().toString(),
                                id});

                    }
                    msg.ToastCenter("修改完成");

                    // Reloads the list before closing the dialog so the row shows the saved
                    // values.
                    Get_family_list();
                    dialog.dismiss();
                }
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();
    }




    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.sys_main,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // android.R.id.home is the toolbar up arrow set in initToolbar and acts as back;
            // R.id.home is the menu's own item and opens Sys_main.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(this, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:

                break;
        }
        // Returns true for every item, including unmatched ones, so no selection is passed on.
        return true;
    }

}
