/*
 * Receives a fetched list of achievements on success, or a failure message.
 */
package com.nornetia.gameplus.api.callback;

import com.nornetia.gameplus.api.GLAchievement;

import java.util.List;

public interface GLAchievementListCB {
	void onSuccess(List<GLAchievement> list);

	void onFailure(String message);
}
