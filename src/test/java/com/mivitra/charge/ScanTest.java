/*
 * Checks the "scanCode" bridge call: the page starts ScanActivity, which is built from that
 * intent, fed frames directly, and sends decoded text back through the page's callback before
 * finishing. It also covers a refused camera permission. The first open shows a tip, then a
 * permission request and, on denial, a toast; a later open shows a tip whose OK leads to the app's
 * settings and whose cancel closes the scanner. Each test shares one Page, so each scan() uses a
 * new callback id.
 */
package com.mivitra.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivitra.charge.activities.ScanActivity;
import com.mivitra.charge.permission.PermissionsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Page page;

    @Before
    public void setUp() {
        page = Page.open();
    }

    /**
     * The empty argument is enough to start scanning; the started intent is taken from the
     * application and run through setup (create, start, resume).
     */
    private ScanActivity scan() throws Exception {
        page.callAsync("scanCode", "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /**
     * A 400x400 white frame; with text, a 300x300 QR code is drawn at offset 50, leaving a 50 px
     * white margin around it for the decoder. A null text gives a blank frame.
     */
    private static Bitmap frame(String text) throws Exception {
        Bitmap frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // A set matrix bit is a dark module, so it becomes a black pixel.
                    frame.setPixel(50 + x, 50 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedCodeGoesBackToThePage() throws Exception {
        // Granting first lets the scanner start without any dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = scan();
        // A blank frame decodes nothing, so the page gets no answer and the scanner stays open.
        scan.getCameraScan().onFrame(frame(null));
        assertNull(page.answer());
        assertFalse(scan.isFinishing());

        // The encoded text comes back as "result" with a "success" code, and the scanner then
        // finishes.
        scan.getCameraScan().onFrame(frame("CHG-0042"));
        JSONObject result = new JSONObject(page.answer());
        assertEquals("CHG-0042", result.getString("result"));
        assertEquals("success", result.getString("code"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void refusedCameraLeadsToSettingsOrCloses() throws Exception {
        // No permission is granted, so the first open asks through the tip dialog.
        ScanActivity scan = scan();
        // The first tip's wording is about taking pictures; the later tip checked below uses the
        // scanning wording.
        assertEquals("需要打开相机权限才能使用拍照功能", tipText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(PermissionsHelper.REQ_CAMERA, request.requestCode);
        // The denial is fed back to the scanner itself, which shows a toast instead of scanning.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要打开相机权限才能使用扫码功能", ShadowToast.getTextOfLatestToast());
        // After the denial, frames produce no answer even when they hold a valid code.
        scan.getCameraScan().onFrame(frame("CHG-0042"));
        assertNull(page.answer());

        // On the second open, the tip's OK no longer requests the permission; it opens the system
        // page for this app's details.
        scan();
        assertEquals("需要打开相机权限才能使用扫码功能", tipText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_ok).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent names the app's own package in a "package:" Uri.
        assertEquals("package:cn.com.selnovo.chgapp", intent.getDataString());

        // On the third open, cancel on the tip closes the scanner.
        scan = scan();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertTrue(scan.isFinishing());
    }

    /**
     * Reads the content text of the most recent dialog.
     */
    private static String tipText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }
}
