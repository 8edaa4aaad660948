/*
 * Request that keeps the share dialog that sent it; it defines no reply handlers, keeping whatever
 * GLRequest provides.
 */
package com.nornetia.gameplus.ui.task.impl;

import com.nornetia.gameplus.api.impl.network.GLRequest;

import java.util.ArrayList;

class SendPushMailRequest extends GLRequest {
    final ShareFriendTaskDialog dialog;

    SendPushMailRequest(ShareFriendTaskDialog shareDialog, String url, String method,
            ArrayList params) {
        super(url, method, params);
        dialog = shareDialog;
    }
}
