/*
 * Receives a fetched list of games, or a failure message.
 */
package com.nornetia.gameplus.api.callback;

import com.nornetia.gameplus.api.GLGame;

import java.util.List;

public interface GLGameListCB {
	void onSuccess(List<GLGame> list);

	void onFailure(String message);
}
