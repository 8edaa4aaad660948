/*
 * Fetches achievements asynchronously from the given url and parses the "data" entry of the
 * response into Achievement models. Each model becomes a GLAchievementImpl keyed by achid,
 * carrying its name, its intro as the description, its icon and its needpoints as points. A server
 * error and an unparseable list both end in cb.onFailure, each with its own fixed message.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.GLAchievement;
import com.nornetia.gameplus.api.callback.GLAchievementListCB;
import com.nornetia.gameplus.api.impl.GLAchievementImpl;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.Achievement;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLAchievementInvoker {
	private static GLAchievement convert(Achievement a) {
		GLAchievement na = new GLAchievementImpl(a.getAchid());

		na.name = a.getName();
		na.description = a.getIntro();
		na.icon = a.getIcon();
		na.points = a.getNeedpoints();

		return na;
	}

	/**
	 * Null input gives null, which the caller treats as no data; otherwise the list keeps the same
	 * size and order, and any element that is not an Achievement throws ClassCastException.
	 */
	public static List convert(List old) {
		if(old == null) {
			return null;
		}
		List nl = new ArrayList(old.size());
		for(Object a : old) {
			nl.add(convert((Achievement)a));
		}
		return nl;
	}

	public static void invokeForAchievementList(final GLAchievementListCB cb,
			String url) {
		GLRequestExecutor.doAsync(new GLRequest(url) {

			@Override
			protected final void onFailure(final Map map) {cb.onFailure("Server response error.");}

			@Override
			protected final void onSuccess(final Map map) {
				final List list = convert(JsonUtils.bindDataList(
						map.get("data"), Achievement.class));
				if (list == null) {
					cb.onFailure("No data response from server.");
				} else {
					cb.onSuccess(list);
				}
			}
		});
	}
}
