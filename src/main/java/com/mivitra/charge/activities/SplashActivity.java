/*
 * Shows the launch icon and, after a short countdown on the main-thread Handler, routes to
 * MainActivity if the stored "hasAgreePrivacy" flag is true, else to PrivacyActivity. destroy
 * removes the pending tick so no navigation fires after the screen is gone.
 */
package com.mivitra.charge.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.mivitra.charge.MainActivity;
import com.mivitra.charge.R;
import com.mivitra.charge.utils.PreferencesUtil;

public class SplashActivity extends BaseActivity {

    private Handler handler = new Handler();
    private Runnable countdownRunnable;
    /**
     * Each tick first decrements this value. With 1, the first tick after 1000 ms reaches 0 and
     * navigates, so the delay is about one second, and N gives about N seconds.
     */
    private int countdownSeconds = 1;
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.ativity_splash;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = appContext;
        // The icon is looked up by resource name at runtime rather than through a generated R
        // constant.
        int resId = getResources().getIdentifier("ic_base", "mipmap", getPackageName());
        ((ImageView)findViewById(R.id.loading_icon)).setImageResource(resId);
    }

    @Override
    protected void initData() {
        startCountdown();
    }

    private void startCountdown() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds > 0) {
                    // While seconds remain, the same runnable re-posts itself one second later.
                    handler.postDelayed(this, 1000);
                } else {
                    if(PreferencesUtil.readBoolean(context, "hasAgreePrivacy", false)){
                        jumpToPage(MainActivity.class, null, true);
                    }else{
                        jumpToPage(PrivacyActivity.class, null, true);
                    }
                }
            }
        };
        handler.postDelayed(countdownRunnable, 1000);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {
        // Removes the pending tick so a destroyed splash screen does not navigate.
        handler.removeCallbacks(countdownRunnable);
    }
}
