/*
 * Builds an expandable list of departments grouped by the zone's menu categories. When the network
 * is reachable, prepareListData takes the group names from FN.Dpt_Menu(FN.zone) and fetches each
 * group's departments by that group's one-based index. itemdata parses each reply into child rows
 * stored under the group's name. The fetches run in order on the calling thread before the adapter
 * is built, and expanding one group collapses the others.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opd_page2 extends AppCompatActivity {
    Context act = this;
    Notifier msg = new Notifier(act);
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Maps each group name to rows of five strings. A group whose reply is an empty array or fails
     * to parse gets no entry at all.
     */
    HashMap<String, List<String[]>> listDataChild;
    private List<Map<String, Object>> data;
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opd_page2);
        FN.os_policy();
        initToolbar();
        findViews();

    }

    //==============================================================================================
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_opd_page2));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    //==============================================================================================
    private void findViews() {

        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        // Without a connection nothing is fetched, no adapter is set, and only the error dialog is
        // shown.
        if (FN.isNetworkConnected(act)) {
            prepareListData();
            listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning false leaves the expand and collapse of the tapped group to the
                    // list itself.
                    return false;
                }
            });


            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                    // Collapses every group except the one just opened, so at most one group is
                    // expanded. The bound is the menu length, which matches the number of headers
                    // prepareListData adds.
                    for (int i = 0; i < FN.Dpt_Menu(FN.zone).length; i++) {
                        if (i != groupPosition) {
                            expListView.collapseGroup(i);
                        }
                    }
                }
            });


            expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                }
            });
            // Listview on child click listener
            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    String _dpt = listDataChild.get(listDataHeader.get(groupPosition))
                            .get(childPosition)[0];
                    return false;
                }
            });
        } else {
            FN_MsgDialog.API_ERROR_Dialog(act);
        }
    }

    private void prepareListData() {
        // Every header is added before any fetch because itemdata looks up its group name by
        // index. Group i is sent as i + 1, so the first menu entry sends "1".
        int i = 0;
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String[]>>();
        for (i = 0; i < FN.Dpt_Menu(FN.zone).length; i++) {
            listDataHeader.add(FN.Dpt_Menu(FN.zone)[i]);
        }

        for (i = 0; i < FN.Dpt_Menu(FN.zone).length; i++) {
            String _result = WS_RG.ws_get_dpt(FN.zone, "GET_RG_DPT", FN.CCHAPIKey, String.valueOf(i + 1));
            if (_result.equals("null")) {
                // A literal "null" reply is replaced by a single placeholder row with dpt 0 and an
                // empty symptom and note, the keys itemdata reads.
                itemdata("[{dpt:0,nam_c:門診尚未開始或已結束,symptom:'',note:''}]", i);
            } else {
                itemdata(WS_RG.ws_get_dpt(FN.zone, "GET_RG_DPT", FN.CCHAPIKey, String.valueOf(i + 1)), i);
            }

        }
    }

    /**
     * Parses a JSON array into rows and stores them under the header at index num. An empty array
     * stores nothing for that group. The map is written only after both loops finish, so a
     * JSONException on any element drops the whole group, not just the rest of it.
     */
    public void itemdata(String result, int num) {
        JSONObject jsonObject;
        List<String[]> items = new ArrayList();
        try {
            JSONArray dptArray = new JSONArray(result);
            if(dptArray.length() != 0){
                // The four parallel arrays share one index, which is the element's position in the
                // reply.
                String[] _dpt = new String[dptArray.length()];
                String[] _nam_c = new String[dptArray.length()];
                String[] _symptom = new String[dptArray.length()];
                String[] _note = new String[dptArray.length()];

                for (int i = 0; i < dptArray.length(); i++) {
                    jsonObject = dptArray.getJSONObject(i);
                    _dpt[i] = jsonObject.get("dpt").toString();
                    _nam_c[i] = jsonObject.get("nam_c").toString();
                    _symptom[i] = jsonObject.get("symptom").toString();
                    _note[i] = jsonObject.get("note").toString();

                }
                for (int i = 0; i < _dpt.length; i++) {
                    // 0: dpt, 1-2: nam_c, 3: symptom, 4: note
                    String[] item = new String[]{_dpt[i], _nam_c[i], _nam_c[i], _symptom[i], _note[i]};
                    items.add(item);
                }

                listDataChild.put(listDataHeader.get(num), items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (ParseException e) {
            e.printStackTrace();
        }
    }
    //==============================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    /**
     * The up arrow goes back, and the sys_main menu's home item opens Sys_main with a fade. Every
     * item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = new Intent();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                intent.setClass(this, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
        }
        return true;
    }
}
