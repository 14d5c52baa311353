/*
 * Builds the emergency-room screen for the current zone. onCreate sets up the toolbar and, only
 * when the network is up, starts GetErTask with FN.zone. The task fetches the raw reply off the UI
 * thread. On the UI thread it copies one JSON object's fields into five text views, or shows a
 * message box that leaves the screen when the reply cannot be read. The options menu either goes
 * back or opens Sys_main.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_BED;

/**
 * Emergency-room status of FN.zone (GET_ER): people waiting to be seen, for a bed, for a ward
 * and for ICU, with the time of the figures.
 */
public class Er_page1 extends AppCompatActivity {
    /**
     * The activity serves as its own context for the notifier, the dialogs, the network check and
     * the task.
     */
    Context act = this;
    Notifier msg = new Notifier(act);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_er_page1);
        FN.os_policy();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_er_page1));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // Without a connection only the error dialog appears and no task runs, so the five text
        // views keep their layout text.
        if (FN.isNetworkConnected(act)) new GetErTask().execute(FN.zone);
        else FN_MsgDialog.API_ERROR_Dialog(act);
    }

    class GetErTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            // The argument order here is action, zone, key; WS.ws_get_parking in Parking takes
            // zone first.
            return WS_BED.ws_get_er("GET_ER", params[0], FN.CCHAPIKey);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes on the error path as well as on
            // success.
            FN.pb.dismiss();
            try {
                // Only the first element is read. An empty array also throws JSONException from
                // getJSONObject(0) and ends in the message box.
                JSONObject json = new JSONArray(result).getJSONObject(0);
                // ids and keys are parallel arrays that must keep the same length and order: i = 4
                // puts UPD_TIME into tv5. A missing key throws partway through, and views already
                // filled keep their new text.
                int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5};
                String[] keys = {"WAIT_SEE", "WAIT_BED", "WAIT_IPD", "WAIT_ICU", "UPD_TIME"};
                for (int i = 0; i < ids.length; i++) {
                    ((TextView) findViewById(ids[i])).setText(json.getString(keys[i]).trim());
                }
            } catch (JSONException e) {
                // "null", "nok" or a reply without the keys: nothing to show.
                msg.MessageBox('m', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_er_page1), "目前查無資料", "確 定", null, null,
                        new Notifier.MessageBoxListener() {
                            @Override
                            public void clk_Button1() {
                                // Button 1 leaves the screen because there is nothing to show.
                                onBackPressed();
                            }

                            @Override
                            public void clk_Button2() {
                            }

                            @Override
                            public void clk_Button3() {
                            }
                        });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow enabled in onCreate. R.id.home is the item
        // from sys_main. Every item returns true, and any other item does nothing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.home) {
            Intent intent = new Intent();
            intent.setClass(act, Sys_main.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return true;
    }
}
