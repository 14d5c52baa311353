/*
 * Lets the user turn two app-wide flags on or off: FN.isopen_voice and FN.isopen_drpic, each held
 * as "Y" or "N" both in FN and in shared preferences. findViews sets each switch from the current
 * FN value. Each tap writes the new value with FN.Set_SharePref in "edit" mode, then reads it back
 * in "read" mode into the FN field, so memory matches storage. The options menu offers a jump to
 * Sys_main or Back.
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
import android.widget.Button;
import android.widget.Switch;

import mytools.basic.FN;
import mytools.basic.Notifier;

public class Sys_option extends AppCompatActivity {

    private Switch switch_btn,switch_btn2;
    Button btn;
    Context act = Sys_option.this;
    Notifier msg = new Notifier(act);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_option);
        FN.os_policy();
        initToolbar();
        findViews();
    }
    //= Toolbar ====================/
    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.title_activity_option));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

    }

    //= View Element ==============/
    private void findViews() {
        switch_btn = (Switch) findViewById(R.id.switch_btn);
        switch_btn2 = (Switch) findViewById(R.id.switch_btn2);
        btn = (Button) findViewById(R.id.button);
        // FN.isopen_voice and FN.isopen_drpic must not be null here; any value other than "Y",
        // including an empty string, shows the switch as off.
        if (FN.isopen_voice.equals("Y")){
            switch_btn.setChecked(true);
        }else{
            switch_btn.setChecked(false);
        }
        if (FN.isopen_drpic.equals("Y")){
            switch_btn2.setChecked(true);
        }else{
            switch_btn2.setChecked(false);
        }

            // A click listener, unlike a checked-change listener, does not fire for the setChecked
            // calls above, so restoring the state writes nothing; isChecked already holds the new
            // position when onClick runs.
            switch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (switch_btn.isChecked()){
                        FN.Set_SharePref(act,"edit","_ISOPEN_VOICE","Y");
                        FN.isopen_voice=FN.Set_SharePref(act,"read","_ISOPEN_VOICE","");
                        // The text goes to FN.TTS_SPEAK together with the flag just read back, so
                        // the call receives the new value: "Y" after turning on, "N" after turning
                        // off.
                        FN.TTS_SPEAK(act,"開啟語音",FN.isopen_voice);
                    }else{
                        FN.Set_SharePref(act,"edit","_ISOPEN_VOICE","N");
                        FN.isopen_voice=FN.Set_SharePref(act,"read","_ISOPEN_VOICE","");
                        FN.TTS_SPEAK(act,"關閉語音",FN.isopen_voice);
                    }
                }

            });

        // Same write-then-read pattern for the second flag, with no text passed to FN.TTS_SPEAK.
        switch_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_btn2.isChecked()){
                    FN.Set_SharePref(act,"edit","_ISOPEN_DRPIC","Y");
                    FN.isopen_drpic=FN.Set_SharePref(act,"read","_ISOPEN_DRPIC","");
                }else{
                    FN.Set_SharePref(act,"edit","_ISOPEN_DRPIC","N");
                    FN.isopen_drpic=FN.Set_SharePref(act,"read","_ISOPEN_DRPIC","");
                }
            }

        });
    }

    //= 右上三點選單 ====================/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The app's home menu item opens Sys_main, the toolbar's up arrow acts as Back, and
            // any other item is consumed with no action.
            case R.id.home:
                Intent intent = new Intent();
                intent.setClass(act, Sys_main.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }


}
