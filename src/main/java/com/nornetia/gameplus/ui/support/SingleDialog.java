/*
 * Dialog whose confirm action starts HomeActivity from the owning activity and whose cancel action
 * only dismisses. Its content is the gl_support_enter_gamelive string.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornetia.gameplus.ui.home.HomeActivity;
import com.wx.R;

public class SingleDialog extends BaseDialog {

    /**
     * Holds the same Activity passed to the constructor and is used as the launch context in
     * okFun.
     */
    private Context context;

    public SingleDialog(Activity activity, int theme) {
        super(activity, theme);
        this.context = activity;
    }

    @Override
    public void cancleFun() {
        this.dismiss();
    }

    @Override
    public String getShareContent() {
        return act.getString(R.string.gl_support_enter_gamelive);
    }

    @Override
    public void okFun() {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
