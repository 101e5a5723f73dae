/*
 * Callback for the navigation-type menu, with one method for each choice.
 */
package com.mivitra.charge.utils;

/**
 * 显示导航菜单后选择导航类型的处理
 */
public interface OnNavTypeMenu {
    public void onBdSelect();
    public void onGdSelect();
}
