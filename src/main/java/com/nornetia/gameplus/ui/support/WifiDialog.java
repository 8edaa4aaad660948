/*
 * Dialog that sends the user to the system wireless settings screen on confirm and only dismisses
 * on cancel.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.wx.R;

/**
 * Desc:WIFI提示
 */
public class WifiDialog extends BaseDialog {

    public WifiDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    @Override
    public void cancleFun() {
        this.dismiss();
    }

    @Override
    public String getShareContent() {
        return act.getString(R.string.gl_support_wifi_tip);
    }

    @Override
    public void okFun() {
        // Started for a result with request code 0, so the owning activity's onActivityResult
        // receives code 0 when the user returns from settings.
        act.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
        this.dismiss();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
