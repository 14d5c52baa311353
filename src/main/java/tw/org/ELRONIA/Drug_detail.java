/*
 * Shows the name and code of one drug passed in by the caller and loads its picture. The image
 * loader is set up here before use, and the picture is requested only when a network connection
 * exists; otherwise a fixed placeholder icon is shown.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import mytools.basic.FN;

/**
 * One drug from the ITEM_COD and DRAG_NAM extras, with its picture from FN.Get_PIC.
 */
public class Drug_detail extends AppCompatActivity {
    Context act = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_detail);
        FN.os_policy();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_drug_detail));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // item_cod both fills tv2 and builds the picture address through FN.Get_PIC.
        String item_cod = getIntent().getStringExtra("ITEM_COD");
        ((TextView) findViewById(R.id.tv1)).setText(getIntent().getStringExtra("DRAG_NAM"));
        ((TextView) findViewById(R.id.tv2)).setText(item_cod);
        ImageView img = (ImageView) findViewById(R.id.img);
        if (FN.isNetworkConnected(act)) {
            // FN.imageLoader must be set up before displayImage, so this call comes first.
            FN.set_imageLoader(act);
            FN.imageLoader.displayImage(FN.Get_PIC(item_cod), img, FN.options, new FN.AnimateFirstDisplayListener());
        } else {
            img.setImageResource(R.drawable.ic_content_paste_black_24dp);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow goes back; the sys_main menu item opens Sys_main.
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
