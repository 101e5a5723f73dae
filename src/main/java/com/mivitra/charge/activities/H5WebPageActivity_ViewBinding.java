/*
 * Butter Knife binding for H5WebPageActivity: the constructor fills the three @BindView fields
 * from the given view, failing if one is missing, and unbind sets them back to null.
 */
package com.mivitra.charge.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.charge.R;
import com.mivitra.charge.views.customs.TopView;

public class H5WebPageActivity_ViewBinding implements Unbinder {
  private H5WebPageActivity target;

  @UiThread
  public H5WebPageActivity_ViewBinding(H5WebPageActivity target) {
    // The one-argument form searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public H5WebPageActivity_ViewBinding(H5WebPageActivity target, View source) {
    this.target = target;

    target.mTopView = Utils.findRequiredViewAsType(source, R.id.view_top, "field 'mTopView'", TopView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_page, "field 'mWebView'", WebView.class);
    target.viewStatusBar = Utils.findRequiredView(source, R.id.view_status_bar, "field 'viewStatusBar'");
  }

  @Override
  public void unbind() {
    H5WebPageActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopView = null;
    target.mWebView = null;
    target.viewStatusBar = null;
  }
}
