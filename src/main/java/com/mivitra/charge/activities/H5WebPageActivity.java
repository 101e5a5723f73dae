/*
 * Shows a web address passed in the starting Intent, under a top bar whose back button walks the
 * page history and whose close button finishes the activity. initVariables reads the url, title
 * and showClose extras, initViews sets up the bar, the status-bar spacer and the platform WebView,
 * and initData loads the address. App-scheme links are handed to the system. File inputs in the
 * page open a chooser whose result comes back through onActivityResult to the callback the web
 * view is waiting on, with one path for Lollipop and later and one for older releases.
 */
package com.mivitra.charge.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.mivitra.charge.R;
import com.mivitra.charge.utils.Utils;
import com.mivitra.charge.views.customs.TopView;

/**
 * 描述：H5网页加载
 */
public class H5WebPageActivity extends BaseActivity {
    private String title = "";
    private String mPageUrl;
    private boolean showClose;

    @BindView(R.id.view_top)
    TopView mTopView;
    @BindView(R.id.wv_page)
    WebView mWebView;
    @BindView(R.id.view_status_bar)
    View viewStatusBar;

    @Override
    protected void initVariables() {
        Bundle b = getIntent().getExtras();
        if ((b != null) && b.containsKey("url")) {
            mPageUrl = b.getString("url", "");
        }
        if ((b != null) && b.containsKey("title")) {
            this.title = b.getString("title", "");
        }
        if ((b != null) && b.containsKey("showClose")) {
            this.showClose = b.getBoolean("showClose", false);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTopView.showBack(true);
        mTopView.showClose(showClose);
        // On Lollipop and later the spacer view takes the status bar's height, so the top bar sits
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
            params.height = Utils.getStatusBarHeight(this);
            viewStatusBar.setLayoutParams(params);
        }
        mTopView.setListener(new TopView.OnTopViewListener() {
            @Override
            public void onBack() {
                // Back steps back in the page history and finishes only when there is none, while
                // the close action always finishes.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void onAction() {
                finish();
            }
        });

        mTopView.setTitle(title);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true); // 开启本地DOM存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            // MIXED_CONTENT_COMPATIBILITY_MODE lets some insecure resources load inside secure
            // pages, as the platform decides.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Pages may not read local files through file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("weixin://")//微信协议
                            || url.startsWith("alipays://")//支付宝协议
                            || url.startsWith("mailto:")
                            || url.startsWith("tel://")//拨号
                            || url.startsWith("tel:")//拨号
                    ) {
                        //调用系统组件
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        H5WebPageActivity.this.startActivity(intent);
                        return true;
                    }

                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP,会导致crash)
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Older platform web views call these openFileChooser forms, which carry no @Override;
            // all three store the single-Uri callback and start an image chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(android.content.Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                H5WebPageActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), H5WebPageActivity.FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback still pending is answered with null first, since the web view waits
                // for each callback to be answered before it opens another chooser.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    H5WebPageActivity.this.startActivityForResult(intent, H5WebPageActivity.REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // With no app to handle the intent, the callback is cleared and false tells
                    // the web view that no chooser was shown.
                    uploadMessage = null;
                    return false;
                }
                return true;
            }

        });
    }

    /**
     * Each pending callback is cleared once answered, so a later result cannot reach it twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;
    public final static int REQUEST_SELECT_FILE = 100;
    public ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void initData() {
        if (!Utils.isStringEmpty(mPageUrl)) {
            mWebView.loadUrl(mPageUrl);
        }
    }

    @Override
    protected void resume() {
    }

    @Override
    protected void pause() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    protected boolean keyBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.keyBack();
    }


    /**
     * On Lollipop and later only REQUEST_SELECT_FILE results are taken, and parseResult turns the
     * code and the Intent into the Uri array, which is null when cancelled. Earlier releases use
     * FILECHOOSER_RESULTCODE and pass one Uri, which is null unless the result is OK with an
     * Intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != REQUEST_SELECT_FILE) {
                return;
            }
            if (uploadMessage == null) {
                return;
            }
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            Uri result = null;
            if (mUploadMessage == null) {
                return;
            }
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

}
