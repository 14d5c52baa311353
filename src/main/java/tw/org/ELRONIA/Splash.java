package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import mytools.basic.FN;

public class Splash extends AppCompatActivity {
    private RelativeLayout re;
    Context act = Splash.this;
    AnimationDrawable animation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so this activity
        // needs one in order to hide it.
        ActionBar ab=getSupportActionBar();   // 去除ActionBar
        ab.hide();
        setContentView(R.layout.activity_splash);
        // zone_loc falls back to an empty string when no zone has been saved.
        FN.sp=getSharedPreferences(FN.ZONE_LOC, 0);
        FN.zone_loc = FN.sp.getString(FN.ZONE_LOC, "");
        // Runs synchronously before the delay starts, so a slow copy lengthens the splash.
        copyDBtoSDCard();
        FN._adm_privacy_mark=FN.Set_SharePref(act,"read","_ADMIN_PRIVACY_MARK",""); //進行隱私同意確認
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Intent intent = new Intent();
                // Only a stored "Y", written by Sys_page when the privacy terms are accepted, goes
                // straight to Sys_main. Any other value shows the privacy page.
                if (FN._adm_privacy_mark != "" & FN._adm_privacy_mark.equals("Y")){
                    intent.setClass(Splash.this, Sys_main.class);
                }else {
                    intent.setClass(Splash.this, Sys_page.class);
                }
                intent.putExtra("FCM_MSG", "");
                startActivity(intent);
                // Finished so that Back from the next screen does not return here.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, FN.SPLASH_DISPLAY_LENGHT);
    }//end onCreate

    class Starter implements Runnable {
        public void run() {
            animation.start();
        }
    }

    //== 複製 sysinfo 至外部儲存空間 ====================================================================/
    private void copyDBtoSDCard(){
        try {
            // For start a raw content from resource file
            String checkFileLoc = getExternalFilesDir("debug") + "/sysinfo";
            // Copies only when the file is absent, so an existing copy is never replaced, even by
            // a newer bundled resource.
            if(!(new File(checkFileLoc).exists())) {
                InputStream is = getResources().openRawResource(R.raw.sysinfo);
                // for store in external storage
                FileOutputStream fos = new FileOutputStream(checkFileLoc);

                // Copies in 5 KB chunks until read reports the end of the stream.
                byte[] buffer = new byte[5 * 1024];
                int read;
                // read the data from input stream into buffer until the end of the stream is reached
                while ((read = is.read(buffer)) > 0) {
                    // from buffer it writes the data to the output stream
                    fos.write(buffer, 0, read);
                }
                fos.close();
                is.close();
            }
        }
        catch (Exception e){
            // A partial copy is removed, so the next start copies the file again.
            new File(getExternalFilesDir("debug") + "/sysinfo").delete();
        }
    }

}
