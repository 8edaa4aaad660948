/*
 * Opens customer service for an app id. If a specific external service app is installed, it is
 * launched and pointed at its message page; otherwise an in-app dialog is shown for the same app
 * id.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nornetia.gameplus.ui.support.OnlineServiceDialog;
import com.wx.R;

import java.util.List;

/**
 * 客服管理.
 */
public class GLOnlineServiceUI {

    private static boolean checkInstall(Activity activity) {
        final PackageManager packageManager = activity.getPackageManager();// 获取packagemanager
        final Intent intent = new Intent();// 创建intent对象
        intent.setComponent(new ComponentName("com.sdo.crm.kf", "com.sdo.crm.kf.main"));
        // The intent names an explicit component, so the list is non-empty only when that exact
        // activity exists and accepts default-category intents.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.size() > 0) {
            return true;
        }
        return false;
    }

    public static void show(Activity activity, String appId) {
        if (!checkInstall(activity)) {
            new OnlineServiceDialog(activity, R.style.gl_dialog_share, appId).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.sdo.crm.kf", "com.sdo.crm.kf.main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the external app in its own task rather than on top of the game.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("goto", "msg.html");
            intent.putExtra("appid", appId);
            // Any launch failure is swallowed, so in that case the call shows nothing at all.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
