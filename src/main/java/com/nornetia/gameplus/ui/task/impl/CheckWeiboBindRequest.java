/*
 * Handles the reply to a bind check for the share dialog: when the reply's data says "ok", it
 * queues a SendWeiboRequest posting the dialog's text; otherwise it opens SinaWeiboActivity at the
 * login address and signals the dialog's handler. A failed check signals the handler and shows a
 * toast.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.content.Intent;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.StringValue;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class CheckWeiboBindRequest extends GLRequest {
    /**
     * Typed as BaseTaskDialog, but the constructor only stores a ShareWeiBoTaskDialog, which is
     * why both handlers cast it back.
     */
    final BaseTaskDialog dialog;

    CheckWeiboBindRequest(ShareWeiBoTaskDialog shareDialog, String url) {
        super(url);
        dialog = shareDialog;
    }

    @Override
    protected void onSuccess(Map map) {
        ShareWeiBoTaskDialog shareDialog = (ShareWeiBoTaskDialog) this.dialog;
        StringValue value = (StringValue) JsonUtils.bindData(map.get("data"), StringValue.class);
        // Missing or unbindable data leaves bindWeibo empty, which takes the login branch.
        shareDialog.bindWeibo = value == null ? "" : value.getString1();
        if ("ok".equals(shareDialog.bindWeibo)) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
            // The only parameter is content, the share text read when this reply arrives.
            params.add(new BasicNameValuePair("content",
                    shareDialog.txt_task_share_content.getText().toString()));
            GLRequestExecutor.doAsync(new SendWeiboRequest(this,
                    RequestConstant.getSinaWeiboPostUri(), "post", params));
        } else {
            Intent intent = new Intent(shareDialog.act, SinaWeiboActivity.class);
            intent.putExtra("uri", RequestConstant.getSinaWeiboLoginUri());
            shareDialog.act.startActivity(intent);
            // The same handler message is sent by onFailure, so both paths that stop here signal
            // the dialog alike.
            shareDialog.mHandler.sendMessage(shareDialog.mHandler.obtainMessage(1003));
        }
    }

    @Override
    protected void onFailure(Map map) {
        ShareWeiBoTaskDialog shareDialog = (ShareWeiBoTaskDialog) this.dialog;
        shareDialog.mHandler.sendMessage(shareDialog.mHandler.obtainMessage(1003));
        ToastUtil.showMessage(shareDialog.act, R.string.gl_findfriend_sina_send_failure);
    }
}
