/*
 * Modal loading dialog with a spinning image, held as one static instance so that showDialog keeps
 * at most one on screen. showDialog reuses the instance when it is already showing for the same
 * Context and replaces it otherwise; hideDialog dismisses it and drops the reference. While it is
 * shown it swallows touch-downs and every key except Back and Home, and Back closes it only when
 * it was built as cancelable.
 */
package com.mivitra.charge.views.customs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.charge.R;

/**
 * 轻量loading转动
 */
public class ALiteLoadingDialog extends Dialog {

    private static final String TAG = "ALiteLoadingDialog";

    private Context mContext = null;
    private ImageView mIvLoading = null;
    private TextView mTvMsg = null;
    private boolean mCanCanceled = false;
    private ImageView ivLoading;//进度加载
    private Animation animation;//加载动画

    /**
     * Holds the dialog, and through mContext its Context, until hideDialog clears it.
     */
    private static ALiteLoadingDialog sDialog = null;

    private ALiteLoadingDialog(Context context, String message, int type, boolean canCanceled, Handler handler) {
        super(context, R.style.sy_dialog_loading);
        mContext = context;
        mCanCanceled = canCanceled;

        setContentView(R.layout.dialog_loading);
        setCancelable(mCanCanceled);

        ivLoading = findViewById(R.id.iv_loading);
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_loading);
            // Starts the R.anim.animation_loading rotation on the image as soon as the dialog is
            // built, before it is shown.
            ivLoading.startAnimation(animation);
        }
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param msg
     * @param type
     * @param canCancel
     * @param handler
     */
    public static void showDialog(Context context, String msg, int type, boolean canCancel, Handler handler) {
        Log.d("showloading", context + "");
        if (sDialog != null && sDialog.isShowing()) {
            // Contexts are compared by reference, so a second call from the same Activity leaves
            // the visible dialog untouched, while a different Context dismisses the old one first.
            if (context == sDialog.mContext) {
                Log.d("showloading", context + "same " + sDialog.mContext);
                return;
            }
            sDialog.dismiss();
        }

        sDialog = new ALiteLoadingDialog(context, msg, type, canCancel, handler);
        // Errors from show() are caught and printed so callers are not interrupted, though sDialog
        // still points at the new dialog.
        try {
            sDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏
     */
    public static void hideDialog() {
        try {
            if (sDialog != null) {
                sDialog.dismiss();
            }

            sDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (!mCanCanceled) {
                    return true;
                } else {
                    // hideDialog runs before super and clears sDialog, so a later showDialog
                    // builds a fresh dialog.
                    ALiteLoadingDialog.hideDialog();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {

            } else {
                // Any other key is consumed here and never passed to super.
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every touch-down is consumed here and never passed to super.
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

}
