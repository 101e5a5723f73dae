/*
 * Hosts the app's H5 web page, whose address comes from the ChargeApp singleton. When the activity
 * is created from a chgapp link whose fragment contains backfromalipay, it loads the bundled H5
 * index page at the route cut from that fragment.
 */
package com.mivitra.charge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.mivitra.charge.activities.H5Activity;

public class MainActivity extends H5Activity {
    @Override
    protected String url() {
        Log.d("getUpdateUrl",ChargeApp.getInstance().getH5Url());
        return ChargeApp.getInstance().getH5Url();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 支付宝微信 通知
        handleIntent(getIntent());
    }
    // 处理chgapp回跳链接，取fragment中"backfromalipay"之前的部分作为本地H5页面的路由
    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null){
            return;
        }
        String scheme = data.getScheme();
        if ("chgapp".equals(scheme)) {
            String query = data.getFragment();
            if (query != null && query.contains("backfromalipay")) {
                String url = "file:///android_asset/H5/index.html#" + query.substring(0, query.indexOf("backfromalipay"));
                webView.loadUrl(url);
            }
        }
    }
}
