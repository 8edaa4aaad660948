/*
 * Launches the separate payment app's activity with the request JSON. First it checks that the
 * JSON has a channel and that the app is installed. If the app is missing, it shows
 * PayDownloadDialog instead. The result comes back to the caller's onActivityResult under
 * requestCode.
 */
package com.nornetia.gameplus.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nornetia.gameplus.util.JsonUtils;
import com.wx.R;

import java.util.List;

public class PayBridge {
    /**
     * Resolves the explicit component. An empty list means that package and activity are not
     * installed.
     */
    private static boolean checkInstall(Activity act) {
        PackageManager pm = act.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.nornetia.gameplus.pay",
                "com.nornetia.gameplus.pay.GamePlusPayActivity"));
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return (list.size() > 0) ? true : false;
    }

    public static void gotoPay(Activity act, String params, int requestCode) {
        // Without a channel value, the call logs the params and returns without launching
        // anything.
        String channel = JsonUtils.getValue(params, "channel");
        if (null == channel) {
            System.out.println("error: channel is null. data = " + params);
            return;
        }
        if (!checkInstall(act)) {
            new PayDownloadDialog(act, R.style.gl_dialog_share).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.nornetia.gameplus.pay",
                "com.nornetia.gameplus.pay.GamePlusPayActivity"));
        // The whole params string is passed unchanged under the "data" extra.
        intent.putExtra("data", params);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        System.out.println("start Activity");
        // startActivityForResult ties the payment result to requestCode for the calling activity.
        act.startActivityForResult(intent, requestCode);
    }
}
