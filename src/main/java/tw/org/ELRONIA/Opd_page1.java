/*
 * Shows the zone's department groups as a single-column list, taken from FN.Get_Dpt_List, and
 * opens Opd_page1_dpt for the tapped group. Opd_main starts this page when the zone is "D".
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.Notifier;

public class Opd_page1 extends AppCompatActivity {
    private List<Map<String, Object>> data;
    Toolbar toolbar;
    ListView lv;
    Context act = this;
    Notifier msg = new Notifier(act);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opd_page1);
        FN.os_policy();
        initToolbar();
        findViews();
    }

    /**
     * 建構ToolBar
     */
    private void initToolbar(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);                                       // 設置 Support Toolbar
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_opd_reserve));    // 設置標題
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);              // getSupportActionBar() 是 ActionBar
        getSupportActionBar().setElevation(0);                              // 取消陰影效果

    }

    /**
     * 找元件ID
     */
    private void findViews() {
        lv = (ListView) findViewById(R.id.listView1);

        // Each map from FN.Get_Dpt_List must hold its label under the key "item", which is bound
        // to lblListHeader in each row.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this

                ,FN.Get_Dpt_List(FN.zone)
                ,R.layout.opd_page2_lv_group
                , new String[]{"item"},
                new int[]{R.id.lblListHeader});

        lv.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();
        // The list height is set from its children once, after the adapter is attached; the list
        // is never changed afterwards.
        FN.setListViewHeightBasedOnChildren(lv);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list items are the maps from FN.Get_Dpt_List, so the cast requires them to
                // be HashMap instances.
                HashMap<String,Object> item = (HashMap<String, Object>) lv.getItemAtPosition(i);
                String dpt_nam = item.get("item").toString();

                Intent it = new Intent();
                it.setClass(act, Opd_page1_dpt.class);
                // The group code comes from FN.Get_Dpt_Kind using only the tapped position, so the
                // order of FN.Get_Dpt_List must match the order Get_Dpt_Kind expects; the label
                // sent as "dpt_nam" comes from the row itself.
                it.putExtra("dpt", FN.Get_Dpt_Kind(i));
                it.putExtra("dpt_nam", dpt_nam);
                startActivity(it);
            }
        });

    }

    //---Option Menu---
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent it = null;
        switch (id) {
            //當按下 ToolBar 返回鍵
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                //--跳轉--
                it = new Intent();
                it.setClass(this, Sys_main.class);
                startActivity(it);
                //換頁動畫
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }
        return true;
    }


}
