package com.mivitra.charge.tools.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the camera or the album for a picture; the result comes back to the activity's onActivityResult
 * with request code 111 (camera) or 112 (album).
 */
public class PictureTools {
    private static File sCurrentImagePath;

    /**
     * The camera writes the photo to a new file, kept as getCurrentImagePath.
     */
    public static void openCameraIntent(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        sCurrentImagePath = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", sCurrentImagePath));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 111);
    }

    public static void openAlbumIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 112);
    }

    public static File getCurrentImagePath() {
        return sCurrentImagePath;
    }
}
