/*
 * Wraps Android logging, two shared toasts and several AlertDialog-based boxes around one
 * caller-supplied Context. The log methods tag each entry with that context's simple class name.
 * Every dialog method follows the same path: it builds an AlertDialog.Builder, creates one click
 * listener that dispatches on the `which` code, lets baseDialog set the icon, title, message and
 * buttons, adds its own list or input view, and then shows the dialog. ProgressBox instead starts
 * a ProgressTask, an AsyncTask that shows a ProgressDialog and calls the listener's three hooks
 * before, during and after the background work. The ProgressTask change methods cast the context
 * to Activity to reach the UI thread.
 */
package mytools.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import tw.org.ELRONIA.R;

/**
 * Every member reads act, which the constructor sets once, so log tags, toasts and dialogs all
 * follow that one context.
 */
public class Notifier {
    /** 錯誤記錄 */
    public void LogError(String msg) { Log.e(act.getClass().getSimpleName(), msg); }
    /** 警告記錄 */
    public void LogWarning(String msg) { Log.w(act.getClass().getSimpleName(), msg); }
    /** 訊息記錄 */
    public void LogInfo(String msg) { Log.i(act.getClass().getSimpleName(), msg); }
    /** 除錯訊息記錄 */
    public void LogDebug(String msg) { Log.d(act.getClass().getSimpleName(), msg); }
    /** 詳細訊息記錄 */
    public void Log(String msg) { Log.v(act.getClass().getSimpleName(), msg); }

