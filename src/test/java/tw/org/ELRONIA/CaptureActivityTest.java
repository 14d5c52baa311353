package tw.org.ELRONIA;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import mytools.basic.FN;

/** A check-in code in an NV21 preview frame of the preview size reaches the check-in dialog. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    @Test
    public void previewFrameWithCheckInCodeOpensDialog() throws Exception {
        FN.zone = "K";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("discern_typ", "CR");
        CaptureActivity act = Robolectric.buildActivity(CaptureActivity.class, it).setup().get();
        Camera.Size s = act.camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode("ZKO1130525S1D1234", BarcodeFormat.QR_CODE, s.width, s.height);
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < s.height; y++)
            for (int x = 0; x < s.width; x++) nv21[y * s.width + x] = (byte) (m.get(x, y) ? 0 : 255);

        byte[] blank = new byte[nv21.length];
        Arrays.fill(blank, (byte) 200);
        shadowOf(act.camera).invokePreviewCallback(blank);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(act.camera).invokePreviewCallback(nv21);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
