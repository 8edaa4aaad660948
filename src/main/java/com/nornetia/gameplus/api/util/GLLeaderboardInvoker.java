/*
 * Fetches leaderboards asynchronously from the given url, parses the response's "data" into
 * Leaderboard models and maps each one to a GLLeaderboardImpl. The rankconfigid is used both as
 * the constructor key and as id, with name and icon copied over. A server error or unparseable
 * data goes to cb.onFailure with a fixed message.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.GLLeaderboard;
import com.nornetia.gameplus.api.callback.GLLeaderboardListCB;
import com.nornetia.gameplus.api.impl.GLLeaderboardImpl;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.Leaderboard;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLLeaderboardInvoker {
	private static GLLeaderboard convert(Leaderboard l) {
		GLLeaderboard nl = new GLLeaderboardImpl(l.getRankconfigid());

		nl.id = l.getRankconfigid();
		nl.name = l.getName();
		nl.icon = l.getIcon();

		return nl;
	}

	/**
	 * Null input stays null so that the caller can report no data; otherwise the result has the
	 * same size and order as the input.
	 */
	private static List convert(List old) {
		if(old == null) {
			return null;
		}
		List nl = new ArrayList(old.size());
		for(Object l : old) {
			nl.add(convert((Leaderboard)l));
		}
		return nl;
	}

	public static void invokeForLeaderboardList(final GLLeaderboardListCB cb,
			String url) {
		GLRequestExecutor.doAsync(new GLRequest(url) {

			@Override
			protected final void onFailure(final Map map) {cb.onFailure("Server response error.");}

			@Override
			protected final void onSuccess(final Map map) {
				final List list = convert(JsonUtils.bindDataList(
						map.get("data"), Leaderboard.class));
				if (list == null) {
					cb.onFailure("No data response from server.");
				} else {
					cb.onSuccess(list);
				}
			}
		});
	}

}
