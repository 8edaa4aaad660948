/*
 * Shows the login dialog and keeps it in a static field. WoaLoginDialog's static hasShowDialog
 * flag gates both dismiss and isShowing. Each show builds a new dialog and resets that flag to
 * false. Until the flag becomes true again, dismiss does nothing and isShowing returns false.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.app.Dialog;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.ui.woa.WoaLoginDialog;
import com.wx.R;

/**
 * 登录用户接口 .
 */
public class GLLoginUI {

    /**
     * This field is replaced by every show; an earlier dialog is not dismissed when that happens.
     */
    private static Dialog dialog;

    public static void dismiss() {
        // Both the flag and the reference are cleared afterwards, so a second call in a row does
        // nothing.
        if ((dialog != null) && WoaLoginDialog.hasShowDialog) {
            dialog.dismiss();
            WoaLoginDialog.hasShowDialog = false;
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return (dialog != null) && WoaLoginDialog.hasShowDialog && dialog.isShowing();
    }

    /**
     * 显示登录UI前的界面需要的activity
     */
    public static void show(Activity activity) {
        dialog = new WoaLoginDialog(activity, R.style.gl_dialog_login);
        WoaLoginDialog.hasShowDialog = false;
        dialog.show();
    }

    /**
     * @param activity 显示登录UI前的界面需要的activity
     * @param callback 注册回调函数
     */
    public static void show(Activity activity, GLUserCB callback) {
        dialog = new WoaLoginDialog(activity, R.style.gl_dialog_login, callback);
        WoaLoginDialog.hasShowDialog = false;
        dialog.show();
    }

    public static void show(Activity activity, GLUserCB callback, boolean isRegister) {
        // isRegister is handed to the dialog unchanged.
        dialog = new WoaLoginDialog(activity, R.style.gl_dialog_login, callback, isRegister);
        WoaLoginDialog.hasShowDialog = false;
        dialog.show();
    }

}
