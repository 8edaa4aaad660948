/*
 * Dialog that opens a web support page for the given app id in a viewer on confirm, and only
 * dismisses on cancel.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.wx.R;

public class OnlineServiceDialog extends BaseDialog {

    private String appId;

    public OnlineServiceDialog(Activity activity, int theme, String appId) {
        super(activity, theme);
        this.appId = appId;
    }

    @Override
    public void cancleFun() {
        this.dismiss();
    }

    @Override
    public String getShareContent() {
        return act.getString(R.string.gl_support_onlineservice_notinstall);
    }

    @Override
    public void okFun() {
        // appId is appended as given, with no URL encoding, so a null id puts the text null into
        // the query.
        Uri uri = Uri.parse("http://kf.service.example/kf/mobile/mobilekf.aspx?appid=" + appId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        act.startActivity(intent);
        this.dismiss();
    }

}
