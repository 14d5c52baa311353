/*
 * Shows a menu of five buttons, each opening a different activity with a fade transition.
 * findViews wires every button the same way. Its touch listener swaps the button to a pressed
 * background and white text on DOWN, speaks a string through FN.TTS_SPEAK, and restores the normal
 * look on UP or CANCEL. Its click listener starts the target screen. FN.Get_pb_fun decides, per
 * button and for the current FN.zone, which buttons appear, and the toolbar's up arrow goes back
 * while the sys_main menu's home item opens Sys_main.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import mytools.basic.FN;
import mytools.basic.Notifier;

public class Pd_main extends AppCompatActivity {
    /**
     * Assigned in findViews and read inside the anonymous listeners, which restyle the same button
     * they are attached to.
     */
    Button btn1,btn2,btn3,btn4,btn5;
    /**
     * Holds this activity as a Context, so the anonymous listeners below can use act where a plain
     * this would mean the listener.
     */
    Context act=this;
    /**
     * Field initializers run in declaration order, so act already holds this activity when the
     * Notifier is built.
     */
    Notifier msg=new Notifier(act);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, since every findViewById there looks up a view
        // in it.
        setContentView(R.layout.activity_pd_main);

        FN.os_policy();
        initToolbar();
        findViews();
    }

    private void initToolbar(){
        // setSupportActionBar makes getSupportActionBar return this toolbar's bar, which the calls
        // below rely on.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the zone's short name from FN.Get_Zone_shortNam followed by this screen's
        // title string.
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone)+getString(R.string.title_activity_pd));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0); //拿掉底下陰影
    }

    private void findViews(){
        // Each of the five blocks below repeats the same wiring for one button; only the target
        // class and the spoken string differ.
        btn1=(Button)findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the next screen on top of this one; this activity is not finished, so
                // back returns here.
                Intent intent = new Intent(act,Pd_dpt.class);
                startActivity(intent);
                //淡入動畫特效
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        // Only restyles and speaks; navigation is left to the click listener above.
        btn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The pressed style is applied on DOWN and the normal style on UP or CANCEL. Other
                // actions such as MOVE leave the style unchanged.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btn1.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                    btn1.setTextColor(act.getColor(R.color.white));
                    // Speaks on each DOWN, before the finger lifts, so the label is heard even
                    // when the press is later cancelled; FN.isopen_voice is passed along with the
                    // text.
                    FN.TTS_SPEAK(act,act.getString(R.string.pd_text1),FN.isopen_voice);//語音朗讀功能
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn1.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                    btn1.setTextColor(act.getColor(R.color.black));
                }
                // Returning false leaves the event unconsumed, so the button's own handling still
                // runs and the click listener fires on release.
                return false;
            }
        });

        btn2=(Button)findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act,Pd_exam.class);
                startActivity(intent);
                //淡入動畫特效
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        btn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btn2.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                    btn2.setTextColor(act.getColor(R.color.white));
                    // Same pattern as btn1, except the spoken text is the exam screen's title
                    // string rather than a pd_text entry.
                    FN.TTS_SPEAK(act,act.getString(R.string.title_activity_pd_exam),FN.isopen_voice);//語音朗讀功能
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn2.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                    btn2.setTextColor(act.getColor(R.color.black));
                }
                return false;
            }
        });

        btn3=(Button)findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act,Pd_lab.class);
                startActivity(intent);
                //淡入動畫特效
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        btn3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btn3.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                    btn3.setTextColor(act.getColor(R.color.white));
                    FN.TTS_SPEAK(act,act.getString(R.string.pd_text3),FN.isopen_voice);//語音朗讀功能
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn3.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                    btn3.setTextColor(act.getColor(R.color.black));
                }
                return false;
            }
        });

        btn4=(Button)findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act,Or_page1.class);
                startActivity(intent);
                //淡入動畫特效
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        btn4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btn4.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                    btn4.setTextColor(act.getColor(R.color.white));
                    FN.TTS_SPEAK(act,act.getString(R.string.pd_text4),FN.isopen_voice);//語音朗讀功能
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn4.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                    btn4.setTextColor(act.getColor(R.color.black));
                }
                return false;
            }
        });

        btn5=(Button)findViewById(R.id.btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act,Drug_page1.class);
                startActivity(intent);
                //淡入動畫特效
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        btn5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btn5.setBackground(act.getDrawable(R.drawable.menu_btn2_green));
                    btn5.setTextColor(act.getColor(R.color.white));
                    FN.TTS_SPEAK(act,act.getString(R.string.pd_text5),FN.isopen_voice);//語音朗讀功能
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn5.setBackground(act.getDrawable(R.drawable.menu_btn_green));
                    btn5.setTextColor(act.getColor(R.color.black));
                }
                return false;
            }
        });

        // The index passed to Get_pb_fun matches the button number. For example, if only index 3
        // returns false, btn3 is set GONE, which takes no space in the layout, unlike INVISIBLE.
        // The else branch sets VISIBLE explicitly rather than relying on the layout's default.
        if (!FN.Get_pb_fun(FN.zone,1)) btn1.setVisibility(View.GONE);
        else btn1.setVisibility(View.VISIBLE);
        if (!FN.Get_pb_fun(FN.zone,2)) btn2.setVisibility(View.GONE);
        else btn2.setVisibility(View.VISIBLE);
        if (!FN.Get_pb_fun(FN.zone,3)) btn3.setVisibility(View.GONE);
        else btn3.setVisibility(View.VISIBLE);
        if (!FN.Get_pb_fun(FN.zone,4)) btn4.setVisibility(View.GONE);
        else btn4.setVisibility(View.VISIBLE);
        if (!FN.Get_pb_fun(FN.zone,5)) btn5.setVisibility(View.GONE);
        else btn5.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sys_main, menu);
        // Returning true lets the inflated sys_main items be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // android.R.id.home is the up arrow enabled in initToolbar; it behaves like the back
            // key.
            onBackPressed(); //返回上頁
            return true;
        } else if (id == R.id.home) {
            // R.id.home is the app's own item from sys_main, a different id from the platform up
            // arrow. Sys_main is started on top, leaving this activity on the back stack.
            Intent intent=new Intent();
            intent.setClass(Pd_main.this,Sys_main.class);
            startActivity(intent);
            //淡入動畫特效
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }

        // Every item, including ones neither branch matches, is reported as handled, so the
        // superclass is never consulted.
        return true;
    }

}
