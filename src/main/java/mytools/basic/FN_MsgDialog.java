/*
 * Shows every dialog this screen flow needs: notices, appointment cancellation, a phone call
 * prompt, a scan launcher, member login, registration, password recovery and change, logout, an
 * app-install check, an update prompt and a check-in step driven by a scanned code. Simple prompts
 * go through Notifier.MessageBox with a listener whose three callbacks match its buttons. Richer
 * forms inflate a layout into an AlertDialog and wire its buttons after show(). Member requests go
 * to WS.ws_memrm as a three-letter command plus field text; a reply of "nok" means the network
 * failed, otherwise an "E" at index 3 marks an error whose code is characters 3 to 5. Session
 * values live in FN fields and shared preferences that these dialogs read and write.
 */
package mytools.basic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.ELRONIA.CaptureActivity;
import tw.org.ELRONIA.Opd_cr;
import tw.org.ELRONIA.R;
import tw.org.ELRONIA.Sys_main;

/**
 * Holds only static members, so every method can be called from any screen with that screen as the
 * context; there is no instance state.
 */
public class FN_MsgDialog {

    /**
     * Each of these builder fields is only reassigned when a method runs; the dialogs themselves
     * are held in local finals, so reassigning a field never affects a dialog that is already
     * open.
     */
    static AlertDialog.Builder builder;
    static AlertDialog.Builder builder2;
    static AlertDialog.Builder builder3;
    static AlertDialog.Builder builder4;
    static AlertDialog.Builder builder5;
    static AlertDialog.Builder builder6;
    /**
     * Raw reply of the last forgot-password request; ws_memrm_return1 holds registration replies,
     * ws_memrm_return2 login replies and ws_memrm_return3 password-change replies, each
     * overwritten on the next request of its kind.
     */
    private static String ws_memrm_return;
    private static String ws_memrm_return1;
    private static String ws_memrm_return2;
    private static String ws_memrm_return3;
    /**
     * Raw reply of the last appointment-cancel request made from Can_Reg_Dialog.
     */
    private static String ws_can_return;
    /**
     * Check-in state shared between Cr_Reg_Dialog and JSONDecode: the raw reply, then the decoded
     * code and message; _cr_msg is replaced by a network-failure text when decoding fails.
     */
    private static String _cr_json_str;
    private static String _cr_code;
    private static String _cr_msg;
    /**
     * DLG1 is the builder for the scan dialog in Scan_Drug_DLG.
     */
    private static AlertDialog.Builder DLG1;
    private static AlertDialog.Builder DLG2;
    private static AlertDialog.Builder DLG3;
    private static AlertDialog.Builder DLG4;

