/*
 * Contract for showing a progress message, optionally cancelable, and for hiding it again.
 */
package com.mivitra.charge.views.interfaces;

public interface IBaseView {

    void showProgress(String msg, boolean cancelable);
    void hideProgress();

}
