/*
 * Receives one user on success, or a failure message.
 */
package com.nornetia.gameplus.api.callback;

import com.nornetia.gameplus.api.GLUser;

public interface GLUserCB {
	void onSuccess(GLUser user);

	void onFailure(String message);
}
