/*
 * Builds the app's custom AlertDialogs: a bottom sheet for picking an installed map app, a tip box
 * with OK and an optional cancel button, and a full-screen privacy page shown in a WebView. Each
 * one inflates its layout, shows the dialog, and only then swaps in that layout with the window's
 * setContentView and sizes the window. Clicks go to an OnNavTypeMenu or OnDialogListener callback;
 * in the tip and privacy dialogs, OK closes the dialog only when a listener is given.
 */
package com.mivitra.charge.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.charge.R;

import java.util.ArrayList;

public class DialogUtil {

    /**
     * Reuses the popupwindow_nav_type layout: the first two buttons are relabelled as the gd and
     * bd choices, and the third is always hidden.
     */
    public static void showNavSelect(final Context context, final OnNavTypeMenu selecter) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // Shown before the window is configured, since AlertDialog installs its own content when
        // first shown and would otherwise replace the custom layout.
        dlg.show();

        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = layoutinflater.inflate(R.layout.popupwindow_nav_type, null);
        Button gdBtn = vPopupWindow.findViewById(R.id.btn_pop_recharge_unionpay);
        Button bdBtn = vPopupWindow.findViewById(R.id.btn_pop_recharge_alipay);
        View googleBtn = vPopupWindow.findViewById(R.id.btn_pop_recharge_wx);
        gdBtn.setText("高德导航");
        bdBtn.setText("百度导航");
        googleBtn.setVisibility(View.GONE);
        gdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecter.onGdSelect();
                dlg.dismiss();
            }
        });
        bdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecter.onBdSelect();
                dlg.dismiss();
            }
        });
        vPopupWindow.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // A map button appears only when its package is installed, so with neither installed the
        // sheet holds just the cancel button.
        boolean hasBDMap = false, hasGdMap = false;
        // The keys "gd" and "bd" must match what NavUtil.getInstalledMaps reports; an empty list
        // hides both map buttons.
        ArrayList<String> installedMaps = NavUtil.getInstalledMaps(context);
        if (installedMaps.size() > 0) {
            hasGdMap = installedMaps.contains("gd");
            hasBDMap = installedMaps.contains("bd");
        }
        if (!hasGdMap) {
            gdBtn.setVisibility(View.GONE);
        } else {
            gdBtn.setVisibility(View.VISIBLE);
        }
        if (!hasBDMap) {
            bdBtn.setVisibility(View.GONE);
        } else {
            bdBtn.setVisibility(View.VISIBLE);
        }
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge.
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(vPopupWindow);

    }


    /**
     * Shows the tip with the cancel button.
     */
    public static void showTipDlg(Context context, String showTxt, final OnDialogListener listener) {
        showTipDlg(context, showTxt, true, listener);
    }

    public static void showTipDlg(Context context, String showTxt, boolean isCancel, final OnDialogListener listener) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();

        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = layoutinflater.inflate(R.layout.dialog_tip, null);
        TextView tvTxt = vPopupWindow.findViewById(R.id.tv_content);
        TextView sepTxt = vPopupWindow.findViewById(R.id.tv_dialog_sep);

        Button okBtn = vPopupWindow.findViewById(R.id.btn_tip_dialog_ok);
        Button cancelBtn = vPopupWindow.findViewById(R.id.cancelBtn);
        // Without cancel, the separator is hidden too, leaving OK alone.
        if (!isCancel) {
            sepTxt.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }

        /*******将自定义的布局文件设置给dialog*******/
        dlg.setView(new EditText(context));
        // Touches outside do not close the tip, but the back key still can, as the dialog stays
        // cancelable.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // Width is the screen width less 60dp; if dip2px returns 180 on a 1080-pixel screen, the
        // dialog is 900 pixels wide.
        params.width = Utils.getScreenWidth(context) - Utils.dip2px(context, 60.0F);
        dlg.getWindow().setAttributes(params);
        dlg.getWindow().setContentView(vPopupWindow);//显示自定义布局
        //设置圆角
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.shape_tip_dlg);

        tvTxt.setText(showTxt);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, OK does nothing and the dialog stays open, whereas cancel
                // always closes it.
                if (listener != null) {
                    listener.onOkClick(v);
                    dlg.dismiss();
                }

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(v);
                }
                dlg.dismiss();
            }
        });
    }

    /**
     * Covers the whole screen, cannot be closed with back or an outside touch, and loads h5 into
     * the WebView; either button closes it only when listener is not null.
     */
    public static void showPrivacy(Activity context, final String h5, final OnDialogListener listener) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();

        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = layoutinflater.inflate(R.layout.dialog_privacy, null);
        Button okBtn = vPopupWindow.findViewById(R.id.btn_tip_dialog_ok);
        WebView contentWebView = vPopupWindow.findViewById(R.id.wv_privacy);
        Button cancelBtn = vPopupWindow.findViewById(R.id.cancelBtn);

        /*******将自定义的布局文件设置给dialog*******/
        dlg.setView(new EditText(context));
        dlg.show();
        dlg.setCancelable(false);
        dlg.getWindow().setContentView(vPopupWindow);//显示自定义布局
        // Only the layout's own background is drawn.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        context.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // Height and width are set to the full screen size after show, so they override the
        // default dialog bounds.
        params.height = Utils.getScreenHeight(context);
        params.width = Utils.getScreenWidth(context);
        dlg.getWindow().setAttributes(params);

        contentWebView.loadUrl(h5);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOkClick(v);
                    dlg.dismiss();
                }

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(v);
                    dlg.dismiss();
                }

            }
        });
    }
}
