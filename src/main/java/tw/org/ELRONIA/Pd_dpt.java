/*
 * Builds a two-level department list: the group titles come from FN.Dpt_Menu(FN.zone), and each
 * group's children come from a JSON reply fetched per group through WS_RG.ws_get_dpt.
 * prepareListData fills listDataHeader first and then calls itemdata for each index, because
 * itemdata looks up its header by that index. Only after both collections are filled is the
 * adapter built and the listeners attached. All of this runs only when FN.isNetworkConnected
 * reports a connection.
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
import mytools.basic.Notifier;
import mytools.basic.WS_RG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 取得門診科別
 *
 * */
public class Pd_dpt extends AppCompatActivity {

    private List<Map<String, Object>> data;

    // activity
    Context act = this;
    /**
     * Field initializers run in order, so act is already assigned when the Notifier is built from
     * it.
     */
    Notifier msg = new Notifier(act);

    Pd_ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Group titles, kept in the same order as FN.Dpt_Menu(FN.zone).
     */
    List<String> listDataHeader;
    /**
     * Maps each group title to its child rows of {dpt, nam_c, nam_c}; a group whose reply parsed
     * to an empty array has no entry here.
     */
    HashMap<String, List<String []>> listDataChild;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pb_dpt);

        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the zone's short name followed by the page caption string.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + this.getString(R.string.Pt_page1_txt0));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //顯示回上層的按鈕
        getSupportActionBar().setElevation(0);
    }


    private void findViews() {
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        // With no connection, no adapter is set and the list stays empty.
        if(FN.isNetworkConnected(act)) {
            //preparing list data
            prepareListData();
            // The adapter takes the collections that prepareListData just filled, so the order of
            // these two steps matters.
            listAdapter = new Pd_ExpandableListAdapter(this, listDataHeader, listDataChild);

            // setting list adapter
            expListView.setAdapter(listAdapter);

            // Listview Group click listener
            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false keeps the default expand and collapse behaviour.
                    return false;
                }
            });

            // LV Group expanded listener
            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    msg.ToastCenter(listDataHeader.get(groupPosition));

                    //展開項目同步時只展開一項
                    for (int i = 0; i < FN.Dpt_Menu(FN.zone).length; i++) {
                        if (i != groupPosition) {
                            expListView.collapseGroup(i);
                        }
                    }

                }
            });

            // LV Group collapsed listener
            expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                }
            });

            // LV ChildClick listener
            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // Element 0 of a child row is the dpt code.
                    String selected_DPT = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition)[0];

                    return false;
                }
            });
        }
    }


    private void prepareListData() {

        listDataHeader = new ArrayList<String>();
        listDataChild =  new HashMap<String, List<String []>>();
        String ws_return;
        // Adding child data

        for (int i=0;i<FN.Dpt_Menu(FN.zone).length;i++){
            listDataHeader.add(FN.Dpt_Menu(FN.zone)[i]);
        }

         for (int i=0;i<FN.Dpt_Menu(FN.zone).length;i++){
             // The department index is sent 1-based, so group 0 is requested as "1".
             ws_return = WS_RG.ws_get_dpt(FN.zone,"GET_DPT", FN.CCHAPIKey,String.valueOf(i+1));
             // A literal "null" reply is replaced by one placeholder row with dpt 0.
             if (ws_return.equals("null")) {
                 itemdata("[{dpt:0,nam_c:門診尚未開始或已結束}]",i);
             } else {
                 itemdata(WS_RG.ws_get_dpt(FN.zone,"GET_DPT", FN.CCHAPIKey, String.valueOf(i+1)),i);
             }
         }
    }


    /**
     * Parses a JSON array of {dpt, nam_c} objects into rows and stores them under the header at
     * position idx.
     */
    public void itemdata(String ReceiveData, int idx ) {

        String ary_dpt[];
        String ary_nam_c[];

        List<String[]> toplevel = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(ReceiveData);
            // An empty array stores nothing, so the group keeps no entry in listDataChild.
            if (jsonArray.length() != 0) {
                ary_dpt = new String[jsonArray.length()];
                ary_nam_c = new String[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    ary_dpt[i] = jsonData.get("dpt").toString() ;
                    ary_nam_c[i]= jsonData.get("nam_c").toString();
                 }

                for (int i = 0; i < jsonArray.length(); i++) {
                    // The name is stored twice per row, in slots 1 and 2.
                    toplevel.add(new String[] {ary_dpt[i], ary_nam_c[i], ary_nam_c[i]});
                }

                // HashMap.put replaces any earlier list, so two groups with the same title would
                // share the last list stored.
                listDataChild.put(listDataHeader.get(idx), toplevel); // Header, Child data

            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the group gets no children.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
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
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            // The menu's home item opens Sys_main with a fade transition.
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(act, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;
            default:
                break;
        }
        // Every item counts as handled, including unmatched ones.
        return true;

    }

}
