/*
 * Walks the user through privacy consent and then the choice of a zone. onCreate calls findViews,
 * which opens Privacy_DLG. Ticking its checkbox enables the agree button, and agreeing stores "Y"
 * under "_ADMIN_PRIVACY_MARK", the key Splash reads to open Sys_main instead of this screen.
 * Agreeing then opens show_zone_DLG, which lists the names from FN.LOC(); tapping one stores the
 * matching code from FN.accloc() in FN.zone and shared preferences and starts Sys_main. Each
 * dialog is built only when a network is connected.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import mytools.basic.FN;
import mytools.basic.Notifier;

    public class Sys_page extends AppCompatActivity {
    ListView lv;
    View Sys_zone_view;
    static AlertDialog.Builder builder1;
    Activity act =Sys_page.this;
    Notifier msg = new Notifier(act);
    private static String ws_memrm_return1;
    private static AlertDialog.Builder DLG3;
    private static AlertDialog.Builder DLsG5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_page);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }
    private void findViews() {
        Privacy_DLG(Sys_page.this,"隱私權保護及宣告說明",R.drawable.ic_content_paste_black_24dp,"");
    }
    static AlertDialog.Builder builder6;
    //顯示資料內容
    public void Privacy_DLG(final Activity context, String MSG_Nam,int MSG_Rid, String MSG_Cont) {
        Notifier msg = new Notifier(context);
        // Without a network no dialog is shown and the screen stays on its empty layout.
        if (FN.isNetworkConnected(context)) {

            builder6 = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.privacy_view, null);

            builder6.setIcon(MSG_Rid); // 傳入圖片ID，或者getResources().getDrawable(R.drawable.图片名)
            builder6.setTitle(MSG_Nam);
            builder6.setView(view);
            // Not cancelable, so Back and outside taps do not close it; only the two buttons lead
            // on.
            builder6.setCancelable(false);// 设置是否可取消
            final AlertDialog dialog6 = builder6.create();
            dialog6.show();
            dialog6.findViewById(dialog6.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            int YourAlertTitle = dialog6.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView alertTitle = (TextView) dialog6.findViewById(YourAlertTitle);
            // The buttons and checkbox belong to the inflated privacy_view, so they are looked up
            // only after show() has attached it to the dialog.
            final Button decline = (Button) dialog6.findViewById(R.id.button1);
            final Button agree = (Button) dialog6.findViewById(R.id.button2);
            final CheckBox cbrp1 =  (CheckBox) dialog6.findViewById(R.id.checkBox1);



            cbrp1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){ //監聽勾選事件
                // Checking turns the agree button green and enables it; unchecking disables and
                // greys it. Its state before the first change is not set here.
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if (cbrp1.isChecked())
                    {
                        agree.setBackgroundColor(context.getColor(R.color.green));
                        agree.setTextColor(context.getColor(R.color.white));
                        agree.setEnabled(true);
                    }
                    else
                    {
                        agree.setEnabled(false);
                        agree.setBackgroundColor(context.getColor(R.color.gray_1));
                        agree.setTextColor(context.getColor(R.color.black));
                    }
                }
            });
            decline.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    dialog6.dismiss();
                    // Declining closes the dialog and leaves the screen with Back, and stores no
                    // consent here.
                    onBackPressed();
                }
            });

            agree.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    // The box is tested again, so a tap while it is clear only shows a toast and
                    // stores nothing.
                    if (cbrp1.isChecked()){
                        FN._adm_privacy_mark=FN.Set_SharePref(context,"edit","_ADMIN_PRIVACY_MARK","Y");
                        dialog6.dismiss();
                        show_zone_DLG(context,"請選擇院區",R.mipmap.ic_launcher_cch,"");
                    }else{
                        msg.ToastCenter("您尚未勾選同意以上隱私保護及版權說明!");
                    }
                }
            });
        }//網路判斷結束

    }



    //= 選擇院區 ===================/
    static ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    @SuppressWarnings("deprecation")
    public void show_zone_DLG(final Activity context, String MSG_Nam,int MSG_Rid, String MSG_Cont) {
        final Notifier msg = new Notifier(context);
        if (FN.isNetworkConnected(context)) {

                builder1 = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);

                //界面初始設置
                // -- 取得layout
                View view = inflater.inflate(R.layout.sys_zone_view, null);
                // -- 動態設定內容Layout
                builder1.setIcon(MSG_Rid); // 傳入圖片ID，或者getResources().getDrawable(R.drawable.图片名)
                builder1.setTitle(MSG_Nam);
                builder1.setView(view);
                builder1.setCancelable(false);// 设置是否可取消
                builder1.create().show();

                // list is static, so it is emptied before it is filled again. FN.accloc() must
                // have at least as many entries as FN.LOC().
                list.clear();
                // Row i pairs the name FN.LOC()[i] under "zone" with the code FN.accloc()[i] under
                // "loc"; for example, row 0 shows FN.LOC()[0] and carries FN.accloc()[0].
                for (int i = 0; i < FN.LOC().length; i++) {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("zone", FN.LOC()[i]);
                    item.put("loc", FN.accloc()[i]);
                    list.add(item);
                }

            // 建立物件/設定內容
            lv=(ListView)view.findViewById(R.id.listView);
            // The "zone" value of each row fills textView1 in sysmain_zone_menu_lv.
            SimpleAdapter adapter = new SimpleAdapter(this,list,
                    R.layout.sysmain_zone_menu_lv,
                    new String[]{ "pic", "zone"},
                    new int[]{R.id.imageView1, R.id.textView1});
            setListAdapter(adapter);
            //set adapter

                lv.setAdapter(adapter);
                // dynamically determine the ListView's height


                FN.setListViewHeightBasedOnChildren(lv);

                // 加入點選事件
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // zone_point is the tapped row's position. Tapping row 2 sets FN.zone to
                    // FN.accloc()[2], saves it under "ZONE_LOC" and saves "2" under
                    // "ZONE_PAGE_POINT", passes FN.Get_Zone_Nam of the zone to FN.TTS_SPEAK with
                    // FN.isopen_voice, then opens Sys_main.
                    public void onItemClick(AdapterView<?> parent, View view,int zone_point, long id) {

                        FN.zone = ((HashMap) lv.getItemAtPosition(zone_point)).get("loc").toString();
                        FN.zone_point = zone_point;
                        FN.Set_SharePref(act,"edit","ZONE_LOC",FN.zone);
                        FN.Set_SharePref(act,"edit","ZONE_PAGE_POINT",String.valueOf(FN.zone_point));
                        FN.TTS_SPEAK(act,FN.Get_Zone_Nam(FN.zone),FN.isopen_voice);

                        Intent intent = new Intent();
                        intent.setClass(act, Sys_main.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }});
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // A zero cache color hint makes the list draw without an opaque scroll cache
                // color, so the dialog background shows through while scrolling.
                lv.setCacheColorHint(0x00000000);
        }
    }

    private void setListAdapter(SimpleAdapter adapter) {}

}
