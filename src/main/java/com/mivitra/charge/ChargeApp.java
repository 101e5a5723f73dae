/*
 * Sets up the application process. It records itself as a static singleton and always starts the
 * crash handler and QrCoder. The location privacy flags and the X5 web core start only once the
 * stored privacy consent is true. getH5Url picks the page the app loads, falling back to a bundled
 * asset.
 */
package com.mivitra.charge;

import android.app.Application;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.mivitra.charge.tools.CrashHandler;
import com.mivitra.charge.utils.PreferencesUtil;
import com.mivitra.charge.utils.Utils;
import com.tencent.smtt.sdk.QbSdk;
import com.dorviro.qrcoder.QrCoder;

import java.util.HashMap;

public class ChargeApp extends Application {

    private String h5Url = "";
    private static ChargeApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    public static ChargeApp getInstance() {
        return instance;
    }

    private void init() {
        // Set in onCreate, so getInstance returns null before the Application has been created.
        instance = this;
        CrashHandler.getInstance().init(this);
        QrCoder.init(this);
        if(PreferencesUtil.readBoolean(getApplicationContext(), "hasAgreePrivacy", false)){
            // Without stored consent the SDKs are not set up here; initSdks must be called later
            // for them to start.
            initSdks();
        }
    }

    public void initSdks() {
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        initX5WebCore();
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5Url() {
        if (!Utils.isStringEmpty(h5Url) && (h5Url.startsWith("http:") || h5Url.startsWith("https:")))
            return h5Url;
        else
            return "file:////android_asset/H5/index.html";
    }

    public void initX5WebCore(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The TBS settings map is applied before initX5Environment starts the core.
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("jsbridge", "onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean success) {
            }
        };
        // onViewInitFinished ignores its success flag, so a failed X5 view load is not reported
        // here.
        QbSdk.initX5Environment(this.getApplicationContext(), preInitCallback);
    }
}
