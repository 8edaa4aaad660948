/*
 * Receives a dismissed dialog's result as string key-value pairs.
 */
package com.nornetia.gameplus.api.callback;

import java.util.Map;

public interface GLDialogDismissCB {
	void onDismiss(Map<String, String> result);
}
