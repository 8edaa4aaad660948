package com.nornetia.gameplus.ui.task.impl;

import com.nornetia.gameplus.api.impl.network.GLRequest;

import java.util.ArrayList;

/**
 * Mails the game to the dialog's friends; the reply is not waited for.
 */
class SendPushMailRequest extends GLRequest {
	final ShareFriendTaskDialog dialog;

	SendPushMailRequest(ShareFriendTaskDialog dialog, String url, String method, ArrayList params) {
		super(url, method, params);
		this.dialog = dialog;
	}
}
