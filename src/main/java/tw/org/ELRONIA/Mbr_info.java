/*
 * Shows the member info screen: it loads its layout, calls FN.os_policy, and sets a toolbar titled
 * with the zone short name and the login title, with an up arrow; findViews binds nothing.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import mytools.basic.FN;
import mytools.basic.Notifier;

public class Mbr_info extends AppCompatActivity {
    Activity act = this;
    Notifier msg = new Notifier(act); //簡化訊息方塊

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_info);

        FN.os_policy();

        initToolbar();
        findViews();

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Title is the zone short name followed by the member-login title string.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_mbr_login));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);
    }
    private void findViews() {

    }
}
