/*
 * Shows a login prompt dialog only when the network check passes and no user is logged in; in
 * every other case it does nothing.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.network.NetworkDetector;
import com.nornetia.gameplus.ui.support.SingleDialog;
import com.wx.R;

public class GLSingleLoginUI {
    /**
     * 网络检测通过且未登录时提示登录
     */
    public static void checkNetWork(Activity activity) {
        if (NetworkDetector.checkNet(activity)) {
            if (!GamePlus.isLogin()) {
                new SingleDialog(activity, R.style.gl_dialog_share)
                        .show();
            }
        }

    }
}
