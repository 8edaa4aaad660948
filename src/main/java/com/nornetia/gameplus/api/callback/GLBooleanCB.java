/*
 * Receives a yes-or-no outcome on success, or a failure message.
 */
package com.nornetia.gameplus.api.callback;

public interface GLBooleanCB {
	void onSuccess(boolean result);

	void onFailure(String message);
}
