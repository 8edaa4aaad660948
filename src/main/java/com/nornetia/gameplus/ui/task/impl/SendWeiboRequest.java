/*
 * Sends a share request and reports its outcome through the ShareWeiBoTaskDialog held by the given
 * CheckWeiboBindRequest. On success it posts message 1002 to the dialog's handler and shows the
 * send-success toast. On failure it runs the base failure handling, posts 1003 and shows the
 * send-failure toast. checkRequest.dialog is cast each time, so it must hold a
 * ShareWeiBoTaskDialog.
 */
package com.nornetia.gameplus.ui.task.impl;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.Map;

class SendWeiboRequest extends GLRequest {
    final CheckWeiboBindRequest checkRequest;

    SendWeiboRequest(CheckWeiboBindRequest checkRequest, String url, String method,
            ArrayList params) {
        super(url, method, params);
        this.checkRequest = checkRequest;
    }

    @Override
    protected void onFailure(Map map) {
        super.onFailure(map);
        // The message is skipped when the handler is null, but the toast below is still shown.
        if (((ShareWeiBoTaskDialog) this.checkRequest.dialog).mHandler != null) {
            ((ShareWeiBoTaskDialog) this.checkRequest.dialog).mHandler
                    .sendMessage(((ShareWeiBoTaskDialog) this.checkRequest.dialog).mHandler
                            .obtainMessage(1003));
        }
        ToastUtil.showMessage(((ShareWeiBoTaskDialog) this.checkRequest.dialog).act,
                ((ShareWeiBoTaskDialog) this.checkRequest.dialog).act
                        .getString(R.string.gl_findfriend_sina_send_failure));
    }

    @Override
    protected void onSuccess(Map map) {
        if (((ShareWeiBoTaskDialog) this.checkRequest.dialog).mHandler != null) {
            ((ShareWeiBoTaskDialog) this.checkRequest.dialog).mHandler
                    .sendMessage(((ShareWeiBoTaskDialog) this.checkRequest.dialog).mHandler
                            .obtainMessage(1002));
        }
        ToastUtil.showMessage(((ShareWeiBoTaskDialog) this.checkRequest.dialog).act,
                ((ShareWeiBoTaskDialog) this.checkRequest.dialog).act
                        .getString(R.string.gl_findfriend_sina_send_success));
    }
}
