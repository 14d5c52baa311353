/*
 * Runs the app's home screen: an eight-page ViewPager of branch zones with dot indicators, a left
 * drawer listing the zones, a right drawer of account items, and feature tiles that open other
 * screens or dialogs and pass their label to FN.TTS_SPEAK on press. The current zone lives in the
 * static FN.zone and is saved under ZONE_LOC and ZONE_PAGE_POINT. Swipes, the drawer list and
 * onCreate set it, and backgrounds, icons and per-zone feature checks read it. onCreate must run
 * set_ViewPager, then findViews, then the zone styling. Typed names, suggested from Get_Dr_Task's
 * reply, and spoken searches both open Opd_dpt.
 */
package tw.org.ELRONIA;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.QRcode;
import mytools.basic.WS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sys_main extends AppCompatActivity {
    /**
     * Request code for the recogniser started by voice_btn; onActivityResult handles it on the
     * same path as request code 1.
     */
    protected static final int RESULT_SPEECH = 2;
    private SimpleSideDrawer mNav; // 設置左滑功能表
    private SimpleSideDrawer mNav2; // 設置右滑功能表
    
    /**
     * Rows of the left drawer's zone list, filled by SET_LEFT_ZONE; each map holds "zone" for the
     * text bound to textView1 and "loc" for the code a tap copies into FN.zone.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<>();// 功能表內容
    
    /**
     * Static, so the last decoded system message and version code outlive this instance;
     * APP_SYS_MSG returns Srv_msg even when a later request fails, which can hand back text
     * decoded by an earlier instance.
     */
    static String Srv_msg;
    static int Srv_verCode2;
    
    private AutoCompleteTextView dr_et;
    TextView sys_msg_txt, zone_btn, tv_rglist, tv_contact, tv_sys, tv_lab, tv_login, tv_logout,
            tv_version, tv_version_txt, user_btn;
    Button btn, tel_btn;
    
    LinearLayout ll, ll2, ll3, ll7, ll8, ll9, ll_family;
    ListView lv;
    
    TableRow menu_tb3, menu_tb4;
    
    ImageButton menu_btn, btn_up, btn_down, voice_btn;
    private ImageView item_btn1, item_btn2, item_btn3, item_btn4, item_btn5, item_btn6, item_btn7, item_btn8, item_btn9,
            item_btn10, item_btn11, item_btn12, item_btn13, item_btn14, item_btn15, item_btn16, item_btn17,
            item_btn18, item_btn19, item_btn20, item_btn21, tb3_item_btn1, tb3_item_btn2, tb3_item_btn3,
            tb3_item_btn4, mImageView, qrcode_img;
    
    /**
     * ws_return carries the reply from Get_Dr_Task's worker thread to onPostExecute; ws_return2
     * holds the latest raw reply read by APP_SYS_MSG.
     */
    private String ws_return, ws_return2;
    
    private ViewPager mViewPager;// 放置view的容器
    private ArrayList<View> mPageViews;// 滑动view
    LayoutInflater mInflater; // 载入layout下view
    private ViewGroup mainViewGroup; // 主view
    ViewGroup page1;
    ViewGroup page2;
    ViewGroup page3;
    ViewGroup page4;
    ViewGroup page5;
    ViewGroup page6;
    ViewGroup page7;
    ViewGroup page8;
    ViewGroup page9;
    
    private ViewGroup indicatorViewGroup; // 底部圆点view
    
    /**
     * One indicator per entry of mPageViews, at the same index, so mImageViews[i] is the dot for
     * page position i.
     */
    private ImageView[] mImageViews;
    
    Activity act = this;
    Notifier msg = new Notifier(act);
    
    /**
     * Set by SET_MAIN_IMG, whose loop always leaves it equal to FN.zone_point.
     */
    int pageIndex;
    
    private AlertDialog.Builder builder_dlg1;
    
    /**
     * The saved zone is read before any view is built, because set_ViewPager opens the pager on
     * that zone's page through FN.Get_Zone_Point(FN.zone).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();   // 隱藏系統預設ActionBar
        setContentView(R.layout.activity_sys_main);
        
        FN.os_policy();
        
        // FN.zone comes from the ZONE_LOC saved by a swipe or a drawer tap; the else branch starts
        // the screen on zone K.
        FN.zone_loc = FN.Set_SharePref(this, "read", "ZONE_LOC", "");
        if (FN.zone_loc != "") {
            FN.zone = FN.zone_loc;
        } else {
            FN.zone = "K";
        }
        
        // set_ViewPager must run first: it replaces the content view set just above, and findViews
        // binds its listeners to views inside that replacement, so the reverse order would wire
        // views no longer on screen.
        set_ViewPager();
        findViews();
        
        // SET_MAIN_IMG needs the page views and indicators made by set_ViewPager, and
        // SET_MAIN_ICON needs the tiles bound by findViews, so this block has to follow both
        // calls.
        if (FN.zone != null && FN.zone != "") {
            SET_MAIN_IMG(FN.zone);
            SET_MAIN_ICON(FN.zone);
            mNav.toggleDrawer();
        }
        
        if (FN.isNetworkConnected(this) == true) {
            // The doctor-name request runs off the UI thread; its reply fills dr_et's dropdown in
            // onPostExecute. The argument is dr_et's text at this moment, passed on as the
            // request's last parameter.
            new Get_Dr_Task().execute(dr_et.getText().toString().trim());
            // findViews already read TOKEN_STR and TOKEN_TYPE earlier in this onCreate, so these
            // writes serve the next launch. TOKEN_STR gets its own FN.Get_K8s_Token call, separate
            // from the one kept in FN._token_str, and TOKEN_TYPE stores what FN.Chk_Token returns
            // for the in-memory copy.
            FN._token_str = (FN.Get_K8s_Token());
            FN.Set_SharePref(this, "edit", "TOKEN_STR", FN.Get_K8s_Token());
            FN.Set_SharePref(act, "edit", "TOKEN_TYPE", FN.Chk_Token(FN._token_str));
        }
    }
    
    @Override
    protected void onStart() {
        // Runs on every return to this screen, not only after onCreate, so the update check, token
        // refresh and system-message request repeat each time.
        super.onStart();
        
        if (FN.isNetworkConnected(this)) {
            // When FN.htz_obj.Get_APP_SYS_INFO returns true for this app code and the installed
            // version code, the update dialog from FN_MsgDialog is shown before anything else
            // here.
            if (FN.htz_obj.Get_APP_SYS_INFO(FN.APP_COD, FN.Get_verCode(act))) {
                FN_MsgDialog.AppUpdataDialog(this);
            }
            
            if (FN.isNetworkConnected(this) == true) {
                FN._token_str = (FN.Get_K8s_Token());   // 更新Token
            }
            // These two preference writes sit outside the inner connectivity test but still inside
            // the outer one, so they happen only while FN.isNetworkConnected holds.
            FN.Set_SharePref(this, "edit", "TOKEN_STR", FN.Get_K8s_Token());
            FN.Set_SharePref(act, "edit", "TOKEN_TYPE", FN.Chk_Token(FN._token_str));
            
            // 是否有系統訊息
            if ("".equals(APP_SYS_MSG(FN.APP_COD))) {
                sys_msg_txt.setVisibility(View.GONE);
            } else {
                // APP_SYS_MSG sends a fresh request on each call, so this path makes two, one for
                // the test and one for the text. It returns the static Srv_msg, null until a reply
                // is decoded, and "".equals(null) is false, so a null message also lands here.
                // Weights 1.5 and 1.5 give ll2 and ll3 equal weight.
                ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 1.5f));
                ll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 1.5f));
                sys_msg_txt.setVisibility(View.VISIBLE);
                sys_msg_txt.setText(APP_SYS_MSG(FN.APP_COD));
            }
        }
    }
    
    /**
     * Inflates the zone pages, builds the indicator dots, installs the pager layout as the content
     * view and registers the swipe listener; every zone change made by swiping then flows through
     * onPageSelected.
     */
    private void set_ViewPager() {
        mInflater = getLayoutInflater();
        mainViewGroup = (ViewGroup) mInflater.inflate(R.layout.activity_sys_main, null);
        page1 = (ViewGroup) mInflater.inflate(R.layout.sys_page_k, null);
        page2 = (ViewGroup) mInflater.inflate(R.layout.sys_page_l, null);
        page3 = (ViewGroup) mInflater.inflate(R.layout.sys_page_u, null);
        page8 = (ViewGroup) mInflater.inflate(R.layout.sys_page_d, null);
        
        page4 = (ViewGroup) mInflater.inflate(R.layout.sys_page_b, null);
        page5 = (ViewGroup) mInflater.inflate(R.layout.sys_page_n, null);
        page6 = (ViewGroup) mInflater.inflate(R.layout.sys_page_t, null);
        page7 = (ViewGroup) mInflater.inflate(R.layout.sys_page_h, null);
        
        // The add order fixes page positions 0 to 7 as K, L, U, D, B, N, T, H, the mapping
        // onPageSelected's switch relies on; page8 (zone D) sits at position 3, before page4.
        mPageViews = new ArrayList<>();
        mPageViews.add(page1);
        mPageViews.add(page2);
        mPageViews.add(page3);
        mPageViews.add(page8);
        
        mPageViews.add(page4);
        mPageViews.add(page5);
        mPageViews.add(page6);
        mPageViews.add(page7);
        
        // Sized from the page list so each page has exactly one dot; the eight-step loop in
        // SET_MAIN_IMG relies on this length staying 8.
        mImageViews = new ImageView[mPageViews.size()];
        
        //滑动底部点
        mainViewGroup = (ViewGroup) mInflater.inflate(R.layout.activity_sys_main, null);
        
        mViewPager = (ViewPager) mainViewGroup.findViewById(R.id.viewPager);
        indicatorViewGroup = (ViewGroup) mainViewGroup.findViewById(R.id.viewGroup);
        // Each dot is 36 by 24 pixels with 24 pixels of padding left, right and bottom. Index 0
        // starts with page_indicator_unfocused2, the drawable this class gives the current page,
        // and the others with page_indicator_focused; SET_MAIN_IMG and onPageSelected repaint them
        // later.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(act);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(36, 24));
            mImageView.setPadding(24, 0, 24, 24);
            if (i == 0) {
                mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused2);
            } else {
                mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
            
        }
        // From here every findViewById on the activity, including all of findViews, resolves
        // inside this freshly inflated mainViewGroup rather than the layout set in onCreate.
        setContentView(mainViewGroup);
        mViewPager.setAdapter(new MyPagerAdapter());
        // With the adapter already set, the pager can move to the stored zone's page. The listener
        // is attached after this call, so the initial jump does not reach onPageSelected; onCreate
        // styles the starting zone through SET_MAIN_IMG and SET_MAIN_ICON instead.
        mViewPager.setCurrentItem(FN.Get_Zone_Point(FN.zone));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            // Example: swiping to position 3 sets FN.zone to D, saves ZONE_LOC as D and
            // ZONE_PAGE_POINT as 3, and SET_MAIN_ICON then shows ic_noitem on item_btn5,
            // item_btn11 and item_btn8 and passes the zone's name to FN.TTS_SPEAK.
            @Override
            public void onPageSelected(int position) {
                // Walks every dot: the one whose index equals position gets the zone work below
                // and page_indicator_unfocused2, the others page_indicator_focused. All eight page
                // backgrounds are reassigned whenever any page is selected.
                for (int i = 0; i < mImageViews.length; i++) {
                    
                    if (i == position) {
                        act.getResources();
                        page1.setBackground(act.getDrawable(R.drawable.page_k_bg_1080_2));
                        page2.setBackground(act.getDrawable(R.drawable.page_l_bg2));
                        page3.setBackground(act.getDrawable(R.drawable.page_u_bg));
                        
                        page8.setBackground(act.getDrawable(R.drawable.page_d_bg));
                        page4.setBackground(act.getDrawable(R.drawable.page_b_bg));
                        page5.setBackground(act.getDrawable(R.drawable.page_n_bg));
                        page6.setBackground(act.getDrawable(R.drawable.page_t_bg));
                        page7.setBackground(act.getDrawable(R.drawable.page_h_bg_1080_2));
                        
                        ll = findViewById(R.id.Layout1);
                        
                        switch (position) {
                            case 0:
                                ll.setBackground(act.getDrawable(R.drawable.k_sysmain_bg));
                                FN.zone = "K";
                                chk_menu_tb4(FN.zone);
                                break;
                            
                            case 1:
                                ll.setBackground(act.getDrawable(R.drawable.l_sysmain_bg));
                                FN.zone = "L";
                                chk_menu_tb4(FN.zone);
                                break;
                            case 2:
                                ll.setBackground(act.getDrawable(R.drawable.u_sysmain_bg));
                                FN.zone = "U";
                                chk_menu_tb4(FN.zone);
                                break;
                            case 3:
                                ll.setBackground(act.getDrawable(R.drawable.d_sysmain_bg));
                                FN.zone = "D";
                                chk_menu_tb4(FN.zone);
                                break;
                            
                            
                            case 4:
                                ll.setBackground(act.getDrawable(R.drawable.b_sysmain_bg));
                                FN.zone = "B";
                                chk_menu_tb4(FN.zone);
                                break;
                            case 5:
                                ll.setBackground(act.getDrawable(R.drawable.n_sysmain_bg));
                                FN.zone = "N";
                                chk_menu_tb4(FN.zone);
                                break;
                            case 6:
                                ll.setBackground(act.getDrawable(R.drawable.t_sysmain_bg));
                                FN.zone = "T";
                                chk_menu_tb4(FN.zone);
                                break;
                            case 7:
                                ll.setBackground(act.getDrawable(R.drawable.h_sysmain_bg));
                                FN.zone = "H";
                                chk_menu_tb4(FN.zone);
                                break;
                            default:
                        }
                        
                        // Runs for every selected position, including the default case, which
                        // leaves FN.zone unchanged yet still saves and restyles with it.
                        // ZONE_PAGE_POINT receives i, which equals position in this branch.
                        FN.zone_loc = FN.zone;
                        FN.Set_SharePref(Sys_main.this, "edit", "ZONE_LOC", FN.zone);
                        FN.Set_SharePref(Sys_main.this, "edit", "ZONE_PAGE_POINT", String.valueOf(i));
                        SET_MAIN_ICON(FN.zone);
                        mImageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused2);
                        
                    } else {
                        mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
                    }
                }
            }
            
        });
    }
    
    // 找 view
    private void findViews() {
        // Loads the saved flags, remark and token into FN's static fields before any view is
        // bound, because the login layout, the menu rows and every FN.TTS_SPEAK call below read
        // them. Runs once per onCreate, after set_ViewPager has installed the final content view.
        FN._adm_remark = FN.Set_SharePref(this, "read", "_ADMIN_REMARK", "");
        FN.isopen_voice = FN.Set_SharePref(this, "read", "_ISOPEN_VOICE", "");
        FN.isopen_drpic = FN.Set_SharePref(this, "read", "_ISOPEN_DRPIC", "");
        
        FN._token_str = FN.Set_SharePref(this, "read", "TOKEN_STR", "");
        FN._token_type = (FN.Set_SharePref(this, "read", "TOKEN_TYPE", ""));
        // Two separate drawer instances: mNav carries sys_behind_left with the zone list, mNav2
        // carries sys_behind_right. Layout7 to Layout9 are looked up through mNav2, the drawer
        // holding that right-hand content.
        mNav = new SimpleSideDrawer(this); // 設置左滑功能表
        mNav.setLeftBehindContentView(R.layout.sys_behind_left);
        mNav2 = new SimpleSideDrawer(this); // 設置右滑功能表
        mNav2.setRightBehindContentView(R.layout.sys_behind_right);
        ll7 = mNav2.findViewById(R.id.Layout7);
        ll8 = mNav2.findViewById(R.id.Layout8);
        ll9 = mNav2.findViewById(R.id.Layout9);
        // 顯示 APP 版本號
        tv_version = findViewById(R.id.tv_version);
        // If the package lookup throws NameNotFoundException, the empty catch leaves tv_version
        // with whatever text its layout gave it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
        }
        tv_version_txt = (TextView) findViewById(R.id.tv_version_txt);
        tv_version_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        // tv_lab here, ll9 in the right drawer and tb3_item_btn1 further down all open Mbr_login
        // with the same fade transition.
        tv_lab = findViewById(R.id.tv_lab);
        tv_lab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it_left = new Intent();
                it_left.setClass(act, Mbr_login.class);
                startActivity(it_left);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_contact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with the message/rfc822 type steers the chooser toward mail apps;
                // the recipient comes from FN.APP_MAIL and the subject and body are prefilled.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{FN.APP_MAIL});
                email.putExtra(android.content.Intent.EXTRA_TEXT, "我的建議如下：");
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, "聯絡 - 示範醫院APP開發者");
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, "請選擇郵件應用程式"));
            }
        });
        
        ll9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it_right = new Intent();
                it_right.setClass(act, Mbr_login.class);
                startActivity(it_right);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        tv_rglist = (TextView) findViewById(R.id.tv_rglist);
        tv_rglist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it_left_rglist = new Intent();
                it_left_rglist.setClass(act, Opd_main.class);
                startActivity(it_left_rglist);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        // 功能選單 - 系統設定
        tv_sys = (TextView) findViewById(R.id.tv_sys);
        tv_sys.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it_left_sys = new Intent();
                it_left_sys.setClass(act, Sys_option.class);
                startActivity(it_left_sys);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        // QR code 圖片
        qrcode_img = findViewById(R.id.qrcode_img);
        // Draws FN.cch_qrcode_str as a 350 by 350 bitmap through QRcode.encodeAsBitmap with
        // ZXing's QR_CODE format; on WriterException the trace is printed and qrcode_img keeps its
        // layout image.
        try {
            Bitmap bit = QRcode.encodeAsBitmap(FN.cch_qrcode_str, BarcodeFormat.QR_CODE, 350, 350);
            qrcode_img.setImageBitmap(bit);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        
        // ll_family is the same Layout7 view as ll7. The VISIBLE set here is overwritten by the
        // login block further down, which hides Layout7, Layout8 and Layout9 whenever the
        // signed-in test fails.
        ll_family = (LinearLayout) mNav2.findViewById(R.id.Layout7);
        ll_family.setVisibility(View.VISIBLE);
        ll_family.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it_right = new Intent();
                it_right.setClass(act, Mbr_family.class);
                startActivity(it_right);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // 設置 - 分院
        SET_LEFT_ZONE();
        // dr_et must be bound here, before onCreate starts Get_Dr_Task, which reads its text and
        // later attaches the adapter and key listener to it.
        dr_et = findViewById(R.id.autoCompleteTextView1);    // 定義 AutoCompleteTextView
        ll2 = findViewById(R.id.Layout2);
        ll3 = findViewById(R.id.Layout3);
        menu_tb3 = (TableRow) findViewById(R.id.menu_tb3);
        menu_tb4 = (TableRow) findViewById(R.id.menu_tb4);
        
        // 抓取Firebase編號
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                
                // Get new Instance ID token
                task.getResult().getToken();
            }
        });
        // 功能選單 - 功能選單開關 按鈕
        menu_btn = findViewById(R.id.menu_btn);
        // Toggles the right drawer on the press itself rather than on release; returning false
        // leaves the touch unconsumed, so the rest of the gesture still reaches the view's normal
        // handling.
        menu_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mNav2.toggleRightDrawer();
                }
                return false;
            }
        });
        
        // 設置 - 分院
        zone_btn = (TextView) findViewById(R.id.zone_menu);
        // The animation from FN.set_animation keeps running until the first tap clears it, so it
        // only marks the zone button until the left drawer has been opened once in this instance.
        zone_btn.startAnimation(FN.set_animation());
        zone_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNav.toggleLeftDrawer();
                v.clearAnimation();
                FN.TTS_SPEAK(act, "選擇院區", FN.isopen_voice);
            }
        });
        
        // 系統訊息跑馬燈
        sys_msg_txt = findViewById(R.id.sys_msg_txt);
        // A marquee TextView only scrolls while selected, so setSelected(true) keeps the notice
        // moving without focus. A press opens the full text in a dialog whose first button passes
        // it to FN.TTS_SPEAK.
        sys_msg_txt.setSelected(true);
        sys_msg_txt.setOnTouchListener(new OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    msg.MessageBox('m', "醫院重要通知",
                            sys_msg_txt.getText().toString(), "語音說明", "關 閉", null, new Notifier.MessageBoxListener() {
                                @Override
                                public void clk_Button1() {
                                    FN.TTS_SPEAK(act, sys_msg_txt.getText().toString(), FN.isopen_voice);
                                }
                                
                                @Override
                                public void clk_Button2() {
                                }
                                
                                @Override
                                public void clk_Button3() {
                                }
                            });
                }
                
                return false;
            }
        });
        
        // 設置 - 分院連絡電話
        tel_btn = (Button) findViewById(R.id.zone_tel);
        // Zone name and number are read from FN.zone at tap time, so after a swipe both the dialog
        // and the dialled number follow the newly selected zone.
        tel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FN.TTS_SPEAK(act, FN.Get_Zone_Nam(FN.zone) + "24小時服務電話", FN.isopen_voice);
                
                msg.MessageBox('P', FN.Get_Zone_Nam(FN.zone) + " - 24小時服務電話",
                        "總機電話：" + FN.Get_Zone_phone(FN.zone), "撥 號", "取 消", null, new Notifier.MessageBoxListener() {
                            @Override
                            public void clk_Button1() {
                                // ACTION_CALL dials directly, with no dialer confirmation, and
                                // needs the CALL_PHONE permission granted when startActivity runs:
                                // until it is, the tap only asks for it.
                                FN.Get_Call_permit(act);
                                
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + FN.Get_Zone_phone(FN.zone)));
                                if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                                    startActivity(intent);
                            }
                            
                            @Override
                            public void clk_Button2() {
                            }
                            
                            @Override
                            public void clk_Button3() {
                            }
                        });
                
            }
        });
        
        // 上方按鈕
        btn_up = (ImageButton) findViewById(R.id.btn_arrow_up);
        btn_down = (ImageButton) findViewById(R.id.btn_arrow_down);
        // Hides the pager and its dots and gives ll2 most of the space: with no system message,
        // weights 1.8 and 0.2 give ll2 90% against 10%; with a message, 1.7 and 0.3 give 85%
        // against 15%. Each tap calls APP_SYS_MSG, which sends a request.
        btn_up.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                indicatorViewGroup.setVisibility(View.GONE); // 不顯示底部圓點
                mViewPager.setVisibility(View.GONE); // 不顯示滑動圖片
                
                if ("".equals(APP_SYS_MSG(FN.APP_COD))) {
                    ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT, 1.8f));
                    ll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT, 0.2f));
                } else {
                    ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT, 1.7f));
                    ll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT, 0.3f));
                }
            }
            
        });
        
        // 下方按鈕
        btn_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                indicatorViewGroup.setVisibility(View.VISIBLE); // 顯示底部圓點
                mViewPager.setVisibility(View.VISIBLE); // 顯示滑動圖片
                // Shows the pager and dots again; weights 1.6 and 1.4 split the space about 53% to
                // 47%, the same whether or not a system message is showing.
                ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.6f));
                ll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.4f));
            }
        });
        
        // 使用者名稱/登入註冊
        user_btn = findViewById(R.id.user_tv);
        // An empty saved _ADMIN_IDNO means nobody is signed in: menu_tb3 and menu_tb4 hide and the
        // user button opens the login dialog. Otherwise menu_tb3 shows, menu_tb4 is left to
        // chk_menu_tb4 only for remark A, and the button toggles the right drawer.
        if (FN.Set_SharePref(this, "read", "_ADMIN_IDNO", "").equals("")) {
            // 尚未登入
            menu_tb3.setVisibility(View.GONE);
            menu_tb4.setVisibility(View.GONE);
            
            user_btn.setText("請登入會員");
            user_btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    FN_MsgDialog.User_Login_DLG(act, "", 1, "");
                }
            });
        } else {
            // 已登入
            menu_tb3.setVisibility(View.VISIBLE);
            if (FN._adm_remark.equals("A")) {
                chk_menu_tb4(FN.zone);
                user_btn.setBackground(getResources().getDrawable(R.drawable.rounded_btn_green2));// 由紅變綠 - 管理員登入
            } else {
                menu_tb4.setVisibility(View.GONE);
                user_btn.setBackground(getResources().getDrawable(R.drawable.rounded_btn_red));// 紅色-一般登入
            }
            // FN._adm_idno is refreshed from preferences only in this signed-in branch; the
            // first-run check and the login block below both read it.
            FN._adm_idno = FN.Set_SharePref(this, "read", "_ADMIN_IDNO", "");
            
            user_btn.setText(FN.cover_idno(FN.Set_SharePref(this, "read", "_ADMIN_IDNO", "")));
            user_btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mNav2.toggleRightDrawer();
                }
            });
        }
        
        // 第一次裝置跳出系統訊息
        FN._adm_sys_mark1 = FN.Set_SharePref(this, "read", "_ADMIN_MSG_MARK1", "");
        // The first-run dialog depends on three values: the saved _ADMIN_MSG_MARK1, and
        // FN._adm_idno as set above or left from earlier.
        if (!FN._adm_sys_mark1.equals("Y") && FN._adm_sys_mark1 == "" && FN._adm_idno == "") {
            FN_MsgDialog.Set_sys_DLG(this, "");
        }
        
        // 使用者-登入/註冊
        tv_login = (TextView) findViewById(R.id.tv_login);
        // When an id is held and the remark is Y or A, tv_login shows and opens the logout dialog;
        // otherwise tv_logout shows and opens the login dialog. The same test decides whether the
        // right drawer's Layout7, Layout8 and Layout9 appear.
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        
        // 登出/登入
        if (FN._adm_idno != "" & (FN._adm_remark.equals("Y") || FN._adm_remark.equals("A"))) {
            tv_logout.setVisibility(View.GONE);
            
            tv_login.setVisibility(View.VISIBLE);
            tv_login.setText("離開系統");
            tv_login.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    FN_MsgDialog.mbr_logout_DLG(act, "");
                }
            });
            tv_login.setAnimation(FN.set_animation());
            
            // 登入後顯示右滑選單項目
            ll7.setVisibility(View.VISIBLE);
            ll8.setVisibility(View.VISIBLE);
            ll9.setVisibility(View.VISIBLE);
        } else {
            tv_login.setVisibility(View.GONE);
            
            tv_logout.setVisibility(View.VISIBLE);
            tv_logout.setText("登入會員");
            tv_logout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    FN_MsgDialog.User_Login_DLG(act, "", 1, "");
                }
            });
            tv_logout.setAnimation(FN.set_animation());
            
            // 未登入時隱藏右滑選單項目
            ll7.setVisibility(View.GONE);
            ll8.setVisibility(View.GONE);
            ll9.setVisibility(View.GONE);
        }
        // 語音按鈕
        voice_btn = findViewById(R.id.voice_btn);
        // Starts the platform speech recogniser in free-form mode with request code RESULT_SPEECH;
        // its text comes back through onActivityResult. A device without a recogniser throws
        // ActivityNotFoundException, which is caught and shown as a toast.
        voice_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用者說話
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出醫師姓名或科別 ...");
                try {
                    startActivityForResult(intent, RESULT_SPEECH);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(getApplicationContext(), "Ops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Every touch listener in this block acts on ACTION_DOWN and returns false, leaving the
        // event unconsumed so the matching click listener still runs when the finger lifts: the
        // press passes the label to FN.TTS_SPEAK, the release performs the action.
        voice_btn.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "請說出您要找的醫師或科別名稱", FN.isopen_voice);
                
                return false;
            }
        });
        // Each tile in this row paints itself green_4 when tapped, then opens its screen with a
        // fade transition.
        item_btn1 = findViewById(R.id.item_btn1);
        item_btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn1.setBackgroundColor(act.getColor(R.color.green_4));
                
                Intent it = new Intent();
                it.setClass(act, Opd_main.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
            }
        });
        
        item_btn1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "預約掛號", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn2 = findViewById(R.id.item_btn2);
        item_btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn2.setBackgroundColor(act.getColor(R.color.green_4));
                
                Intent it = new Intent();
                it.setClass(act, Opd_rg_can.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
            }
        });
        
        item_btn2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "查詢預約掛號", FN.isopen_voice);
                
                return false;
            }
        });
        item_btn3 = findViewById(R.id.item_btn3);
        item_btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn3.setBackgroundColor(act.getColor(R.color.green_4));
                
                Intent it = new Intent();
                it.setClass(act, Pd_main.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
            }
        });
        
        item_btn3.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "各項燈號進度", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn4 = findViewById(R.id.item_btn4);
        item_btn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn4.setBackgroundColor(act.getColor(R.color.green_4));
                
                // Only zone K opens Drug_main; every other zone, including any value outside the
                // eight codes, goes to Drug_page3.
                Intent it = null;
                
                if (FN.zone.equals("K")) {
                    it = new Intent();
                    it.setClass(act, Drug_main.class);
                } else {
                    it = new Intent();
                    it.setClass(act, Drug_page3.class);
                }
                
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
            }
        });
        
        item_btn4.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "查詢用藥資訊", FN.isopen_voice);
                
                return false;
            }
        });
        item_btn5 = findViewById(R.id.item_btn5);
        item_btn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn5.setBackgroundColor(act.getColor(R.color.green_4));
                
                // FN.Get_main_fun(FN.zone, 14) gates this tile per zone: false opens Set_auth_DLG
                // with the feature title, true opens the scan dialog. The tile is painted before
                // the check, so it turns green either way.
                if (!FN.Get_main_fun(FN.zone, 14)) {
                    FN_MsgDialog.Set_auth_DLG(act, "慢箋領藥");
                } else {
                    FN_MsgDialog.Scan_Drug_DLG(act, "");
                }
            }
        });
        
        item_btn5.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "預約慢箋領藥", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn6 = (ImageView) findViewById(R.id.item_btn6);
        item_btn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn6.setBackgroundColor(act.getColor(R.color.green_4));
                
                FN_MsgDialog.Set_line_DLG(act);
            }
        });
        
        item_btn6.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "蘭醫師LineBot", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn7 = findViewById(R.id.item_btn7);
        item_btn7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn7.setBackgroundColor(act.getColor(R.color.green_4));
                
                Intent it = new Intent();
                it.setClass(act, Bed_page1.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
            }
        });
        
        item_btn7.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "查詢空床資訊", FN.isopen_voice);
                
                return false;
            }
        });
        item_btn8 = findViewById(R.id.item_btn8);
        item_btn8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike item_btn5, this tile is painted only after the check with 8 passes, so a
                // refused tap leaves its colour as it was and opens Set_auth_DLG.
                if (!FN.Get_main_fun(FN.zone, 8)) {
                    FN_MsgDialog.Set_auth_DLG(act, "急診現況");
                } else {
                    item_btn8.setBackgroundColor(act.getColor(R.color.green_4));
                    
                    Intent it = new Intent();
                    it.setClass(act, Er_page1.class);
                    startActivity(it);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        
        
        item_btn8.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "查詢急診現況", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn9 = findViewById(R.id.item_btn9);
        item_btn9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn9.setBackgroundColor(act.getColor(R.color.green_4));
                
                Intent it = new Intent();
                it.setClass(act, Ipb_page1.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
            }
        });
        item_btn9.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "住院患者查詢", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn10 = findViewById(R.id.item_btn10);
        item_btn10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn10.setBackgroundColor(act.getColor(R.color.green_4));
                // isAppInstalled_sys receives another app's package id, its display name and its
                // store address; only when it returns true is that app's launch intent fetched and
                // started, after which this activity finishes.
                if (FN_MsgDialog.isAppInstalled_sys(Sys_main.this, "tw.com.tradevan.happypay",
                        "阿佩支付", "https://play.google.com/store/apps/details?id=tw.com.tradevan.happypay&hl=zh-TW")) {
                    Intent LaunchIntent = new Intent();
                    LaunchIntent = getPackageManager().getLaunchIntentForPackage("tw.com.tradevan.happypay");
                    LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(LaunchIntent);
                    finish();
                }
            }
        });
        item_btn10.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "歡迎使用阿佩支付APP", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn11 = findViewById(R.id.item_btn11);
        item_btn11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn11.setBackgroundColor(act.getColor(R.color.green_4));
                
                // Check 11 decides between Set_auth_DLG and the Parking screen; the green colour
                // is applied before the check.
                if (!FN.Get_main_fun(FN.zone, 11)) {
                    FN_MsgDialog.Set_auth_DLG(act, "停車資訊");
                } else {
                    Intent it = new Intent();
                    it.setClass(act, Parking.class);
                    startActivity(it);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    
                }
            }
        });
        
        item_btn11.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "停車場", FN.isopen_voice);
                
                return false;
            }
        });
        
        item_btn12 = findViewById(R.id.item_btn12);
        // The animation starts unconditionally, and again for zone K; for any other zone
        // clearAnimation stops it at once, so only K is left animating. The zone used is the one
        // known during onCreate, since onPageSelected never touches this tile.
        item_btn12.startAnimation(FN.set_animation());   //動態閃爍燈
        if (FN.zone.equals("K")) {
            item_btn12.startAnimation(FN.set_animation());
        } else {
            item_btn12.clearAnimation();
        }
        
        item_btn12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item_btn12.setBackgroundColor(act.getColor(R.color.green_4));
                if (FN.zone.equals("K")) {
                    v.clearAnimation();
                }
                
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Check 23 decides between Set_auth_DLG and Opd_cr; in zone K the tap also clears
                // the animation for the rest of this instance.
                if (!FN.Get_main_fun(FN.zone, 23)) {
                    FN_MsgDialog.Set_auth_DLG(act, "虛擬健保卡專區");
                } else {
                    Intent it = new Intent();
                    it.setClass(act, Opd_cr.class);
                    startActivity(it);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        
        item_btn12.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "虛擬健保卡專區", FN.isopen_voice);
                
                return false;
            }
        });
        tb3_item_btn1 = findViewById(R.id.tb3_item_btn1);
        tb3_item_btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tb3 row uses yellow as its tapped colour where the item row uses green_4.
                tb3_item_btn1.setBackgroundColor(act.getColor(R.color.yellow));
                
                Intent it = new Intent();
                it.setClass(act, Mbr_login.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        tb3_item_btn1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "檢驗報告", FN.isopen_voice);
                
                return false;
            }
        });
        tb3_item_btn2 = (ImageView) findViewById(R.id.tb3_item_btn2);
        tb3_item_btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // When check 22 fails the tap changes nothing: no dialog, no colour. Outside zone
                // K, chk_menu_tb4 also removes this tile's image.
                if (!FN.Get_main_fun(FN.zone, 22)) { //無權限
                
                } else {
                    tb3_item_btn2.setBackgroundColor(act.getColor(R.color.yellow));
                    
                    Intent it = new Intent();
                    it.setClass(act, Bp_main.class);
                    startActivity(it);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        
        tb3_item_btn2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "血壓/血糖量測上傳", FN.isopen_voice);
                
                return false;
            }
        });
        
        tb3_item_btn3 = (ImageView) findViewById(R.id.tb3_item_btn3);
        tb3_item_btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tb3_item_btn3.setBackgroundColor(act.getColor(R.color.yellow));
                
                Intent it = new Intent();
                it.setClass(act, Pt_main.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        tb3_item_btn3.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "醫療記錄", FN.isopen_voice);
                
                return false;
            }
        });
        tb3_item_btn4 = (ImageView) findViewById(R.id.tb3_item_btn4);
        tb3_item_btn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tb3_item_btn4.setBackgroundColor(act.getColor(R.color.yellow));
                
                Intent it = new Intent();
                it.setClass(act, Pt_adr.class);  // 藥物過敏與不良反應通報
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        tb3_item_btn4.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "藥品不良反應", FN.isopen_voice);
                
                return false;
            }
        });
        
        tb3_item_btn4.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    FN.TTS_SPEAK(act, "藥品不良反應", FN.isopen_voice);
                
                return false;
            }
        });
        
        // 連接後台取得配置：Token
        if (FN.isNetworkConnected(act)) {
            // A saved TOKEN_TYPE of "false" or empty stores a fresh FN.Get_K8s_Token under
            // TOKEN_STR; only the preference is written here, and FN._token_str keeps the value
            // read at the top of findViews until onCreate's own token step runs.
            if (FN._token_type.equals("false") || FN._token_type.equals("")) {
                FN.Set_SharePref(this, "edit", "TOKEN_STR", FN.Get_K8s_Token());
            }
        }
    }
    
    // 設置分院圖片
    private void SET_MAIN_IMG(String loc) {
        // Applies the zone's background to Layout1 and to its page, then repaints the dots from
        // FN.zone_point. With FN.zone_point 3, dot 3 gets page_indicator_unfocused2, the other
        // seven page_indicator_focused, and pageIndex ends at 3; a zone_point outside 0 to 7
        // leaves every dot page_indicator_focused.
        ll = findViewById(R.id.Layout1);   // 設置背景：id.Layout1
        
        // The bound 8 must equal mImageViews.length, or mImageViews[i] runs past the array or
        // leaves dots unpainted. loc is the same on every pass, so only the dot branch depends on
        // i.
        for (int i = 0; i < 8; i++) { // 8筆資料
            if (loc.equals("K")) {
                ll.setBackground(getResources().getDrawable(R.drawable.k_sysmain_bg));
                page1.setBackground(getResources().getDrawable(R.drawable.page_k_bg_1080_2));
            }
            if (loc.equals("L")) {
                ll.setBackground(act.getDrawable(R.drawable.l_sysmain_bg));
                page2.setBackground(act.getDrawable(R.drawable.page_l_bg2));
            }
            if (loc.equals("U")) {
                ll.setBackground(act.getDrawable(R.drawable.u_sysmain_bg));
                page3.setBackground(act.getDrawable(R.drawable.page_u_bg));
            }
            if (loc.equals("D")) {
                ll.setBackground(act.getDrawable(R.drawable.d_sysmain_bg));
                page3.setBackground(act.getDrawable(R.drawable.page_d_bg));
            }
            
            if (loc.equals("B")) {
                ll.setBackground(act.getDrawable(R.drawable.b_sysmain_bg));
                page4.setBackground(act.getDrawable(R.drawable.page_b_bg));
            }
            if (loc.equals("N")) {
                ll.setBackground(act.getDrawable(R.drawable.n_sysmain_bg));
                page5.setBackground(act.getDrawable(R.drawable.page_n_bg));
            }
            if (loc.equals("T")) {
                ll.setBackground(act.getDrawable(R.drawable.t_sysmain_bg));
                page6.setBackground(act.getDrawable(R.drawable.page_t_bg));
            }
            if (loc.equals("H")) {
                ll.setBackground(act.getDrawable(R.drawable.h_sysmain_bg));
                page7.setBackground(act.getDrawable(R.drawable.page_h_bg_1080_2));
            }
            
            FN.Set_SharePref(this, "edit", "ZONE_PAGE_POINT", String.valueOf(FN.zone_point));
            if (i == FN.zone_point) {
                pageIndex = i;
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused2);
            } else {
                pageIndex = FN.zone_point;
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }
        }
    }
    
    // 設置主畫面 ICON 圖示
    private void SET_MAIN_ICON(String zone) {
        // Passes the zone name to FN.TTS_SPEAK, then sets item_btn5, item_btn11 and item_btn8: K
        // shows all three icons, D shows ic_noitem on all three, and L, U, B, N, T and H show
        // ic_noitem only on item_btn11; L and U also paint tb3_item_btn3 yellow. The images are
        // visual only, since each tile's click listener runs its own FN.Get_main_fun check.
        FN.TTS_SPEAK(act, FN.Get_Zone_Nam(zone), FN.isopen_voice);
        if (zone.equals("K")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_item14));  // 預約慢箋領藥
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_item17)); // 停車資訊
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_item9));
            
        } else if (zone.equals("L")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_item14));
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));   // (無權限)停車資訊
            tb3_item_btn3.setBackgroundResource(R.color.yellow); // 醫療記錄
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_item9));
        } else if (zone.equals("U")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_item14));
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));
            tb3_item_btn3.setBackgroundResource(R.color.yellow); // 醫療記錄
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_item9));
            
        } else if (zone.equals("D")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));   // (無權限)預約慢箋領藥
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));   // (無權限)停車資訊
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));   // (無權限)急診現況
            
        } else if (zone.equals("B")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_item14));
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));
            
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_item9));
        } else if (zone.equals("N")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_item14));
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_item9));
        } else if (zone.equals("T")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_item14));
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_item9));
        } else if (zone.equals("H")) {
            item_btn5.setVisibility(View.VISIBLE);
            item_btn5.setImageDrawable(act.getDrawable(R.drawable.ic_item14));
            item_btn11.setVisibility(View.VISIBLE);
            item_btn11.setImageDrawable(act.getDrawable(R.drawable.ic_noitem));
            item_btn8.setVisibility(View.VISIBLE);
            item_btn8.setImageDrawable(act.getDrawable(R.drawable.ic_item9));
        }
    }
    
    // 設置分院 - 左滑選單
    private void SET_LEFT_ZONE() {
        // Builds one row per entry of FN.LOC(), pairing it with the same index of FN.accloc():
        // "zone" holds the label shown in textView1 and "loc" the code a tap stores. FN.accloc()
        // must be at least as long as FN.LOC(), or the loop throws IndexOutOfBoundsException.
        for (int i = 0; i < FN.LOC().length; i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("zone", FN.LOC()[i]);
            item.put("loc", FN.accloc()[i]);
            list.add(item);
        }
        // 左滑功能表：設置ListView
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.sysmain_zone_menu_lv,
                new String[]{"pic", "zone"}, new int[]{R.id.imageView1, R.id.textView1});
        setListAdapter(adapter);
        lv = findViewById(R.id.listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The tapped row's "loc" becomes FN.zone and its position FN.zone_point; both are
                // saved before Sys_main is started again, and that new instance's onCreate reads
                // ZONE_LOC back and rebuilds every zone-dependent view.
                FN.zone = ((HashMap<String, Object>) lv.getItemAtPosition(position)).get("loc").toString();
                FN.zone_point = position;
                
                FN.Set_SharePref(Sys_main.this, "edit", "ZONE_LOC", FN.zone);
                FN.Set_SharePref(Sys_main.this, "edit", "ZONE_PAGE_POINT", String.valueOf(FN.zone_point));
                
                FN.TTS_SPEAK(act, FN.Get_Zone_Nam(FN.zone), FN.isopen_voice);
                Intent it = new Intent();
                it.setClass(act, Sys_main.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setCacheColorHint(Color.TRANSPARENT);
    }
    
    
    private void setListAdapter(SimpleAdapter adapter) {
    }
    
    // 取得醫師名單供自動完成
    class Get_Dr_Task extends AsyncTask<String, Integer, String> {
        //利用AsyncTask传递参数从后台返回数据到UI
        
        private ProgressDialog progressBar;
        int nowCount;
        
        /**
         * Runs on a worker thread: calls WS.ws_get_dr with FN.zone, "GET_DR3", FN.CCHAPIKey and
         * the passed text, keeping the reply in ws_return. On any exception the trace is printed
         * and the field's previous value is returned, which is null on the first run.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                ws_return = WS.ws_get_dr(FN.zone, "GET_DR3", FN.CCHAPIKey, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ws_return;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            // Runs on the UI thread once the request ends. A null reply or the literal text "null"
            // leaves dr_et without suggestions and without the key listener below, so Enter then
            // starts no search from this field.
            if (result != null && !result.equals("null")) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(act, R.layout.autotext_item, getDrData(result));
                dr_et.setAdapter(arrayAdapter);     // 將這些內容顯示到AutoCompleteTextView裡
                dr_et.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only Enter starts the search. The text is cleared before starting
                        // Opd_dpt, so the paired key-up event finds the field empty and starts
                        // nothing a second time.
                        Intent it = new Intent();
                        it.setClass(act, Opd_dpt.class);
                        // The extras are filled before the text is cleared, so Opd_dpt receives
                        // the typed words as both keyword and nam_c.
                        it.putExtra("keyword", dr_et.getText().toString().trim());
                        it.putExtra("type", "search");
                        it.putExtra("nam_c", dr_et.getText().toString().trim());
                        if (keyCode == KeyEvent.KEYCODE_ENTER && !dr_et.getText().toString().equals("")) {
                            dr_et.setText("");
                            startActivity(it);
                        }
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        // Returning false leaves the key unconsumed, so the field still handles
                        // typing and Enter in its usual way.
                        return false;
                    }
                });
            }
        }
    }
    
    // 解析 jason data
    private List<String> getDrData(String ws_return) {
        // Collects the d_name of each object in the reply's top-level array, in order. An empty
        // array gives an empty list. A malformed reply or a missing d_name stops at the
        // JSONException, but the names gathered before it are still returned: a reply failing at
        // its fourth element yields three names.
        List<String> list = new ArrayList<String>();
        
        try {
            JSONArray jsonArray = new JSONArray(ws_return);
            if (jsonArray.length() != 0 && !jsonArray.equals("nok")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    list.add(jsonData.getString("d_name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    //方法onActivityResult(""),尋找相關的結果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes RESULT_SPEECH (2) and 1 share one path. On RESULT_OK with data, the first
        // entry of EXTRA_RESULTS, the recogniser's top match, goes to FN.Voice_SearchStr; any
        // return other than "1" opens Opd_dpt with the raw spoken text, not the returned string,
        // as keyword and nam_c, and clears dr_et. A return of "1" starts nothing.
        switch (requestCode) {
            case RESULT_SPEECH:
            case 1:
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String result = FN.Voice_SearchStr(text.get(0).toString());
                    
                    Intent it = null;
                    if (!result.equals("1")) {
                        it = new Intent();
                        it.setClass(act, Opd_dpt.class);
                        it.putExtra("keyword", text.get(0).toString());
                        it.putExtra("type", "search");
                        it.putExtra("nam_c", text.get(0).toString());
                        if (!dr_et.getText().toString().equals("")) {
                            dr_et.setText("");
                        }
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    if (it != null) startActivity(it);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
        }
    }
    
    // 取得APP Info
    private String APP_SYS_MSG(String ver) {
        // Calls WS.ws_get_sysinfo with FN.zone, "GET_APP_INFO", FN.CCHAPIKey and ver on the
        // calling thread, which for onStart and btn_up is the UI thread, and hands a non-empty
        // array to JSONDecode.
        ws_return2 = WS.ws_get_sysinfo(FN.zone, "GET_APP_INFO", FN.CCHAPIKey, ver);
        try {
            JSONArray jsonArray = new JSONArray(ws_return2);
            if (jsonArray.length() != 0 && !jsonArray.equals("nok")) {
                JSONDecode(ws_return2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception thrown in the try, including a
            // NumberFormatException from JSONDecode, so the caller always receives Srv_msg: the
            // newly decoded text, or the static's earlier value, which is null before any success.
            return Srv_msg;
        }
    }
    
    // 解析 APP 版本與系統訊息
    private static void JSONDecode(String str) throws JSONException, ParseException {
        // Reads only the first array element. versionCode must be an integer string once trimmed,
        // or Integer.valueOf throws before sys_msg is read and Srv_msg keeps its old value.
        // Example: versionCode " 12 " and sys_msg " Notice " set Srv_verCode2 to 12 and Srv_msg to
        // "Notice".
        JSONArray jsonArray = new JSONArray(str);
        JSONObject json_date_data = jsonArray.getJSONObject(0);
        Srv_verCode2 = Integer.valueOf(json_date_data.getString("versionCode").trim());
        Srv_msg = json_date_data.getString("sys_msg").trim();
    }
    
    // 依院區設定 menu_tb4 與 tb3_item_btn2
    private void chk_menu_tb4(String zone) {
        // Zone K shows menu_tb4 only for remark A and gives tb3_item_btn2 the ic_item21 image;
        // every other zone hides menu_tb4, removes that image and paints the tile yellow.
        // setImageResource leaves the background alone, so yellow set in another zone stays behind
        // the K icon. menu_tb4 must already be bound by findViews.
        tb3_item_btn2 = (ImageView) findViewById(R.id.tb3_item_btn2);
        
        if (zone.equals("K")) {
            if (FN._adm_remark.equals("A")) {
                menu_tb4.setVisibility(View.VISIBLE);
            } else {
                menu_tb4.setVisibility(View.GONE);
            }
            tb3_item_btn2.setImageResource(R.drawable.ic_item21);
        } else {
            menu_tb4.setVisibility(View.GONE);
            tb3_item_btn2.setImageDrawable(null);
            tb3_item_btn2.setBackgroundResource(R.color.yellow);
            
        }
    }
    
    // 返回鍵 - 結束APP
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back while FN.isExit is false: sets the flag, shows the RepeatBackKeyToExit toast,
        // schedules the reset after 2000 ms, calls FN.killall, finishes this activity and returns
        // false. Any other key, or Back while the flag is still true, goes to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !FN.isExit) {
            FN.isExit = true;
            msg.ToastCenter(getString(R.string.RepeatBackKeyToExit));
            // 利用handler延遲發送更改狀態信息
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on this thread's looper 2000 ms later even after the activity has
                    // finished, since FN.isExit is a static field that outlives the instance.
                    FN.isExit = false;
                }
            }, 2000);
            FN.killall();
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    // PagerAdapter
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Serves the views already in mPageViews, so the page count and order follow that list,
         * eight entries as built by set_ViewPager.
         */
        public int getCount() {
            return mPageViews.size();
        }
        
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        
        /**
         * Detaches the view from the pager but keeps it in mPageViews, so instantiateItem can add
         * the same object back later without inflating it again.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }
        
        @Override
        public void finishUpdate(View arg0) {
        }
        
        /**
         * Adds the stored view and returns that same view as the page key, which is why
         * isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
        
        @Override
        public Parcelable saveState() {
            // Returns null, so the pager keeps no adapter state across recreation, and
            // restoreState ignores whatever it is given.
            return null;
        }
        
        @Override
        public void startUpdate(View arg0) {
        }
    }// End Class
    
}