    /**
     * Non-cancelable notice that the network is not connected; pressing OK also leaves the current
     * screen, so the context must be an Activity or the cast in the listener throws
     * ClassCastException.
     */
    public static void API_ERROR_Dialog(final Context context) {
        //利用Builder的setPositiveButton接口設定當按下對話框之確定按鈕的事件處理程式碼!

        builder = new AlertDialog.Builder(context);

        //利用AlertDialog.Builder的setTitle()方法設定在AlertDialog內顯示的標題文字!
        builder.setTitle("系統通知");

        //利用AlertDialog.Builder的setMessage()方法設定在AlertDialog內顯示的訊息內容提示文字!
        builder.setMessage("網路尚未正確連接，請稍後再試一次~");

        //利用AlertDialog.Builder的setCancelable()方法設定在AlertDialog內是否使用手機的返回鍵來取消此對話方塊功能!
        builder.setCancelable(false);

        // Dismisses first, then calls onBackPressed so the user returns to the previous screen
        // instead of staying on one that could not load.
        AlertDialog.OnClickListener Listener = new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                ((Activity) context).onBackPressed();

            }
        };

        //設定按下對話框之確定按鈕的事件處理程式碼!
        builder.setPositiveButton("確 定", Listener);

        //使用Builder的show()方法將AlertDialog顯示出來!
        builder.create().show();

    }

    /**
     * Shows the cancel layout under the given title and message; button1 asks for confirmation and
     * then sends the cancel request with can_string, while button2 just closes. msg_cont is reused
     * as the confirmation text, so the user sees the same details twice.
     */
    public static void Can_Reg_Dialog(final Context context, String title, String msg_cont, final String can_string) {
        builder2 = new AlertDialog.Builder(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View loginlayout = inflater.inflate(R.layout.opd_can_view, null);
        builder2.setTitle(title);
        builder2.setMessage(msg_cont);
        builder2.setCancelable(false);
        builder2.setView(loginlayout);
        final AlertDialog dialog = builder2.create();
        dialog.show();

        TextView alertTitle = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        final Notifier msg = new Notifier(context);

        Button button1 = (Button) loginlayout.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation box opens on top of this dialog, and both of its answers close
                // this dialog as well, so a decline also ends the cancel flow.
                msg.MessageBox('0',
                        "確認取消預約掛號!", msg_cont,"確 定","取 消",null,new Notifier.MessageBoxListener(){

                            @Override
                            public void clk_Button1() {//點圖鍵1執行的的程式

                                // The cancel request goes to FN.zone_loc with command "CANRG"; the
                                // raw reply is kept in ws_can_return.
                                ws_can_return = WS_RG.opd_canrg(FN.zone_loc, "CANRG", FN.CCHAPIKey, can_string);
                                // "nok" gives a fixed network message; any other reply is mapped
                                // through FN.Get_ExcptMsg using characters 3 to 5, so it must be
                                // at least six characters long or substring throws
                                // StringIndexOutOfBoundsException.
                                msg.ToastCenter(ws_can_return.equals("nok") ? "網路中斷，請再試一次" : FN.Get_ExcptMsg(ws_can_return.substring(3,6)));
                                dialog.dismiss();
                            }

                            @Override
                            public void clk_Button2() {//點圖鍵2執行的的程式
                                dialog.dismiss();
                            }

                            @Override
                            public void clk_Button3() {

                            }



                        });

            }
        });
        Button button2 = (Button) loginlayout.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks whether to dial tel_num; only the dial button acts, and the cancel callback is empty.
     */
    public static void callPhone_Dialog(final Context context,String title,String message,final String tel_num) {

        final Notifier msg = new Notifier(context);
        msg.MessageBox('P',
                title, message,"撥 號","取 消", null,new Notifier.MessageBoxListener(){

                    @Override
                    public void clk_Button1() {//點圖鍵1執行的的程式

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        // Builds a tel URI from the raw number, for example "0212345678" becomes
                        // "tel:0212345678"; the number is not validated here.
                        intent.setData(Uri.parse("tel:" + tel_num));
                        // ACTION_CALL needs CALL_PHONE granted: until it is, the tap places no call.
                        if (context.checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                            context.startActivity(intent);
                    }

                    @Override
                    public void clk_Button2() {//點圖鍵2執行的的程式

                    }

                    @Override
                    public void clk_Button3() {

                    }



                });
    }
    /**
     * Shows the scan layout with close, help and scan buttons. The views are looked up through the
     * dialog after show(), because the inflated scan_view becomes part of the dialog window only
     * once the dialog is shown.
     */
    public static void Scan_Drug_DLG(final Context context, String title){
        DLG1 = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View scan_view = inflater.inflate(R.layout.dlg_scan_drug, null);
        DLG1.setView(scan_view);
        final AlertDialog dialog = DLG1.create();
        dialog.show();

        ImageButton btn_close = (ImageButton)dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_help = (Button)dialog.findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Both help and scan act only when FN.getAndroidSDKVersion() is 17 or more; on
                 // older versions a tap does nothing.
                 if(FN.getAndroidSDKVersion() >= 17){
                    // The title is the zone short name from FN.Get_Zone_shortNam followed by a
                    // fixed suffix, and the body text comes from FN.Get_TodoMsg for the same zone.
                    show_Msg_DLG(context, FN.Get_Zone_shortNam(FN.zone)+"慢箋預約操作說明",FN.Get_TodoMsg(FN.zone));
                }
            }
        });

        Button btn_scan = (Button)dialog.findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FN.getAndroidSDKVersion() >= 17){
                    // Starts the capture screen as a new activity while this dialog stays open
                    // behind it.
                    Intent it_scan = new Intent(context, CaptureActivity.class);
                    // Tags the scan request with type "MD" under the key discern_typ.
                    it_scan.putExtra("discern_typ","MD");
                    context.startActivity(it_scan);
                }
            }
        });

    }
    /**
     * Shows a reservation result; literal backslash-n pairs in msg_txt become real line breaks, so
     * the text A\nB as received shows as two lines.
     */
    public static void show_PRVMsg_DLG(final Context context, String msg_txt,String flgn) {
        builder = new AlertDialog.Builder(context);

        //利用AlertDialog.Builder的setTitle()方法設定在AlertDialog內顯示的標題文字!
        builder.setTitle("慢箋預約結果");

        //利用AlertDialog.Builder的setMessage()方法設定在AlertDialog內顯示的訊息內容提示文字!
        builder.setMessage(msg_txt.replace("\\n","\n"));

        //利用AlertDialog.Builder的setCancelable()方法設定在AlertDialog內是否使用手機的返回鍵來取消此對話方塊功能!
        builder.setCancelable(false);

        // OK only dismisses the dialog, because the flgn check has an empty body.
        AlertDialog.OnClickListener Listener = new AlertDialog.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();

                if(flgn.equals("2")){};
            }

        };

        //設定按下對話框之確定按鈕的事件處理程式碼!
        builder.setPositiveButton("確定",Listener);

        //使用Builder的show()方法將AlertDialog顯示出來!
        builder.create().show();
    }
    /**
     * Uses a local builder rather than a shared field, so it never replaces the builder held by
     * another method; the OK listener is empty because an AlertDialog button dismisses its dialog
     * by itself.
     */
    public static void  show_Msg_DLG(final Context context, String title, String msg_txt){


        AlertDialog.Builder  builder_msg = new AlertDialog.Builder(context);
            //利用 AlertDialog.Builder 的 setTitle() 方法設定對話方塊的標題文字
            builder_msg.setTitle(title);
            //利用AlertDialog.Builder的setMessage()方法設定對話方塊的訊息內容提示文字
            builder_msg.setMessage(msg_txt);
            //利用AlertDialog.Builder的setCancelable()方法設定是否使用手機的返回鍵來取消此對話方塊功能
            builder_msg.setCancelable(false);


            //建立執行Yes按鈕時的事件
            AlertDialog.OnClickListener btnOk_Listener = new AlertDialog.OnClickListener() {
                //實作OnClickListener中onClick()抽象函式
                @Override
                public void onClick(DialogInterface dialog, int which) { }

            };

            //設定 setPositiveButton 為布林值為true所顯示執行的事件
            builder_msg.setPositiveButton("確 定",btnOk_Listener).show();

    }
    /**
     * One-button notice that the titled feature is not yet open in the zone named by
     * FN.Get_Zone_Nam(FN.zone); passing null for the second and third labels leaves only the OK
     * button, and every callback is empty.
     */
    public static void  Set_auth_DLG(final Context context, String title){
        final Notifier msg = new Notifier(context);
        msg.MessageBox('m',
                title, "此功能"+FN.Get_Zone_Nam(FN.zone)+" 尚未開放","確 定",null,null,new Notifier.MessageBoxListener(){

                    @Override
                    public void clk_Button1() {//點圖鍵1執行的的程式

                    }

                    @Override
                    public void clk_Button2() {//點圖鍵2執行的的程式

                    }

                    @Override
                    public void clk_Button3() {

                    }


                });
    }
    /**
     * Invitation box whose first button opens a fixed link with ACTION_VIEW; the second button
     * dismisses without action.
     */
    public static void  Set_line_DLG(final Context context){
        final Notifier msg = new Notifier(context);
        msg.MessageBox('m',
                "蘭醫師LineBot","蘭醫師AI智慧聊天機器人\n打開Line，趕快加入我們吧...","立即加入","暫不需要",null,new Notifier.MessageBoxListener(){

                    @Override
                    public void clk_Button1() {//點圖鍵1執行的的程式
                        // ACTION_VIEW hands this URI to whatever app on the device handles it,
                        // usually a browser or an app registered for the link.
                        Uri target = Uri.parse("https://app-links.example/LineBot");
                        Intent intent = new Intent(Intent.ACTION_VIEW,target);
                        context.startActivity(intent);
                    }

                    @Override
                    public void clk_Button2() {//點圖鍵2執行的的程式

                    }

                    @Override
                    public void clk_Button3() {

                    }



                });
    }
    /**
     * Asks to add an appointment to the schedule; on confirm the five schedule fields are passed
     * to FN.SetSchedule with "2" as the first argument.
     */
    public static void schdl_Dialog(final Context context, String title, String message,
                                    final String schdl_shift, final String schdl_opddat, final String schdl_title,
                                    final String schdl_eventLocation, final String schdl_description) {

        final Notifier msg = new Notifier(context);

        msg.MessageBox('c',
                title, message,"確 認","取 消",null,new Notifier.MessageBoxListener(){

                    @Override
                    public void clk_Button1() {//點圖鍵1執行的的程式
                        FN.SetSchedule(context,"2",schdl_shift, schdl_opddat,
                                        schdl_title, schdl_eventLocation, schdl_description);
                        // The success toast follows the FN.SetSchedule call directly; no result
                        // from it is checked.
                        msg.ToastCenter("加入成功!");

                    }

                    @Override
                    public void clk_Button2() {//點圖鍵2執行的的程式

                    }

                    @Override
                    public void clk_Button3() {

                    }



                });

    }


    /**
     * Registration prompt whose two answers both record the choice in the shared preference
     * _ADMIN_MSG_MARK1, "Y" or "N", and mirror the returned value into FN._adm_sys_mark1; the
     * context must be an Activity because both callbacks cast it.
     */
    public static void  Set_sys_DLG(final Context context, String title){
        final Notifier msg = new Notifier(context);
        msg.MessageBox('i',
                title, "提示資訊\n"+context.getString(R.string.user_login_txt),"進行會員註冊","暫不需要",null,new Notifier.MessageBoxListener(){

                    @Override
                    public void clk_Button1() {//點圖鍵1執行的的程式
                        FN._adm_sys_mark1 = FN.Set_SharePref((Activity) context,"edit", "_ADMIN_MSG_MARK1", "Y");
                        // Choosing to register opens the login dialog, from which the registration
                        // form is reached through button3.
                        User_Login_DLG((Activity)context, "", 1, "");

                    }
                    @Override
                    public void clk_Button2() {//點圖鍵2執行的的程式
                        FN._adm_sys_mark1 = FN.Set_SharePref((Activity) context,"edit", "_ADMIN_MSG_MARK1", "N");
                    }

                    @Override
                    public void clk_Button3() {

                    }



                });


    }
    /**
     * Login dialog with three switchable sections; it appears only when FN.isNetworkConnected is
     * true, otherwise the call does nothing. The remembered ID is read from the preference
     * _PAGE_IDNO into FN._page_idno first so the ID field can be filled.
     */
    public static void  User_Login_DLG(final Activity context, String title, int icon, String text){
        final Notifier msg = new Notifier(context);
        if (FN.isNetworkConnected(context)) {
            FN._page_idno = FN.Set_SharePref(context,"read","_PAGE_IDNO","");
            builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View loginlayout = inflater.inflate(R.layout.login_view, null);

            //完成畫面Layout的設定
            builder.setView(loginlayout);

            //顯示對話方塊所需要的Layout及事件處理程式碼
            final AlertDialog dialog = builder.create();
            dialog.show();
            View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            TextView alertTitle = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
            //底部按鈕
            Button button1 = (Button) dialog.findViewById(R.id.button1);
            Button button2 = (Button) dialog.findViewById(R.id.button2);
            Button button3 = (Button) dialog.findViewById(R.id.button3);
            Button button4 = (Button) dialog.findViewById(R.id.button4);
            Button button5 = (Button) dialog.findViewById(R.id.button5);
            Button button6 = (Button) dialog.findViewById(R.id.button6);
            Button button7 = (Button) dialog.findViewById(R.id.button7);
            Button button8 = (Button) dialog.findViewById(R.id.button8);

            final LinearLayout lx_layout1 = (LinearLayout) dialog.findViewById(R.id.layout1);
            final LinearLayout lx_layout2 = (LinearLayout) dialog.findViewById(R.id.layout2);
            final LinearLayout lx_layout3 = (LinearLayout) dialog.findViewById(R.id.layout3);
            final CheckBox cbrp = (CheckBox) dialog.findViewById(R.id.checkBox1);


            // et_idno and et_pwd belong to the first section and feed the login request built in
            // button2.
            final EditText et_idno = (EditText) dialog.findViewById(R.id.ed_uid);
            final EditText et_pwd  = (EditText) dialog.findViewById(R.id.ed_pwd);

         if (FN._page_idno.toString() != "") {
                et_idno.setText( FN._page_idno);
            }
            else {
                et_idno.setText( "");
            }

            //for layout2
            final EditText l3_et_idno  = (EditText) dialog.findViewById(R.id.editText6);

            //for layout3
            final EditText l4_et_idno = (EditText) dialog.findViewById(R.id.editText7);
            // The ID field of the third section gets a numeric keyboard.
            l4_et_idno.setInputType(InputType.TYPE_CLASS_NUMBER);

           // button1 closes the dialog without logging in.
           button1.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   dialog.dismiss();
               }
           });

           // The remember checkbox state is stored in FN.sp under "cbrp3"; every toggle writes it
           // at once and copies the current ID text into _PAGE_IDNO, or clears that key, so the
           // remembered ID is the one shown when the box was toggled until a later successful
           // login refreshes it.
           cbrp.setChecked( FN.sp.getBoolean("cbrp3", false));
           cbrp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
           {
               @Override
               public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
               {
                   FN.sp.edit().putBoolean("cbrp3", isChecked).commit();
                   if (cbrp.isChecked())
                   {
                       FN.Set_SharePref(context,"edit", "_PAGE_IDNO",et_idno.getText().toString());
                   }
                   else {
                       FN.Set_SharePref(context,"edit", "_PAGE_IDNO","");
                   }
               }
           });



           // Login: the request is "SI2" followed by the trimmed ID and the trimmed password, for
           // example ID A123456789 and password pw give "SI2A123456789pw".
           button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String _login_regst_str = "SI2" + et_idno.getText().toString().trim() +
                            et_pwd.getText().toString().trim() ;

                    WS.ws_memrm(FN.zone, "MEMRM", FN.CCHAPIKey, FN.zone,
                            _login_regst_str);

                    //身份證字號驗證
                    if (!FN.Check_idno(et_idno.getText().toString())){
                        msg.ToastCenter(context.getString(R.string.mbr_login_text6));
                    }
                    else
                    //判斷密碼欄位是否為空字串
                    if ("".equals(et_pwd.getText().toString())){
                        msg.ToastCenter(context.getString(R.string.mbr_login_text14));
                    }
                    else {

                        ws_memrm_return2 = WS.ws_memrm(FN.zone_loc, "MEMRM", FN.CCHAPIKey, FN.zone_loc,
                                _login_regst_str);

                        // Reply handling: "nok" means no network; an "E" at index 3 means an error
                        // whose code is characters 3 to 5, looked up with FN.Get_memrm_msg.
                        if (ws_memrm_return2.equals("nok")) {
                            msg.ToastCenter("網路中斷，請再試一次");
                        }
                        else if (ws_memrm_return2.substring(3,4).equals("E")){//event result is error
                            msg.ToastCenter(FN.Get_memrm_msg(ws_memrm_return2.substring(3,6)));
                        }
                        else {

                            // A "Y" at index 13 of a successful reply forces a password change:
                            // Cn_Pwd_DLG opens for this ID while the login dialog stays open, and
                            // no session data is saved. The reply must be at least fourteen
                            // characters long here.
                            if(ws_memrm_return2.substring(13,14).equals("Y")){
                                Cn_Pwd_DLG(context,"請立即變更密碼",R.drawable.ic_baseline_password_24,et_idno.getText().toString());
                            }
                            else {

                                // Successful login: the ID becomes the member ID in _ADMIN_IDNO
                                // and FN._adm_idno, and it is remembered again if the checkbox is
                                // still ticked.
                                FN._adm_idno = FN.Set_SharePref(context, "edit", "_ADMIN_IDNO", et_idno.getText().toString());
                                if (cbrp.isChecked()) {
                                    FN.Set_SharePref(context, "edit", "_PAGE_IDNO", et_idno.getText().toString());
                                }
                                FN.Set_SharePref(context, "del", "_CN_PWD", "");   // the password is not kept on the device

                                // _ADMIN_REMARK is set to "A" and the returned value decides the
                                // state; when it reads back "A", the member is also added by
                                // FN.Ist_Adm_family as their own entry, with the ID as both IDs,
                                // remark "A" and an empty birthday.
                                String res_adm_sys_remark = FN.Set_SharePref(context, "edit", "_ADMIN_REMARK", "A");
                                if (res_adm_sys_remark.equals("A")) {
                                    FN._adm_remark = "A";
                                    FN.Ist_Adm_family(context, et_idno.getText().toString(), et_idno.getText().toString(), "A", "");
                                } else {
                                    FN._adm_remark = "";
                                }
                                Toast.makeText(context, context.getString(R.string.mbr_login_text15), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                // After the toast the dialog closes and the main screen starts;
                                // overridePendingTransition must come right after startActivity to
                                // replace the default animation with a fade.
                                Intent mb = new Intent(context, Sys_main.class);
                                context.startActivity(mb);
                                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }

                        }
                    }
            }
            });
            // button3 opens the registration form on top of the login dialog, which stays open
            // underneath.
            button3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Reg_mem_DLG(context,"加入會員", R.drawable.ic_baseline_person_add_alt_1_24, "");

                }
            });
            // button4 opens the forgot-password form on top of the login dialog.
            button4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Get_Pwd_DLG(context,"忘記密碼", R.drawable.ic_baseline_password_24, "");

                }
            });
            // button5 and button8 both return to the first section by showing layout1 and hiding
            // the other two.
            button5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lx_layout1.setVisibility(View.VISIBLE);
                    lx_layout2.setVisibility(View.GONE);
                    lx_layout3.setVisibility(View.GONE);
                }
            });
            // button6 closes the whole dialog.
            button6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // button7 only checks the ID format in the second section; a valid ID shows "ok" and
            // closes the dialog without sending any request.
            button7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //身份證字號驗證
                    if (!FN.Check_idno(l3_et_idno.getText().toString())){
                        msg.ToastCenter(context.getString(R.string.mbr_login_text6));
                    }
                    else {
                        msg.ToastCenter("ok");
                        dialog.dismiss();
                    }

                }
            });
            button8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lx_layout1.setVisibility(View.VISIBLE);
                    lx_layout2.setVisibility(View.GONE);
                    lx_layout3.setVisibility(View.GONE);
                }
            });


        }
    }

    /**
     * Forgot-password form, shown only when the network is connected; the request is "FP1"
     * followed by the trimmed, upper-cased ID and the trimmed mobile number.
     */
    public static void  Get_Pwd_DLG(final Context context, String title, int icon, String text){
        final Notifier msg = new Notifier(context);
        if (FN.isNetworkConnected(context)) {
            // builder3 also points to this builder, but the dialog is built from the local final,
            // so a later call that reassigns builder3 leaves this dialog unchanged.
            final AlertDialog.Builder builder_fgpwd = builder3 = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View loginlayout = inflater.inflate(R.layout.login_cnpwd_view, null);

            //利用setIcon()方法設定圖示。參數可以是資源id或drawable
            builder_fgpwd.setIcon(icon);
            //利用setTitle()方法設定標題
            builder_fgpwd.setTitle(title);

            //完成畫面Layout的設定
            builder_fgpwd.setView(loginlayout);

            //設定對話方塊是否為強制回應或不回應(按下手機上的Back鍵無任何作用)
            //若設為 true 不強制回應 此對話方塊按下Back鍵即可關閉對話方塊
            //若設為 false 強制回應 此對話方塊按下Back鍵的動作不會有任何作用
            builder_fgpwd.setCancelable(false);


            //顯示對話方塊所需要的Layout及事件處理程式碼
            final AlertDialog dialog2 = builder_fgpwd.create();
            dialog2.show();
            View divider = dialog2.findViewById(dialog2.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            TextView alertTitle = (TextView) dialog2.findViewById(dialog2.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));

            //底部按鈕
            Button button1 = (Button) dialog2.findViewById(R.id.button1);
            Button button2 = (Button) dialog2.findViewById(R.id.button2);

            final EditText Cn_et_idno = (EditText) dialog2.findViewById(R.id.ed_uid);
            final EditText Cn_et_mobile = (EditText) dialog2.findViewById(R.id.ed_mobile);
            // The mobile field gets a numeric keyboard.
            Cn_et_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);

            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog2.dismiss();

                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String _get_pwd_str = "FP1" + Cn_et_idno.getText().toString().trim().toUpperCase() +
                            Cn_et_mobile.getText().toString().trim() ;

                    // The ID format is checked first, then an empty mobile field; either failure
                    // keeps the form open for correction.
                    if (!FN.Check_idno(Cn_et_idno.getText().toString())){
                        msg.ToastCenter(context.getString(R.string.mbr_login_text6));
                    }
                    else //手機號碼不可為空字
                    if ("".equals(Cn_et_mobile.getText().toString())){
                        msg.ToastCenter(context.getString(R.string.mbr_login_text9));
                    }
                    else {
                        // After any reply the form is dismissed, including "nok" and error
                        // replies, so a retry means opening the form again.
                        ws_memrm_return = WS.ws_memrm(FN.zone_loc, "MEMRM", FN.CCHAPIKey, FN.zone_loc,
                                _get_pwd_str);

                        if (ws_memrm_return.equals("nok")) {
                            msg.ToastCenter("網路中斷，請再試一次");
                        }
                        else if (ws_memrm_return.substring(3,4).equals("E")){//event result is error

                            msg.ToastCenter(FN.Get_memrm_msg(ws_memrm_return.substring(3,6)));

                        }
                        else {
                            Toast.makeText(context,context.getString(R.string.mbr_login_text8),Toast.LENGTH_LONG).show();
                        }
                        dialog2.dismiss();
                    }
                }
            });

        }
    }

    /**
     * Password change for idno, shown only when the network is connected; both entries must be
     * non-empty and identical before the request is sent.
     */
    public static void  Cn_Pwd_DLG(final Context context, String title, int icon, final String idno){
        final Notifier msg = new Notifier(context);
        if (FN.isNetworkConnected(context)) {
            final AlertDialog.Builder builder_cnpwd = builder3 = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View loginlayout = inflater.inflate(R.layout.login_chpwd_view, null);

            //利用setIcon()方法設定圖示。參數可以是資源id或drawable
            builder_cnpwd.setIcon(icon);
            //利用setTitle()方法設定標題
            builder_cnpwd.setTitle(title);

            //完成畫面Layout的設定
            builder_cnpwd.setView(loginlayout);

            //設定對話方塊是否為強制回應或不回應(按下手機上的Back鍵無任何作用)
            //若設為 true 不強制回應 此對話方塊按下Back鍵即可關閉對話方塊
            //若設為 false 強制回應 此對話方塊按下Back鍵的動作不會有任何作用
            builder_cnpwd.setCancelable(false);


            //顯示對話方塊所需要的Layout及事件處理程式碼
            final AlertDialog dialog2 = builder_cnpwd.create();
            dialog2.show();
            View divider = dialog2.findViewById(dialog2.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            TextView alertTitle = (TextView) dialog2.findViewById(dialog2.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));

            //底部按鈕
            Button button1 = (Button) dialog2.findViewById(R.id.button1);
            Button button2 = (Button) dialog2.findViewById(R.id.button2);
            final EditText Cn_et_pwd = (EditText) dialog2.findViewById(R.id.ed_1);
            final EditText Cn_et_pwd2 = (EditText) dialog2.findViewById(R.id.ed_2);

            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog2.dismiss();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The emptiness and equality checks use the untrimmed text, while the request
                    // uses the trimmed password, so " abc " typed twice is accepted and sent as
                    // "abc".
                    if ("".equals(Cn_et_pwd.getText().toString())){
                        msg.ToastCenter("密碼欄位必填!");
                    }
                    else //判斷輸入兩次密碼是否一致
                        if (!Cn_et_pwd2.getText().toString().equals(Cn_et_pwd.getText().toString())){
                        msg.ToastCenter("密碼不一致，請再次確認。");
                    }
                    else {
                        // The request is "CP2" followed by the ID and the new password, for
                        // example A123456789 and abc give "CP2A123456789abc"; unlike the other
                        // member requests, it goes to FN.zone.
                        String _cnpwd_str = "CP2" + idno + Cn_et_pwd.getText().toString().trim() ;
                        ws_memrm_return3 = WS.ws_memrm(FN.zone, "MEMRM", FN.CCHAPIKey, FN.zone,
                                _cnpwd_str);

                        // On "nok" or an error reply the form stays open so the user can retry;
                        // only the success box closes it, through its OK callback.
                        if (ws_memrm_return3.equals("nok")) {
                            msg.ToastCenter("網路中斷，請再試一次");
                        }
                        else if (ws_memrm_return3.substring(3,4).equals("E")){//event result is error
                            msg.ToastCenter(FN.Get_memrm_msg(ws_memrm_return3.substring(3,6)));

                        }
                        else {
                            msg.MessageBox('m',
                                    "變更密碼成功! ",
                                    "密碼變更成功！請使用新密碼登入系統，新密碼將在5分鐘內透過簡訊傳送到您的手機上，如未收到密碼簡訊，請確認您的電信商是否有設定阻擋商業簡訊設定。謝謝",
                                    "確 定",null,null,new Notifier.MessageBoxListener(){

                                        @Override
                                        public void clk_Button1() {//點圖鍵1執行的的程式
                                            dialog2.dismiss();
                                        }

                                        @Override
                                        public void clk_Button2() {//點圖鍵2執行的的程式

                                        }

                                        @Override
                                        public void clk_Button3() {

                                        }



                                    });


                        }
                    }

                }
            });

        }
    }

    /**
     * Registration form, shown only when the network is connected; the terms text scrolls inside
     * its TextView because of the ScrollingMovementMethod.
     */
    public static void  Reg_mem_DLG(final Activity context, String title, int icon, String text){
        final Notifier msg = new Notifier(context);
        if (FN.isNetworkConnected(context)) {
            final AlertDialog.Builder builder_regmem = builder3 = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View loginlayout = inflater.inflate(R.layout.login_regmem_view, null);

            //利用setIcon()方法設定圖示。參數可以是資源id或drawable
            builder_regmem.setIcon(icon);
            //利用setTitle()方法設定標題
            builder_regmem.setTitle(title);

            //完成畫面Layout的設定
            builder_regmem.setView(loginlayout);

            //設定對話方塊是否為強制回應或不回應(按下手機上的Back鍵無任何作用)
            //若設為 true 不強制回應 此對話方塊按下Back鍵即可關閉對話方塊
            //若設為 false 強制回應 此對話方塊按下Back鍵的動作不會有任何作用
            builder_regmem.setCancelable(false);


            //顯示對話方塊所需要的Layout及事件處理程式碼
            final AlertDialog dialog2 = builder_regmem.create();
            dialog2.show();
            View divider = dialog2.findViewById(dialog2.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            TextView alertTitle = (TextView) dialog2.findViewById(dialog2.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));

            //底部按鈕
            Button button1 = (Button) dialog2.findViewById(R.id.button1);
            Button button2 = (Button) dialog2.findViewById(R.id.button2);

            TextView reg_text = (TextView)dialog2.findViewById(R.id.reg_text);
            reg_text.setText(context.getString(R.string.mbr_login_text11));
            reg_text.setMovementMethod(new ScrollingMovementMethod());
            final EditText et_idno = (EditText) dialog2.findViewById(R.id.ed_uid);
            final EditText et_mobile = (EditText) dialog2.findViewById(R.id.ed_mobile);
            // The mobile field gets a numeric keyboard.
            et_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
            final EditText ed_bday = (EditText) dialog2.findViewById(R.id.ed_bday);
            // The birthday field fills from a wheel picker through FN_WHEEL.wheel_DLG; it opens
            // only when the field gains focus, so tapping a field that already has focus does not
            // open it again.
            ed_bday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus){
                          FN_WHEEL.wheel_DLG(context,"",ed_bday);
                    }
                }
            });


            // button1 closes the form without registering.
            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog2.dismiss();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //組成會員註冊資料字串
                    String suRequest = "SU1"+ et_idno.getText().toString().trim().toUpperCase() + et_mobile.getText().toString().trim() +
                            ed_bday.getText().toString().trim() ;

                    //判斷手機號碼欄位是否為空字串
                    if ("".equals(et_mobile.getText().toString())){
                        msg.ToastCenter(context.getString(R.string.mbr_login_text9));
                    }
                    else {
                        //身份證字號驗證
                        if (!FN.Check_idno(et_idno.getText().toString())){
                            msg.ToastCenter(context.getString(R.string.mbr_login_text6));
                        }
                        else {//生日欄位是否為空
                            if ("".equals(ed_bday.getText().toString())){
                                msg.ToastCenter(context.getString(R.string.mbr_login_text3));
                            }
                            else {

                                // Registration goes to FN.zone_loc; after any reply, success or
                                // not, the form is dismissed.
                                ws_memrm_return1 = WS.ws_memrm(FN.zone_loc, "MEMRM", FN.CCHAPIKey, FN.zone_loc,
                                        suRequest);

                                if (ws_memrm_return1.equals("nok")) {
                                    msg.ToastCenter("網路中斷，請再試一次");
                                }
                                else if (ws_memrm_return1.substring(3,4).equals("E")){//event result is error

                                    msg.ToastCenter(FN.Get_memrm_msg(ws_memrm_return1.substring(3,6)));

                                }
                                else {
                                    // On success the ID and birthday are saved as the member ID
                                    // and birthday, and the member is added as their own family
                                    // entry with remark "A" and that birthday.
                                    FN._adm_idno = FN.Set_SharePref(context,"edit", "_ADMIN_IDNO", et_idno.getText().toString());
                                    FN._adm_birthday = FN.Set_SharePref(context,"edit", "_ADMIN_BIRTHDAY", ed_bday.getText().toString());
                                    FN.Ist_Adm_family(context, et_idno.getText().toString(),
                                            et_idno.getText().toString(), "A",ed_bday.getText().toString());
                                    Toast.makeText(context, context.getString(R.string.mbr_login_text12), Toast.LENGTH_LONG).show();

                                }
                                dialog2.dismiss();
                            }

                        }
                    }
                }
            });

        }
    }

    /**
     * Logout confirmation; on confirm it deletes the member ID, remark and birthday preferences
     * and copies each returned value into the matching FN field.
     */
    public static void  mbr_logout_DLG(final Activity context, String title){

        final Notifier msg = new Notifier(context);
                    msg.MessageBox('i',
                            title, "登出會員","確 定","取 消",null,new Notifier.MessageBoxListener(){

                                @Override
                                public void clk_Button1() {//點圖鍵1執行的的程式

                                    FN._adm_idno = FN.Set_SharePref(context, "del", "_ADMIN_IDNO", "");
                                    FN._adm_remark = FN.Set_SharePref(context, "del", "_ADMIN_REMARK", "");
                                    FN._adm_birthday = FN.Set_SharePref(context, "del", "_ADMIN_BIRTHDAY", "");

                                    // FN.killall runs before the main screen starts, so the
                                    // logged-out session begins from a fresh main screen.
                                    FN.killall();
                                    Intent it = new Intent();
                                    it.setClass(context, Sys_main.class);
                                    context.startActivity(it);

                                }

                                @Override
                                public void clk_Button2() {//點圖鍵2執行的程式

                                }

                                @Override
                                public void clk_Button3() {

                                }


                            });

    }

    /**
     * Returns true when package information for packagename can be found; otherwise it shows an
     * install prompt and returns false at once, without waiting for the user.
     */
    public static boolean isAppInstalled_sys(final  Context context, final String packagename, final String appname, final String url) {

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data, so such a package still counts as found.
            return context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The install prompt keeps the default cancelable setting, and its confirm button
            // opens url with ACTION_VIEW.
            new AlertDialog.Builder(context).setTitle("系統提示!").setIcon(R.drawable.icon_health_100).setMessage("請先安裝"+ appname +
                    "APP，才能正常使用。").setPositiveButton("確認", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(url);

                    Intent it = new Intent(Intent.ACTION_VIEW, uri);

                    context.startActivity(it);
                }
            }).show();

            return false;
        }
    }

    /**
     * Non-cancelable update notice whose only button opens this app's store page; the screen
     * underneath stays as it was.
     */
    public static void AppUpdataDialog(final Context context){

        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        //setCancelable(true) ,可用Back back掉
        alertBox.setCancelable(false).setTitle("系統更新通知！")
                .setMessage("系統已發佈新版本，請立即更新後再使用!")
                .setCancelable(false)
                .setPositiveButton("確 認",
                        new DialogInterface.OnClickListener() {

                            // 建立事件處理函式
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=tw.org.ELRONIA");

                                Intent it = new Intent(Intent.ACTION_VIEW, uri);

                                context.startActivity(it);
                            }
                        }).show();
    }
  /**
   * Check-in dialog for a scanned code; the code is split into zone, clinic date, shift and doctor
   * number, and the user confirms their ID before the check-in request is sent.
   */
  public static void  Cr_Reg_Dialog(final Context context, String title, String msg_cont, final String code, String extra1, String extra2) {
        builder6 = new AlertDialog.Builder(context);
        builder6.setIcon(R.drawable.ic_zone_k);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View loginlayout = inflater.inflate(R.layout.opd_cr_view, null);
        builder6.setTitle(title);
        builder6.setMessage(msg_cont);
        builder6.setCancelable(false);
        builder6.setView(loginlayout);
        final AlertDialog dialog = builder6.create();
        dialog.show();

        TextView alertTitle = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        final TextView ed = (EditText) loginlayout.findViewById(R.id.ed_uid);
        LinearLayout layout2 = (LinearLayout) loginlayout.findViewById(R.id.layout2);
        // Each field is read after the first occurrence of its marker letter: one character after
        // Z, seven after O, one after S, and the rest after D. For example, Z1O1130105S2D0123
        // gives zone 1, date 1130105, shift 2 and doctor 0123. A missing marker makes indexOf
        // return -1, so that read starts at index 0.
        String _zone = code.toString().substring(code.toString().indexOf("Z")+1,code.toString().indexOf("Z")+2);
        String _opd_dat = code.toString().substring(code.toString().indexOf("O")+1,code.toString().indexOf("O")+8);
        String _shift = code.toString().substring(code.toString().indexOf("S")+1,code.toString().indexOf("S")+2);
        String _dr_no = code.toString().substring(code.toString().indexOf("D")+1,code.toString().length());
        //{"zone":"","opd_dat":"","shift":"","dr_no":"","idno":""}
        String _get_opd_cr = "{\"zone\":\""+_zone+"\",\"opd_dat\":\""+_opd_dat+"\",\"shift\":\""+_shift+"\",\"dr_no\":\""+_dr_no+"\",\"idno\":\"  \"}";
        // This first request is sent before any ID is known and its result is not kept; an
        // IOException is only printed and the dialog continues.
        try {
            WS_RG.SCAN_CR_QRCODE(FN.zone,_get_opd_cr,"");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (FN._page_idno.toString() != "") {
            ed.setText( FN._page_idno );
        }
        else {
            ed.setText("");
        }
        //底部按鈕
        final Notifier msg = new Notifier(context);
        Button button1 = (Button) loginlayout.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //判斷是否身份證號為空字串
                  if ("".equals(ed.getText().toString())){
                      msg.ToastCenter(context.getString(R.string.mbr_login_text1));
                  }
                  else {
                      //身份證字號驗證
                      if (!FN.Check_idno(ed.getText().toString())){
                          msg.ToastCenter(context.getString(R.string.mbr_login_text6));
                      }
                      else {
                          // Same JSON as before, but with the entered ID followed by one space
                          // inside its quotes.
                          String _get_opd_cr2 = "{\"zone\":\""+_zone+"\",\"opd_dat\":\""+_opd_dat+"\",\"shift\":\""+_shift+"\",\"dr_no\":\""+_dr_no+"\",\"idno\":\""+ ed.getText().toString()+" \"}";
                          _cr_json_str = WS_RG.GET_OPD_CR(FN.zone,"GET_OPD_CR", FN.CCHAPIKey, _get_opd_cr2);
                          try {
                              // The reply is wrapped in brackets so it can be parsed as a
                              // one-element array; if it cannot be parsed, _cr_msg falls back to
                              // the network-failure text.
                              JSONDecode("["+ _cr_json_str +"]");
                          } catch (JSONException e) {
                              e.printStackTrace();
                              _cr_msg = "網路中斷，請再試一次";
                          }

                          // The result box shows _cr_msg, and its OK opens the check-in list and
                          // finishes the current activity, so the context must be an Activity.
                          msg.MessageBox('0',
                                  "報到結果!", _cr_msg,"確 定",null,null,new Notifier.MessageBoxListener(){

                                      @Override
                                      public void clk_Button1() {//點圖鍵1執行的的程式
                                          Intent it = new Intent(context, Opd_cr.class);
                                          context.startActivity(it);
                                          ((Activity) context).finish();

                                      }

                                      @Override
                                      public void clk_Button2() {//點圖鍵2執行的的程式
                                      }

                                      @Override
                                      public void clk_Button3() {

                                      }
                                  });
                          // This dialog closes right after the result box is shown, leaving only
                          // the result box on screen.
                          dialog.dismiss();
                      }

                  }
            }
        });

        // Cancel also goes to the check-in list and finishes the current activity, so both ways
        // out of the dialog leave this screen.
        Button button2 = (Button) loginlayout.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                Intent it = new Intent(context, Opd_cr.class);
                context.startActivity(it);
                ((Activity) context).finish();
            }
        });

    }

    /**
     * Takes the first element of a JSON array and stores its trimmed code and message fields. For
     * example, [{"code":"00","message":" done "}] gives code 00 and message done. A missing key, a
     * first element that is not an object, or the text [null] from a null reply throws
     * JSONException to the caller.
     */
    private static void JSONDecode(String result) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
        _cr_code = jsonObject.getString("code").trim();
        _cr_msg  =  jsonObject.getString("message").trim();
    }
}
