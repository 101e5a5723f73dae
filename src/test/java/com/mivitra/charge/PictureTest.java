/*
 * Drives the page's "chooseImage" bridge call through the camera, album, unreadable-file and
 * refused-permission paths. Each test opens a fresh Page and grants or withholds permissions on
 * the test Application. It then takes the activity the app started for a result, writes a JPEG
 * where that activity would have saved it, and feeds the result back into MainActivity. The
 * picture is prepared off the UI thread, so the page's callback is polled by waitForAnswer.
 * assertPictureFits then checks the base64 JPEG sent to the page against the file the app reports.
 */
package com.mivitra.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.mivitra.charge.permission.PermissionsHelper;
import com.mivitra.charge.tools.picture.PictureTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives real bitmap pixels, so the JPEGs written here can be compressed and
 * decoded back at their true sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
    /**
     * Permissions are granted on this Application, which Page.open also points the app's
     * singletons at.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Page page;

    @Before
    public void setUp() {
        // Every test starts from a new MainActivity with the privacy agreement already saved and a
        // fresh callback counter.
        page = Page.open();
    }

    private static void writePicture(File file) throws Exception {
        // 1200x1600 keeps the 3:4 shape that assertPictureFits expects after scaling: 1200*3/8 =
        // 450 and 1600*3/8 = 600.
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The picture is made ready off the UI thread: waits for the page's answer.
     */
    private String waitForAnswer() throws Exception {
        // 500 rounds of 10 ms give the worker about five seconds before null is returned.
        for (int i = 0; i < 500; i++) {
            // Each answer() call idles the main looper, so a result posted back from the worker
            // thread is run here.
            String answer = page.answer();
            if (answer != null) {
                return answer;
            }
            // Real time has to pass for the background thread to progress; idling the looper alone
            // does not advance it.
            Thread.sleep(10);
        }
        return null;
    }

    private void assertPictureFits(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        // The page gets the JPEG as unwrapped base64 in "picBase64".
        byte[] jpeg = Base64.decode(json.getString("picBase64"), Base64.NO_WRAP);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(450, sent.getWidth());
        assertEquals(600, sent.getHeight());
        // The saved file at "localPicPath" must have exactly as many bytes as the JPEG sent to the
        // page, so both come from the same encoding.
        assertEquals(jpeg.length, new File(json.getString("localPicPath")).length());
    }

    @Test
    public void takesAPhoto() throws Exception {
        // With the permission already granted, no tip dialog shows and the capture intent starts
        // at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.callAsync("chooseImage", new JSONObject().put("type", "camera"));
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 111 is how the activity result is routed back to the camera path.
        assertEquals(111, camera.requestCode);
        // getCurrentImagePath is read after the start because the capture intent points at that
        // file; the photo is written there as the camera app would.
        writePicture(PictureTools.getCurrentImagePath());
        // A null result intent is the usual camera reply when the output file was given up front.
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertPictureFits(waitForAnswer());

        // The second round, with callback "dscb1", checks that an empty result Intent is handled
        // like a null one.
        page.callAsync("chooseImage", new JSONObject().put("type", "camera"));
        camera = shadowOf(page.activity).getNextStartedActivityForResult();
        writePicture(PictureTools.getCurrentImagePath());
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertPictureFits(waitForAnswer());
    }

    @Test
    public void picksFromTheAlbum() throws Exception {
        // Album picking needs storage read permission rather than camera permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.callAsync("chooseImage", new JSONObject().put("type", "album"));
        ShadowActivity.IntentForResult album = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Request code 112 marks the album path, as opposed to 111 for the camera.
        assertEquals(112, album.requestCode);
        File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.jpg");
        writePicture(picture);
        // A gallery returns a content Uri, so the picture is exposed through the app's own
        // FileProvider authority and read back through a resolver.
        Uri picked = FileProvider.getUriForFile(app, "cn.com.selnovo.chgapp.fileprovider", picture);
        shadowOf(page.activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertPictureFits(waitForAnswer());
    }

    @Test
    public void unreadablePictureIsReported() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.callAsync("chooseImage", new JSONObject().put("type", "camera"));
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        // Text bytes in place of JPEG data make decoding fail after a successful camera result.
        try (FileOutputStream out = new FileOutputStream(PictureTools.getCurrentImagePath())) {
            out.write("not a picture".getBytes());
        }
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Only the wait matters here; message() then reads the same last callback again to split
        // out code and text.
        waitForAnswer();
        // The answer carries a failed code, which message() renders with the "failed: " prefix.
        assertEquals("failed: 图片信息错误", page.message());
    }

    @Test
    public void refusedCameraIsReported() throws Exception {
        // With no permission granted, the call shows a tip dialog before any permission request is
        // made.
        page.callAsync("chooseImage", new JSONObject().put("type", "camera"));
        // Only after the tip's OK button is the system permission request made, with the camera
        // request code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(PermissionsHelper.REQ_CAMERA, request.requestCode);
        // The denial is delivered straight to the activity, as the system would after the user
        // refuses.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("failed: 需要打开相机权限才能使用此功能", page.message());

        // After a denial the next call answers "no-permission" straight away; message() idles the
        // looper once, so the answer is read within the same step.
        page.callAsync("chooseImage", new JSONObject().put("type", "camera"));
        assertEquals("failed: no-permission", page.message());
    }
}
