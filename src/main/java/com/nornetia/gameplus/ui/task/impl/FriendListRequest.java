/*
 * Fetches the friend list for ShareFriendTaskDialog, binds the response's "data" entry to User
 * objects, stores them as the dialog's users and posts GETFRIENDS so FriendAvatarHandler fills the
 * friend slots.
 */
package com.nornetia.gameplus.ui.task.impl;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.model.User;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.Map;

class FriendListRequest extends GLRequest {
    final ShareFriendTaskDialog dialog;

    FriendListRequest(ShareFriendTaskDialog shareDialog, String url) {
        super(url);
        dialog = shareDialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSuccess(Map jsonMap) {
        // The users are replaced before the message is sent, so the handler reads the new list.
        dialog.users = (ArrayList) JsonUtils.bindDataList(jsonMap.get("data"), User.class);
        dialog.mHandler.sendMessage(dialog.mHandler.obtainMessage(ShareFriendTaskDialog.GETFRIENDS));
    }

    @Override
    protected void onFailure(Map jsonMap) {

    }

}