    /** 泡池通知(無狀態) - 一般 */
    public void Toast(String msg) {
        // Cancelling the centered toast first means at most one of the two shared toasts is
        // showing when this one appears.
        if (toastC != null) { toastC.cancel(); }
        // The toast is created once with the application context and then cached in a static
        // field, so later calls only swap its text and reuse the same Toast object.
        if (toastA == null) { toastA = Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT); }
        else { toastA.setText(msg); }
        toastA.show();
    }

    /** 泡池通知(無狀態) - 中央 */
    public void ToastCenter(String msg) {
        // This mirrors Toast(): the plain toast is cancelled so only the centered one remains.
        if (toastA != null) { toastA.cancel(); }
        // Gravity is set only when the toast is created; later calls change just the text, so the
        // cached toast stays centered.
        if (toastC == null) { toastC = Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT); toastC.setGravity(Gravity.CENTER, 0, 0); }
        else { toastC.setText(msg); }
        toastC.show();
    }

    /** android圖示樣式提示盒(無輸入)
     * msgType: constants - 提示盒類別 <p>
     * title: 標題 <p>
     * message: 訊息內容 <p>
     * buttonText1: positive按鈕文字，null=不產生此按鈕 <p>
     * buttonText2: neutral按鈕文字，null=不產生此按鈕 <p>
     * buttonText3: negative按鈕文字，null=不產生此按鈕 <p>
     * listener: MessageBoxListener <p>
     */
    public void MessageBox(int msgType, String title, String message, String buttonText1, String buttonText2, String buttonText3
            , final MessageBoxListener listener) {
        AlertDialog.Builder msgbox = new AlertDialog.Builder(act);
        // The button constants route to the listener methods: positive goes to clk_Button1,
        // neutral to clk_Button2 and negative to clk_Button3.
        DialogInterface.OnClickListener clist = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:   listener.clk_Button1(); break;
                    case DialogInterface.BUTTON_NEUTRAL:    listener.clk_Button2(); break;
                    case DialogInterface.BUTTON_NEGATIVE:   listener.clk_Button3(); break;
                }
            }
        };
        // With a null listener every button gets a null click listener, so pressing a button just
        // closes the dialog and no callback runs.
        DialogInterface.OnClickListener cl = (listener == null) ? null : clist;
        /* base dialog */
        baseDialog(msgbox, msgType, title, message, buttonText1, cl, buttonText2, cl, buttonText3, cl);
        msgbox.show();
    }

    /** android圖示樣式提示盒(文字輸入) <p>
     * msgType: constants - 提示盒類別 <p>
     * title: 標題 <p>
     * message: 訊息內容 <p>
     * inputText: 內定文字 <p>
     * buttonText1: positive按鈕文字，null=不產生此按鈕 <p>
     * buttonText2: neutral按鈕文字，null=不產生此按鈕 <p>
     * buttonText3: negative按鈕文字，null=不產生此按鈕 <p>
     * listener: InputBoxListener <p>
     */
    public void InputBox(int msgType, String title, String message, final String inputText, String buttonText1, String buttonText2, String buttonText3
            , final InputBoxListener listener) {
        AlertDialog.Builder msgbox = new AlertDialog.Builder(act);
        // The EditText is created per call and captured by the click listener below, which reads
        // it after the user has typed.
        final EditText txtInput = new EditText(act);
        txtInput.setText(inputText);
        // The whole default text is selected, so typing replaces it. inputText is dereferenced
        // here, so it must be non-null; an empty string gives an empty selection.
        txtInput.setSelection(0, inputText.length());
        msgbox.setView(txtInput);
        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when the button is clicked, not when the dialog is built. For
                // example, a default of "abc" edited to "abd" reaches the listener as "abd".
                String input = txtInput.getText().toString();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:   listener.clk_Button1(input); break;
                    case DialogInterface.BUTTON_NEUTRAL:    listener.clk_Button2(input); break;
                    case DialogInterface.BUTTON_NEGATIVE:   listener.clk_Button3(input); break;
                }
            }
        };
        /* base dialog */
        baseDialog(msgbox, msgType, title, message, buttonText1, cl, buttonText2, cl, buttonText3, cl);
        msgbox.show();
    }

    /** android圖示樣式背景工作盒
     * msgType: constants - 提示盒類別 <p> title: 標題 <p>
     * message: 訊息內容 <p>
     * maxProgress: 最大進度。0=不顯示進度 <p>
     * cancelable: 是否可依BACK鍵中途終止
     * listener: ProgressBoxTask <p>
     */
    public void ProgressBox(int msgType, String title, String message, int maxProgress, boolean cancelable, ProgressBoxTask listener) {
        // A new task is created on every call, because an AsyncTask instance can be executed only
        // once.
        new ProgressTask(msgType, title, message, maxProgress, cancelable, listener).execute();
    }

    /** android圖示樣式提示盒(選單列表)
     * msgType: constants - 提示盒類別 <p>
     * title: 標題 <p>
     * menuItems: 選項陣列 <p>
     * buttonText1: positive按鈕文字，null=不產生此按鈕 <p>
     * buttonText2: neutral按鈕文字，null=不產生此按鈕 <p>
     * buttonText3: negative按鈕文字，null=不產生此按鈕 <p>
     * listener: MenuListListener <p>
     */
    public void MenuList(int msgType, String title, final String[] menuItems, String buttonText1, String buttonText2, String buttonText3
            , final MenuListListener listener) {
        AlertDialog.Builder msgbox = new AlertDialog.Builder(act);
        DialogInterface.OnClickListener clist = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:   listener.clk_Button1(); break;
                    case DialogInterface.BUTTON_NEUTRAL:    listener.clk_Button2(); break;
                    case DialogInterface.BUTTON_NEGATIVE:   listener.clk_Button3(); break;
                    // Buttons report negative constants while list taps report the zero-based item
                    // index, so any non-button code is an item. Tapping the third entry calls
                    // clk_MenuItem(2, menuItems).
                    default:                                listener.clk_MenuItem(which, menuItems); break;
                }
            }
        };
        DialogInterface.OnClickListener cl = (listener == null) ? null : clist;
        /* base dialog */
        baseDialog(msgbox, msgType, title, null, buttonText1, cl, buttonText2, cl, buttonText3, cl);
        // The list shares the button listener. Tapping an item both reports it and closes the
        // dialog, which is how AlertDialog lists behave.
        msgbox.setItems(menuItems, cl);
        msgbox.show();
    }

    /** android圖示樣式提示盒(選項單)
     * msgType: constants - 提示盒類別 <p>
     * title: 標題 <p>
     * menuItems: 選項陣列
     * checkedItem: 指定選中項目(0~) <p>
     * buttonText1: positive按鈕文字，null=不產生此按鈕 <p>
     * buttonText2: neutral按鈕文字，null=不產生此按鈕 <p>
     * buttonText3: negative按鈕文字，null=不產生此按鈕 <p>
     * listener: SingleChoiceListener <p>
     */
    public void SingleChoice(int msgType, String title, final String[] menuItems, final int checkedItem, String buttonText1, String buttonText2, String buttonText3
            , final SingleChoiceListener listener) {
        AlertDialog.Builder msgbox = new AlertDialog.Builder(act);
        DialogInterface.OnClickListener clist = new DialogInterface.OnClickListener() {
            // Both fields live inside this per-dialog listener. oldChecked never changes after
            // this point, while newChecked follows each item tap; -1 means nothing is selected.
            int oldChecked = checkedItem;   /* 原始選中項目  -1 = none */
            int newChecked = checkedItem;   /* 新的選中項目  -1 = none */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:   listener.clk_Button1(dialog, menuItems, newChecked, oldChecked); break;
                    case DialogInterface.BUTTON_NEUTRAL:    listener.clk_Button2(dialog, menuItems, newChecked, oldChecked); break;
                    case DialogInterface.BUTTON_NEGATIVE:   listener.clk_Button3(dialog, menuItems, newChecked, oldChecked); break;
                    default:
                        // Example: with checkedItem 2, tapping item 0 and then pressing positive
                        // calls clk_Button1 with newChecked 0 and oldChecked 2.
                        newChecked = which;
                        listener.clk_MenuItem(dialog, which, menuItems, newChecked, oldChecked);
                        break;
                }
            }
        };
        DialogInterface.OnClickListener cl = (listener == null) ? null : clist;
        /* base dialog */
        baseDialog(msgbox, msgType, title, null, buttonText1, cl, buttonText2, cl, buttonText3, cl);
        // A single-choice tap does not close the dialog, so it stays open until a button is
        // pressed. The DialogInterface passed to each callback lets the listener dismiss it
        // itself.
        msgbox.setSingleChoiceItems(menuItems, checkedItem, cl);
        AlertDialog dialog = msgbox.create();
        dialog.show();
    }

    /** android圖示樣式提示盒(多重選擇)
     * msgType: constants - 提示盒類別 <p>
     * title: 標題 <p>
     * menuItems: 選項陣列 <p>
     * oldChecked: 原始選中狀態 <p>
     * buttonText1: positive按鈕文字，null=不產生此按鈕 <p>
     * buttonText2: neutral按鈕文字，null=不產生此按鈕 <p>
     * buttonText3: negative按鈕文字，null=不產生此按鈕 <p>
     * listener: MultiChoiceListener <p>
     */
    public void MultiChoice(int msgType, String title, final String[] menuItems, final boolean[] oldChecked, String buttonText1, String buttonText2, String buttonText3
            , final MultiChoiceListener listener) {
        AlertDialog.Builder msgbox = new AlertDialog.Builder(act);
        // The clone keeps the caller's array as the untouched original. The dialog and the
        // checkbox listener then write only into newChecked. Example: old {true,false}, after
        // ticking item 1, gives new {true,true} while old stays {true,false}.
        final boolean[] newChecked = oldChecked.clone();
        DialogInterface.OnClickListener clist = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:   listener.clk_Button1(dialog, menuItems, newChecked, oldChecked); break;
                    case DialogInterface.BUTTON_NEUTRAL:    listener.clk_Button2(dialog, menuItems, newChecked, oldChecked); break;
                    case DialogInterface.BUTTON_NEGATIVE:   listener.clk_Button3(dialog, menuItems, newChecked, oldChecked); break;
                }
            }
        };
        // Checkbox taps arrive through OnMultiChoiceClickListener, not the button listener. This
        // listener is always attached, so newChecked is updated even when there is no listener to
        // notify.
        DialogInterface.OnMultiChoiceClickListener clistm = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which, boolean isChecked) {
                // which is the item index, so it must lie within the bounds of the cloned array;
                // it does when menuItems and oldChecked have the same length.
                newChecked[which] = isChecked;
                if (listener != null) {
                    listener.clk_MenuItem(dialog, which, isChecked, menuItems, newChecked, oldChecked);
                }
            }
        };
        // Only the button callbacks are dropped when the listener is null. Item state is still
        // tracked by clistm.
        DialogInterface.OnClickListener cl = (listener == null) ? null : clist;
        /* base dialog */
        baseDialog(msgbox, msgType, title, null, buttonText1, cl, buttonText2, cl, buttonText3, cl);
        // newChecked supplies the starting tick state, and clistm updates it in place as the user
        // ticks boxes.
        msgbox.setMultiChoiceItems(menuItems, newChecked, clistm);
        msgbox.show();
    }

    /** android圖示樣式提示盒基本設定 <p>
     * msgType: constants - 提示盒類別 <p>
     * title: 標題 <p>
     * message: 訊息內容 <p>
     * buttonText1: positive按鈕文字 <p>
     * buttonText2: neutral按鈕文字 <p>
     * buttonText3: negative按鈕文字 <p>
     *              null=不產生此按鈕
     * @param msgbox AlertDialog
     * @param msgType 提示盒圖示
     * @param title 標題文字
     * @param message 訊息文字
     * @param buttonText1 positive按鈕文字
     * @param clkfun1 positive按鈕動作
     * @param buttonText2 neutral按鈕文字
     * @param clkfun2 neutral按鈕動作
     * @param buttonText3 negative按鈕文字
     * @param clkfun3 negative按鈕動作
     */
    private void baseDialog(AlertDialog.Builder msgbox, int msgType
            , String title, String message
            , String buttonText1, DialogInterface.OnClickListener clkfun1
            , String buttonText2, DialogInterface.OnClickListener clkfun2
            , String buttonText3, DialogInterface.OnClickListener clkfun3) {
        // Any exception from decoding or setting the icon is discarded, and the rest of the setup
        // still runs.
        try {
            msgbox.setIcon(decodeIcon(msgType));
        }catch(Exception e){}
        // A null title or message is not set on the builder at all.
        if (title != null) { msgbox.setTitle(title); }
        if (message != null) { msgbox.setMessage(message); }
        // A button is added only for non-null text, so passing all three texts as null gives a
        // dialog with no buttons.
        if (buttonText1 != null) { msgbox.setPositiveButton(buttonText1, clkfun1); }
        if (buttonText2 != null) { msgbox.setNeutralButton(buttonText2, clkfun2); }
        if (buttonText3 != null) { msgbox.setNegativeButton(buttonText3, clkfun3); }
    }

    /** 解碼android圖示 - 此為自訂圖示 <p>
     * iconType: modeType <p>
     * @param iconType 提示盒圖示類別修飾字元
     * @return 圖示資源ID或修飾字元
     */
    private int decodeIcon(int iconType) {
        int icon;
        // The int is compared with char literals, which Java widens to int. Passing '!' selects
        // the alert icon and 'P' the phone-in-talk icon.
        switch (iconType) {
            case '!': icon = android.R.drawable.ic_dialog_alert; break;
            case '#': icon = android.R.drawable.ic_dialog_dialer; break;
            case '@': icon = android.R.drawable.ic_dialog_email; break;
            case '0': icon = R.drawable.ic_info_black_24dp; break;
            case 'P': icon = R.drawable.ic_baseline_phone_in_talk; break;
            case '?': icon = android.R.drawable.ic_menu_help; break;
            case 'i': icon = android.R.drawable.ic_dialog_info; break;
            case 'x': icon = android.R.drawable.ic_menu_close_clear_cancel; break;
            case 'd': icon = android.R.drawable.ic_menu_delete; break;
            case 'm': icon = R.drawable.ic_round_message_24; break;
            case 'l': icon = R.drawable.ic_phone_white_24dp; break;
            case 'p': icon = R.drawable.ic_content_paste_black_24dp; break;
            case 'c': icon = R.drawable.ic_date_range_black_24dp; break;
            // Any other value is returned unchanged, so a caller can pass a drawable resource ID
            // directly as msgType.
            default:  icon = iconType; break;
        }
        return icon;
    }

    /** 字元類別提示盒(無動作) */
    public void MessageBox(char msgType, String title, String message, String buttonText1, Object extra, MessageBoxListener listener) {}

    /** 多重選擇提示盒點擊項目監聽 */
    public interface MultiChoiceListener {
        /** 項目點擊 */
        void clk_MenuItem(DialogInterface dialog, int which, boolean isChecked, final String[] allItems, final boolean[] changedChecked, final boolean[] originalChecked);
        /** 確定點擊 */
        void clk_Button1(DialogInterface dialog, final String[] allItems, final boolean[] changedChecked, final boolean[] originalChecked);
        /** 中立點擊 */
        void clk_Button2(DialogInterface dialog, final String[] allItems, final boolean[] changedChecked, final boolean[] originalChecked);
        /** 取消點擊 */
        void clk_Button3(DialogInterface dialog, final String[] allItems, final boolean[] changedChecked, final boolean[] originalChecked);
    }

    /** 單選提示盒點擊項目監聽 */
    public interface SingleChoiceListener {
        /** 項目點擊 */
        void clk_MenuItem(DialogInterface dialog, int which, final String[] allItems, final int changedChecked, final int originalChecked);
        /** 確定點擊 */
        void clk_Button1(DialogInterface dialog, final String[] allItems, final int changedChecked, final int originalChecked);
        /** 中立點擊 */
        void clk_Button2(DialogInterface dialog, final String[] allItems, final int changedChecked, final int originalChecked);
        /** 取消點擊 */
        void clk_Button3(DialogInterface dialog, final String[] allItems, final int changedChecked, final int originalChecked);
    }

    /** 選單提示盒點擊項目監聽 */
    public interface MenuListListener {
        /** 項目點擊 */
        void clk_MenuItem(int which, final String[] allItems);
        /** 確定點擊 */
        void clk_Button1();
        /** 中立點擊 */
        void clk_Button2();
        /** 取消點擊 */
        void clk_Button3();
    }

    /** 背景工作監聽 */
    public interface ProgressBoxTask {
        /** 先執行前置作業
         * @param task AsyncTask
         */
        void before_Execute(ProgressTask task);

        /** 背景處理作業 */
        void do_Execute(ProgressTask task);

        /** 後續處理作業
         * @param task AsyncTask
         */
        void after_Execute(ProgressTask task);
    }

    /** 輸入提示盒點擊項目監聽 */
    public interface InputBoxListener {
        /** 確定點擊 */
        void clk_Button1(String input);
        /** 中立點擊 */
        void clk_Button2(String input);
        /** 取消點擊 */
        void clk_Button3(String input);
    }

    /** 提示盒點擊項目監聽 */
    public interface MessageBoxListener {
        /** 確定點擊 */
        void clk_Button1();
        /** 中立點擊 */
        void clk_Button2();
        /** 取消點擊 */
        void clk_Button3();
    }

    /** 背景工作內部管理作業 */
    public class ProgressTask extends AsyncTask<Void, Integer, Void> {
        /**
         * This is the caller's hook object. onPreExecute, doInBackground and onPostExecute each
         * forward to it, passing this task so the hooks can call the change methods.
         */
        ProgressBoxTask task;
        /**
         * The dialog is created in the constructor and reused by every lifecycle callback and
         * change method of this task.
         */
        ProgressDialog progressDialog;

        /** 建構子 <p>
         * @param msgType: 提示盒圖示 <p>
         * @param title: 標題 <p>
         * @param message: 訊息內容 <p>
         * @param maxProgress: 最大進度。0=不顯示進度 <p>
         * @param cancelable: 是否可依BACK鍵中途終止
         * @param listener: ProgressBox事件
         */
        public ProgressTask(int msgType, String title, String message, int maxProgress, boolean cancelable, final ProgressBoxTask listener) {
            task = listener;
            progressDialog = new ProgressDialog(act);
            progressDialog.setIcon(decodeIcon(msgType));
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            // A maxProgress of 0 gives an indeterminate spinner. Any other value gives a bar
            // running from 0 to max; with max 50, changeProgress(25) shows it half full.
            if (maxProgress == 0) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            } else {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setMax(maxProgress);
            }
            if (cancelable) {
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the dialog cancels the task with interruption. AsyncTask then
                    // skips onPostExecute, so after_Execute does not run after a cancel.
                    @Override public void onCancel(DialogInterface dialog) { cancel(true); }
                });
                // The button calls dialog.cancel(), which fires the cancel listener above, so BACK
                // and this button both end in cancel(true).
                progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                });
            } else {
                // With cancelable false, BACK does not close the dialog, and no cancel button is
                // added.
                progressDialog.setCancelable(false);
            }
        }

        /* 準備顯示進度框、物件初始化、變數 */
        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground, so the dialog is already showing
            // when before_Execute runs.
            progressDialog.show();
            task.before_Execute(this);
        }

        /* 執行背景工作 */
        @Override
        protected Void doInBackground(Void... params) {
            // do_Execute runs on a worker thread, so it should change the dialog only through the
            // change methods, which post to the UI thread.
            task.do_Execute(this);
            return null;
        }

        /* 作業完成後回復參數 */
        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before after_Execute, so the hook runs with the progress box
            // already gone.
            progressDialog.dismiss();
            task.after_Execute(this);
        }

        /** 更換圖示
         * @param msgType 圖示類別
         */
        public void changeIcon(final int msgType) {
            ((Activity)act).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread needs act to be an Activity; any other Context makes the cast
                    // throw ClassCastException before anything is posted.
                    progressDialog.setIcon(decodeIcon(msgType));
                }
            });
        }

        /** 更換標題
         * @param title 新的標題
         */
        public void changeTitle(final String title) {
            ((Activity)act).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new title is posted to the UI thread so it can be called from
                    // do_Execute.
                    progressDialog.setTitle(title);
                }
            });
        }

        /** 更換訊息
         * @param message 新的訊息
         */
        public void changeMessage(final String message) {
            ((Activity)act).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Message updates are posted to the UI thread the same way as title updates.
                    progressDialog.setMessage(message);
                }
            });
        }

        /** 進度處理
         * @param progress 更新進度
         */
        public void changeProgress(final int progress) {
            ((Activity)act).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value is measured against the maximum from the constructor or
                    // changeProgressMax. It only shows as a bar when the task was built with a
                    // nonzero maxProgress.
                    progressDialog.setProgress(progress);
                }
            });
        }

        /** 最大進度更新
         * @param maxProgress 最大進度值，不為零
         */
        public void changeProgressMax(final int maxProgress) {
            // The new maximum is set on the calling thread, not posted through runOnUiThread like
            // the other change methods.
            progressDialog.setMax(maxProgress);
        }
    }

    /**
     * This is the parent context from the constructor. The dialogs and log tags use it directly,
     * and the toasts use its application context.
     */
    Context act;
    /**
     * The toasts are static, so every Notifier shares them. Each toast keeps the application
     * context, not the screen that created it.
     */
    private static Toast toastA;
    private static Toast toastC;
    /** 建構子
     * @param activity 指定的父畫面
     */
    public Notifier(Context activity) { act = activity; }
}
