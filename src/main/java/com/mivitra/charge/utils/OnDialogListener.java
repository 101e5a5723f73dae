/*
 * Receives OK and cancel clicks, with the clicked view, from DialogUtil's tip and privacy dialogs.
 */
package com.mivitra.charge.utils;

import android.view.View;

public interface  OnDialogListener {
    void onOkClick(View v);
    void onCancelClick(View v);
}
