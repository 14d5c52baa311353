/*
 * Runs a camera preview, decodes QR codes from its frames and routes the first decoded text
 * according to the mode passed in the launching intent. onResume opens and configures the camera
 * and onPause releases it. surfaceCreated attaches the preview whenever both a camera and a valid
 * surface exist, so it is reached either from the surface callback or directly from onResume.
 * onPreviewFrame stores the text in qrcode and sets done, which blocks further decoding until the
 * button in bad_code clears it. In MD mode Chk_chroni_Task takes over: its reply either launches
 * Drug_receive and finishes, or falls back to bad_code.
 */
package tw.org.ELRONIA;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_PHARM;

/**
 * QR scanner. Camera preview frames (NV21, preview size) are decoded with zxing. Extra
 * discern_typ "CR" hands the text to the check-in dialog; "MD" checks the chronic-prescription
 * code ("xx=P1&yy=P2") with CHK_CHRONI and opens Drug_receive.
 */
public class CaptureActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    Context act = this;
    Notifier msg = new Notifier(act);
    Camera camera;
    /**
     * Preview size read in onResume and used to size the luminance source; while it is still null,
     * onPreviewFrame ignores every frame.
     */
    Camera.Size size;
    SurfaceHolder holder;
    /**
     * qrcode holds the last decoded text; Chk_chroni_Task.onPostExecute reads it again to pass it
     * on as PHARM_QRCODE.
     */
    String discern_typ, qrcode;
    /*已解出一個碼，後續畫面不再解碼*/
    boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        FN.os_policy();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_capture));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // A value other than CR or MD still decodes and sets done, but does nothing with the text,
        // so scanning stops after the first code.
        discern_typ = getIntent().getStringExtra("discern_typ");
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission the request is made and the method returns with camera still
        // null, so surfaceCreated does nothing until a later onResume opens it.
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        try {
            // A failed open throws a RuntimeException; a null camera fails at getParameters with a
            // NullPointerException, also a RuntimeException, so both end in the toast and finish
            // below.
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            List<String> fm = p.getSupportedFocusModes();
            // Continuous-picture focus is set only when the device lists it; otherwise the default
            // parameters stay untouched.
            if (fm != null && fm.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(p);
            }
            size = camera.getParameters().getPreviewSize();
            // The rotation applies only to the on-screen preview; frames given to onPreviewFrame
            // keep the sensor orientation, so the reader receives them unrotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // After a pause without losing the surface (e.g. the permission dialog) no
            // surfaceCreated follows, so the preview starts here.
            if (holder.getSurface() != null && holder.getSurface().isValid()) surfaceCreated(holder);
        } catch (RuntimeException e) {
            msg.ToastCenter(getString(R.string.capture_no_camera));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera; nulling the field makes surfaceCreated a no-op until the next
            // onResume.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: onResume runs again and opens the camera. Denied: nothing to scan with.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) finish();
    }

    public void surfaceCreated(SurfaceHolder h) {
        // Also guards the system callback that arrives while the permission is still pending.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(h);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder h, int format, int w, int ht) {
    }

    public void surfaceDestroyed(SurfaceHolder h) {
    }

    public void onPreviewFrame(byte[] data, Camera cam) {
        // After one successful decode, every later frame returns here until done is cleared.
        if (done || size == null) return;
        try {
            // The Y plane of an NV21 frame is the luminance the reader needs.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // The whole preview frame is scanned; decode throws when a frame holds no readable QR
            // code, and the catch below waits for the next frame.
            qrcode = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return; // 此畫面無條碼，等下一張
        }
        // done is set only after a successful decode, so failed frames never block scanning.
        done = true;
        if ("CR".equals(discern_typ)) {
            // Cr_Reg_Dialog cuts Z<zone> O<7-digit date> S<shift> D<dr_no> out of the text.
            if (qrcode.matches(".*Z.+O\\d{7}.*S.+D.+")) {
                FN_MsgDialog.Cr_Reg_Dialog(act, getString(R.string.opd_cr_text1), getString(R.string.capture_cr_msg), qrcode, "", "");
            } else {
                bad_code(getString(R.string.capture_err));
            }
        } else if ("MD".equals(discern_typ)) {
            // When offline, the error dialog is shown and done stays true, so no further frame is
            // decoded.
            if (FN.isNetworkConnected(act)) new Chk_chroni_Task().execute(qrcode);
            else FN_MsgDialog.API_ERROR_Dialog(act);
        }
    }

    /** Shows why the code was refused; 確 定 resumes scanning. */
    private void bad_code(String text) {
        msg.MessageBox('m', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_capture), text, "確 定", null, null,
                new Notifier.MessageBoxListener() {
                    @Override
                    public void clk_Button1() {
                        // Clearing done lets the very next preview frame be decoded again.
                        done = false;
                    }

                    @Override
                    public void clk_Button2() {
                    }

                    @Override
                    public void clk_Button3() {
                    }
                });
    }

    /**
     * Checks the scanned prescription code; a bookable ("1") or booked ("2") one opens
     * Drug_receive with the reply's fields as extras.
     */
    class Chk_chroni_Task extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... no) {
            try {
                // For xx=P1&yy=P2 the split gives xx=P1 and yy=P2, and substring(3) leaves P1 and
                // P2 as the two arguments.
                String[] s = no[0].split("&");
                return WS_PHARM.ws_chk_chroni(FN.zone, "CHK_CHRONI", FN.CCHAPIKey, s[0].substring(3), s[1].substring(3));
            } catch (Exception e) {
                // Text without an ampersand makes s[1] throw, so this path returns "null"; parsing
                // "null" in onPostExecute then throws JSONException and the generic capture_err
                // message is shown.
                return "null"; // 非慢箋QRCODE
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            FN.show_ProgressDialog(act, "", "讀取資料中...");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FN.pb.dismiss();
            String err = getString(R.string.capture_err);
            try {
                // Only the first element of the reply array is read.
                JSONObject json = new JSONArray(result).getJSONObject(0);
                String status = json.get("ORD_STATUS").toString();
                if (status.equals("1") || status.equals("2")) {
                    Intent it = new Intent(act, Drug_receive.class);
                    it.putExtra("PHARM_QRCODE", qrcode);
                    // Six reply fields are copied as extras; if one is missing, get throws
                    // JSONException before startActivity, and the refusal keeps capture_err.
                    for (String k : new String[]{"ORD_DAT", "ORD_DAT_S", "ORD_DAT_E", "ORD_STATUS", "ORD_DR_NO", "ORD_MSG"}) {
                        it.putExtra(k, json.get(k).toString());
                    }
                    startActivity(it);
                    finish();
                    return;
                }
                // For any other status, the reply's own ORD_MSG replaces the generic error text.
                err = json.get("ORD_MSG").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bad_code(err);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; R.id.home is the item in the sys_main menu,
        // which opens Sys_main with a fade.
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
