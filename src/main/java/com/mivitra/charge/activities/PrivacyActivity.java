/*
 * Shows the privacy-agreement screen that a first launch reaches from SplashActivity. The
 * agreement link opens the agreement page in H5WebPageActivity. Declining reveals a confirmation
 * overlay, from which the user can go back or exit the app. Agreeing stores the "hasAgreePrivacy"
 * flag, opens MainActivity and only then initialises the app's SDKs.
 */
package com.mivitra.charge.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivitra.charge.ChargeApp;
import com.mivitra.charge.MainActivity;
import com.mivitra.charge.R;
import com.mivitra.charge.utils.PreferencesUtil;

public class PrivacyActivity extends BaseActivity{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView)findViewById(R.id.text_name1)).setText(String.format("欢迎来到%s!", "示例出行"));
        ((TextView) findViewById(R.id.dialog_des)).setText(String.format("拒绝协议将无法使用%sAPP!", "示例出行"));

        findViewById(R.id.user_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web page receives its title, its URL and showClose set to false through
                // these extras.
                Bundle extras = new Bundle();
                extras.putString("title", "用户隐私协议");
                extras.putString("url", "https://charge.example/" + "uniapp-img/agreement/agreement-user.html");
                extras.putBoolean("showClose", false);
                jumpToPage(H5WebPageActivity.class, extras, false);
            }
        });

        findViewById(R.id.text_agree_with_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining does not exit at once; it shows the relative_balance overlay, so the
                // user gets a second chance to agree.
                findViewById(R.id.relative_balance).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.text_no_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the overlay returns the user to the agreement with nothing stored.
                findViewById(R.id.relative_balance).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.text_agree_with).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before leaving, so the next launch's SplashActivity reads true
                // and goes straight to MainActivity.
                PreferencesUtil.saveBoolean(PrivacyActivity.this, "hasAgreePrivacy", true);
                jumpToPage(MainActivity.class, null, true);
                // On this screen, SDK initialisation runs only after the user has agreed.
                ChargeApp.getInstance().initSdks();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay's confirm button calls exitApp.
                exitApp();
            }
        });
    }

    /**
     * The remaining BaseActivity hooks need no work on this screen.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }
}
