/*
 * Asks the server whether a newer build of the game exists and shows an update dialog if one does.
 * Otherwise it tells the game through ExitCB that it need not quit. check reads or takes the
 * current version and sends an async request. The request callbacks store the answer in instance
 * fields and post a message to mHandler, which chooses between the dialog and the callback.
 * mHandler uses the no-argument Handler constructor, so its messages run on the looper of the
 * thread that built this object.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.StringValue;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.ui.support.GameApkUpdateDialog;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ManifestUtil;
import com.wx.R;

import java.util.Map;

public class GLGameApkUpdateUI {
    /**
     * 告诉游戏是否退出（更新时退出）。
     */
    public interface ExitCB {
        void onResult(boolean quit);
    }

    private static final int REQUEST_SUCCESS = 0;// 请求成功
    private static final int REQUEST_FAILURE = 1;// 请求失败
    /**
     * These result fields are written by the success callback before it posts REQUEST_SUCCESS, and
     * read afterwards in mHandler.
     */
    boolean needUpdate = false;// 是否需要更新
    boolean forceUpdate = false; // 是否强制更新
    ExitCB exitCB = null;
    private Activity act = null;
    String latestVersion = null;
    String downUrl = null;

    public GLGameApkUpdateUI(Activity act, ExitCB exitCB) {
        this.exitCB = exitCB;
        this.act = act;
    }

    /**
     * An argument of false means the game may keep running.
     */
    private void doCallBack(boolean isQuite) {
        if (exitCB != null)
            exitCB.onResult(isQuite);
    }

    final void showUpdateDialog() {
        GameApkUpdateDialog dialog =
                new GameApkUpdateDialog(act, R.style.gl_dialog_share, forceUpdate, exitCB,
                        latestVersion, downUrl);
        dialog.show();
    }

    public void check() {
        String gameVersion = ManifestUtil.getVersion(act);
        // With no version in the manifest, the check ends at once with onResult(false), and no
        // request is sent.
        if (gameVersion == null) {
            if (exitCB != null)
                exitCB.onResult(false);
        } else {
            check(gameVersion);
        }
    }

    /**
     * 检测最新Apk
     * 
     * @param gameVersion APK版本号
     */
    public void check(String gameVersion) {
        if (gameVersion == null) {
            if (exitCB != null) {
                exitCB.onResult(false);
            }
        } else {
            String req = RequestConstant.getGameNeedUpdate(gameVersion);
            GLRequestExecutor.doAsync(new GLRequest(req) {

                @SuppressWarnings("rawtypes")
                @Override
                protected void onFailure(Map map) {
                    mHandler.sendMessage(mHandler.obtainMessage(REQUEST_FAILURE));
                }

                @SuppressWarnings("rawtypes")
                @Override
                protected void onSuccess(Map map) {
                    // The "data" node is bound to a StringValue: string1 "needupdate" marks an
                    // update, string2 is the download URL, string3 the latest version, and string4
                    // "force" makes it mandatory.
                    StringValue val = (StringValue) JsonUtils.bindData(map.get("data"), StringValue.class);
                    if (val != null) { 
                        if ("needupdate".equals(val.getString1())) {
                            needUpdate = true;
                            if ("force".equals(val.getString4())) {
                                forceUpdate = true;
                            }
                            downUrl = val.getString2();
                            latestVersion = val.getString3();
                        }
                    }
                    // This is posted even when data is missing or reports no update; the handler
                    // then finds needUpdate false and calls back with false.
                    mHandler.sendMessage(mHandler.obtainMessage(REQUEST_SUCCESS));
                }
            });
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    if (needUpdate) {
                        showUpdateDialog();
                    } else {
                        doCallBack(false);
                    }
                    break;
                // A failed request is handled like "no update", so a network error never stops the
                // game.
                case REQUEST_FAILURE:
                    doCallBack(false);
                    break;
            }
        };
    };
}
