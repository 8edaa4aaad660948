/*
 * Submits a post for WriteWeiboActivity, reaching the activity through the click listener. Both
 * outcomes send REQUEST_FINISHED first. On success, if bindWeibo is "ok" and the share box is
 * checked, it reposts the same text with a local timestamp to Sina Weibo. It then shows a success
 * toast, sets RESULT_OK with the activity's starting intent and finishes the activity.
 */
package com.nornetia.gameplus.ui.weibo;

import android.app.Activity;
import android.content.Intent;

import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.framework.BaseNativeActivity;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class WriteWeiboRequest extends BaseNativeActivity.Request {
    final WeiboClickListener listener;
    final String myContent;

    WriteWeiboRequest(WeiboClickListener listener, String uri, String method, ArrayList params, String myContent) {
        // The activity comes from the listener, so the listener's activity field must already be
        // set.
        super(listener.activity, uri, method, params);
        this.listener = listener;
        this.myContent = myContent;
    }

    @Override
    protected void onFailure(Map data) {
        // REQUEST_FINISHED re-enables the post button. The server's message is shown only if
        // present.
        listener.activity.sendMessage(WriteWeiboActivity.REQUEST_FINISHED);
        if(data.get("message")!=null) {
            ToastUtil.showMessage(listener.activity, String.valueOf(data.get("message")));
        }
    }

    @Override
    protected void onSuccess(Map data) {
        listener.activity.sendMessage(WriteWeiboActivity.REQUEST_FINISHED);
        // All three must hold: bind status "ok", a share box that exists, and that box checked.
        if("ok".equals(listener.activity.bindWeibo) && listener.activity.shareweibo!=null && listener.activity.shareweibo.isChecked()) {
            //新浪微博发布
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
            // The current local date and time are appended in angle brackets after the text.
            params.add(new BasicNameValuePair("content", myContent + " <" +new Date().toLocaleString()+">"));
            // Sent through GLRequestExecutor without waiting; its outcome does not affect the
            // toast or finish below.
            GLRequestExecutor.doAsync(new SinaWeiboPostRequest(this, RequestConstant.getSinaWeiboPostUri(),"post", params));
        }
        ToastUtil.showMessage(listener.activity, listener.activity.getString(R.string.gl_write_success));
        Intent intent = listener.activity.getIntent();
        // The activity's starting intent is returned as the result data with RESULT_OK.
        listener.activity.setResult(Activity.RESULT_OK, intent);
        listener.activity.finish();
    }
}
