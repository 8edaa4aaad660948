/*
 * Opens a separate installed app at a fixed activity when its version code is at least
 * gggMinVersionCode, passing it the current user's nickname and user id and the calling app's
 * package name. In every other case it shows a GggApkUpdateDialog. That dialog gets the download
 * URL, the minimum version as text, a random APK file name and one of two messages: one for an app
 * that is too old, one for an app that is missing.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornetia.gameplus.GamePlus;
import com.wx.R;

import java.util.UUID;

public class GggDiscussEntry {

    private static String gggDownloadUrl = "http://www.market.example/client/download.cgi";
    private static String gggPackageName = "cn.ggg.market";
    private static String gggActivityName = "cn.ggg.market.activity.CoverActivity";
    private static int gggMinVersionCode = 2060;

    public static void enter(Activity activity) {

        // Built before the check, so both dialog branches can use it; a fresh UUID makes the name
        // differ on every call, in the form ggg<uuid>.apk.
        String randomFileName = "ggg" + UUID.randomUUID() + ".apk";
        String dialogMessage;
        try {
            PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(
                    gggPackageName, PackageManager.GET_ACTIVITIES);
            // Example: versionCode 2059 falls through to the update message, while 2060 or higher
            // launches the activity and returns without a dialog.
            if (pkgInfo != null && pkgInfo.versionCode >= gggMinVersionCode) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(gggPackageName, gggActivityName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("nickname", GamePlus.getNickName());
                intent.putExtra("uid", GamePlus.getUserId());
                intent.putExtra("gamePackageName", activity.getPackageName());

                activity.startActivity(intent);
                return;
            } else {
                dialogMessage = activity.getString(R.string.gl_update_ggg);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the package is not installed at all, so the message asks for a download
            // rather than an update.
            dialogMessage = activity.getString(R.string.gl_update_download_ggg);
        }
        new GggApkUpdateDialog(activity, R.style.gl_dialog_share,
                false, gggMinVersionCode + "", "", gggDownloadUrl,
                dialogMessage, randomFileName).show();
    }
}
