/*
 * Base for the app's screens. onCreate runs initVariables, then, only if getLayoutId is positive,
 * sets the layout, binds views with ButterKnife, asks for a dark status-bar font, runs initViews
 * and initData, and adds the activity to a static list. Lifecycle callbacks forward to the
 * abstract resume, pause, destroy and activityResult hooks, and currentActivity tracks the resumed
 * screen. The static list lets exitApp and removeOtherActivities finish every registered screen.
 */
package com.mivitra.charge.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.mivitra.charge.utils.Utils;
import com.mivitra.charge.views.customs.ALiteLoadingDialog;
import com.mivitra.charge.views.interfaces.IBaseView;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {

    /**
     * Set in onResume and cleared in onPause, so it is the foreground activity, or null between
     * one pause and the next resume.
     */
    public static Activity currentActivity;
    /**
     * Shared by all subclasses. An entry is added only after a successful onCreate and is removed
     * in onDestroy.
     */
    private static ArrayList<Activity> sLstActivity = new ArrayList<>();
    private static final String TAG = "BaseActivity";
    protected Context appContext;
    /**
     * A fixed pixel value; nothing in this class measures the real status bar.
     */
    protected int statusBarHeight = 60;
    private boolean mIsTryCatch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // Runs before the layout check, so it runs even when getLayoutId returns zero or less.
        initVariables();
        // getLayoutId is called twice and must return the same value both times. If it is not
        // positive, nothing is bound and the activity is not registered, but it stays open after
        // the toast.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
            setStatusDark(true);
            initViews(savedInstanceState);
            initData();
            addActivity(this);
        } else {
            Utils.showToast(this, "初始化Activity失败");
        }
    }

    @Override
    protected void onDestroy() {
        // The subclass cleanup runs while the activity is still registered and before the
        // framework teardown in super.onDestroy.
        destroy();
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared rather than handed on; the next activity to resume sets itself.
        currentActivity = null;
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResult(requestCode, resultCode, data);
    }

    /**
     * Builds an explicit intent with FLAG_ACTIVITY_CLEAR_TOP, so if the target already runs in the
     * task, the activities above it are closed. code matters only when isForResult is true.
     * overridePendingTransition(0, 0) turns off the switch animation.
     */
    public void jumpToPage(Class<?> cls, Bundle data, boolean isForResult,
                           int code, boolean isFinish) {

        if (cls == null)
            return;

        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null) {
            intent.putExtras(data);
        }

        if (isForResult)
            this.startActivityForResult(intent, code);
        else
            this.startActivity(intent);
        overridePendingTransition(0, 0);

        if (isFinish)
            this.finish();
    }

    /**
     * Always starts the target with startActivity, so no result comes back. The current activity
     * is finished when isForResult or isFinish is true.
     */
    protected void jumpToPage(Class<?> clss, Bundle data, boolean isForResult,
                              Class<?> clss1, boolean isFinish) {

        if (clss == null)
            return;

        Intent intent = new Intent();
        intent.setClass(this, clss);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null) {
            intent.putExtras(data);
        }
        this.startActivity(intent);

        if (isForResult)
            finish();

        if (isFinish)
            finish();
    }

    /**
     * Posted to the UI thread, so any thread may call it. The dark font is applied only when
     * ImmersionBar reports support; otherwise the bar is left as it is. The light font is applied
     * without that check.
     */
    public void setStatusDark(final boolean darkStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (darkStatus) {
                    if (ImmersionBar.isSupportStatusBarDarkFont()) {
                        ImmersionBar.with(BaseActivity.this)
                                .statusBarDarkFont(true)
                                .init();
                    }
                } else {
                    // 其余情况，白色
                    ImmersionBar.with(BaseActivity.this)
                            .statusBarDarkFont(false)
                            .init();
                }
            }
        });
    }

    /**
     * Resets the configuration to defaults, such as a font scale of 1, on every call, so the
     * system font-size setting does not change text sizes.
     */
    @Override
    public Resources getResources() {
        Resources r = super.getResources();
        Configuration c = new Configuration();
        c.setToDefaults();
        r.updateConfiguration(c, r.getDisplayMetrics());
        return r;
    }

    public void jumpToPage(Class<?> cls, Bundle data, boolean isFinish) {
        jumpToPage(cls, data, false, 0, isFinish);
    }

    protected void jumpToPage(Class<?> cls) {
        jumpToPage(cls, null, false, 0, false);
    }

    protected void checkPermission() {

    }

    public void setImmersive(boolean immersive) {

    }

    protected void activityResult(int requestCode, int resultCode, Intent data) {

    }

    protected abstract int getLayoutId();

    protected abstract void initVariables();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    public abstract void destroy();

    protected abstract void resume();

    protected abstract void pause();

    /**
     * Subclasses return true to consume a back-key press.
     */
    protected boolean keyBack() {
        return false;
    }

    protected boolean keyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * A back key-down first goes to keyBack, and true consumes it. Every other event then goes to
     * keyDown. When mIsTryCatch is true, an exception from keyDown is ignored and the event falls
     * through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK) && keyBack()) {
            return true;
        }
        if (mIsTryCatch) {
            try {
                if (keyDown(keyCode, event))
                    return true;
            } catch (Exception e1) {
            }
        } else {
            if (keyDown(keyCode, event))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showProgress(String text, boolean isPopLoading) {
        try {
            runOnUiThread(() -> ALiteLoadingDialog.showDialog(BaseActivity.this, text, 0, isPopLoading, null));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void hideProgress() {
        try {
            runOnUiThread(() -> ALiteLoadingDialog.hideDialog());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addActivity(Activity activity) {

        sLstActivity.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the activity only if it is registered; a second call has no effect.
        if (sLstActivity == null)
            return;
        if (sLstActivity.contains(activity)) {
            sLstActivity.remove(activity);
        }
    }

    /**
     * finish does not run onDestroy at once, so entries leave the list later through
     * removeActivity, not while this loop walks it.
     */
    private static void removeActivities() {
        if (sLstActivity == null)
            return;
        for (Activity activity : sLstActivity) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Same as removeActivities, but the given activity stays open.
     */
    protected static void removeOtherActivities(Activity baseActivity) {

        if (sLstActivity == null)
            return;
        for (Activity activity : sLstActivity) {
            if (activity != null && !activity.equals(baseActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * killProcess ends the process right away, so onDestroy of the finishing activities may never
     * run.
     */
    public void exitApp() {
        try {
            removeActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * On API 21 and up, lays content out behind a transparent status bar and asks for dark
     * status-bar icons. The light-status-bar flag works only from API 23, so API 21 and 22 keep
     * light icons.
     */
    public void setStateBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


}
