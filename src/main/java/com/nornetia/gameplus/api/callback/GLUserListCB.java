package com.nornetia.gameplus.api.callback;

import com.nornetia.gameplus.api.GLUser;

import java.util.List;

/**
 * Receives a fetched list of users, or a failure message.
 */
public interface GLUserListCB {
	void onSuccess(List<GLUser> list);

	void onFailure(String message);
}
