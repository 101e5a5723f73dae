package com.mivitra.charge.tools.picture;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a chosen picture and makes it fit to send: scaled down, JPEG-compressed, and as Base64.
 */
public class PictureHelper {
    private static String sCurrentImageBase64Data;
    private static String sCompressPicturePath;

    /**
     * The file behind a file: or content: Uri. A provider that names no file has its picture copied to the
     * cache; null when there is nothing to read.
     */
    public static String getAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            int index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                return cursor.getString(index);
            }
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Off the UI thread: decodes the picture at path, rotates it, scales it down to fit maxWidth x maxHeight and
     * compresses it as JPEG at the given quality; then posts message 0 to handler, or 1 when it cannot be read.
     */
    public static void getSuitableBitmap(final Context context, final Handler handler, final String path,
                                         final int rotateDegrees, final int quality, final int maxWidth, final int maxHeight) {
        new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / maxWidth, options.outHeight / maxHeight));
            Bitmap bitmap = options.outWidth > 0 ? BitmapFactory.decodeFile(path, options) : null;
            if (bitmap == null) {
                handler.sendEmptyMessage(1);
                return;
            }
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(rotateDegrees);
            Bitmap suitable = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            suitable.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            byte[] jpegBytes = jpeg.toByteArray();
            File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpegBytes);
            } catch (IOException e) {
                handler.sendEmptyMessage(1);
                return;
            }
            sCompressPicturePath = file.getPath();
            sCurrentImageBase64Data = Base64.encodeToString(jpegBytes, Base64.NO_WRAP);
            handler.sendEmptyMessage(0);
        }).start();
    }

    public static String getCurrentImageBase64Data() {
        return sCurrentImageBase64Data;
    }

    public static String getsCompressPicturePath() {
        return sCompressPicturePath;
    }
}
