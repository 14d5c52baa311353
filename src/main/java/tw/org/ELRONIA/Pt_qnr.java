/*
 * Shows a web questionnaire page for one patient visit inside a WebView, with a thin custom
 * progress bar above it. onCreate sets up the toolbar, then findViews reads the "acc_no" and
 * "opd_kind" extras, builds the WebView and loads the address from Get_QNR_Url, but only when a
 * network is connected. While the page loads, MyWebChromeClient writes a target into realProgress,
 * and a Timer task steps the bar toward that target off the main thread, posting redraw and finish
 * messages to processHandler. The WebView is put on screen only once loading completes, and
 * onDestroy destroys it and cancels the timer.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS;

public class Pt_qnr extends AppCompatActivity {
    Context act = Pt_qnr.this;
    Notifier msg = new Notifier(act);

    /**
     * Message codes for processHandler: LOADFINISH hides the progress layout and ISLOADING redraws
     * the bar.
     */
    private final int LOADFINISH = 0;
    private final int ISLOADING = 1;
    /**
     * Full progress value, which onProgressChanged compares against both realProgress and the raw
     * WebView progress.
     */
    protected final int FINISH = 100;
     /**
      * Period in milliseconds between ticks of the progress animation.
      */
     protected static final long REFRESHTIME = 350;
    /**
     * One timer per screen holds the progress task; onDestroy cancels it, and a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Step added to currentProgress on each tick, so the bar gains at most 5 points every 350 ms.
     */
    private static int increase = 5;
    /**
     * Target the animated bar may climb to. onProgressChanged writes it on the main thread and the
     * timer task reads it on the timer thread; being static, it is shared by every instance of
     * this screen.
     */
    private static int realProgress;
    private String _acc_no;
    private String _opd_kind;
    private String _qnr_url;
    private String ws_return;
    private WebView webView;
    private RelativeLayout processLayout,webContent;
    private LoadingProcessView lpv;
    /**
     * Height in pixels given to the progress layout in findViews.
     */
    private int processHeight = 20;
    private TimerTask progressTask;
    /**
     * Value the animated bar shows; closeTimer resets it to 0.
     */
    private int currentProgress = 0;
    /**
     * True while the progress task is scheduled, so the task is handed to the timer only once per
     * load.
     */
    private boolean isProgressVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt_qnr);
        FN.os_policy();
        initToolbar();
        findViews();
    }
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + "門診_" + getString(R.string.title_activity_pt_qnr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }
    private void findViews() {


        // Everything below runs only with a network; without one the screen keeps its bare layout
        // and loads no page.
        if (FN.isNetworkConnected(act)) {
            _acc_no = getIntent().getStringExtra("acc_no");
            _opd_kind = getIntent().getStringExtra("opd_kind");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The "opd_kind" extra must be present, since equals is called on it; any value other
            // than "opd" or "ipd" keeps the title set in initToolbar.
            if (_opd_kind.equals("opd")) {
                toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + "門診_" + getString(R.string.title_activity_pt_qnr));
            } else if (_opd_kind.equals("ipd")) {
                toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + "住院_" + getString(R.string.title_activity_pt_qnr));
            }

            lpv = new LoadingProcessView(this);
            processLayout = (RelativeLayout) findViewById(R.id.widget_progress);
            processLayout.getLayoutParams().height = processHeight;
            processLayout.addView(lpv, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            webContent = (RelativeLayout) findViewById(R.id.web_body);
            // The WebView is created here but attached to web_body only when loading finishes in
            // onProgressChanged.
            webView = new WebView(this);
            webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new MyWebChromeClient());

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setSaveFormData(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.getActiveNetworkInfo();
            if (FN.isNetworkConnected(Pt_qnr.this)) {
                webView.loadUrl(Get_QNR_Url(_opd_kind, _acc_no));
            } else {
                FN_MsgDialog.API_ERROR_Dialog(act);
            }
        }
    }

    /*取得問卷回覆網址*/
    public static String Get_QNR_Url(String opd_kind,String acc_no) {
        // The address is whatever WS.ws_get_qnr returns for FN.zone, the request name "GET_QNR",
        // FN.CCHAPIKey and the two arguments, so FN.zone must already be chosen.
        return WS.ws_get_qnr(FN.zone, "GET_QNR", FN.CCHAPIKey,opd_kind,acc_no);
    }

    /**
     * Built with the default constructor while the activity is created on the main thread, so
     * messages are handled on the main looper; the timer task posts here because views may only be
     * redrawn or hidden from that thread.
     */
    private Handler processHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ISLOADING:
                    if (lpv != null) {
                        lpv.invalidate();
                    }
                    break;
                case LOADFINISH:
                    if (processLayout != null) {
                        processLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cancels the scheduled task, fills the bar to 100 without animation, and resets
     * currentProgress, isProgressVisible and progressTask so a later onProgressChanged builds and
     * schedules a fresh task.
     */
    private void closeTimer() {
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (lpv != null) {
            lpv.setProgress(FINISH, false);
        }
        currentProgress = 0;
        isProgressVisible = false;
        progressTask = null;
    }

    /**
     * The timer's thread and the page's load end with the screen; the WebView is stopped first so
     * no later progress call schedules on the cancelled timer.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        timer.cancel();
        super.onDestroy();
    }


    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page follows loads in this same WebView; returning true tells WebView
            // the host handled it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only when there is none does the key
        // close the screen as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Above 30 the bar is also redrawn on every progress report, besides the timer ticks.
            if (newProgress > 30) {
                processHandler.sendMessage(processHandler.obtainMessage(ISLOADING));
            }
            if (progressTask == null) {
                // Each tick adds increase. If the result is still below realProgress, the bar
                // shows it and a redraw is posted; otherwise the step is undone so the bar waits
                // for a higher target. Example: currentProgress 75 with realProgress 80 gives 80,
                // which is not below 80, so it falls back to 75.
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        currentProgress += increase;
                        if (currentProgress < realProgress && lpv != null) {
                            System.out.println("currentProgress: " + currentProgress);
                            lpv.setProgress(currentProgress, true);
                            processHandler.sendMessage(processHandler.obtainMessage(ISLOADING));
                        } else {
                            currentProgress -= increase;
                        }

                    }
                };
            }
            if (!isProgressVisible) {
                isProgressVisible = true;
                if (processLayout != null) {
                    processLayout.setVisibility(View.VISIBLE);
                }
                // The first run comes after 20 ms, then one every REFRESHTIME ms until closeTimer
                // cancels the task.
                timer.schedule(progressTask, 20, REFRESHTIME);

            }

            // Maps 0–100 onto 75–100: (20 + 300) >> 2 = 80 and (100 + 300) >> 2 = 100. Only 100
            // yields FINISH, since (99 + 300) >> 2 = 99.
            realProgress = (newProgress + 300) >> 2;//一般進度部分
            // Loading ends either when the animated bar reaches 95, possible once newProgress is
            // 84 or more ((84 + 300) >> 2 = 96), or when the page reports 100; only the second
            // case also fills the bar and hides its layout.
            if (currentProgress >= 95 || realProgress == FINISH) {//進度完成
                closeTimer();
                if (newProgress == FINISH) {
                    if (lpv != null) {
                        lpv.setProgress(newProgress, false);
                    }
                    processHandler.sendMessage(processHandler.obtainMessage(LOADFINISH));
                }
                // removeAllViews detaches the WebView if an earlier completion already added it,
                // since adding a view that still has a parent throws.
                webContent.removeAllViews();
                webContent.addView(webView);
                webView.requestFocus();
            }
            super.onProgressChanged(view, newProgress);
        }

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
            // The app's own home item from the sys_main menu opens Sys_main, while
            // android.R.id.home is the toolbar's up arrow and acts as Back. Every other item is
            // consumed with no action.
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
