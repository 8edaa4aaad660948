/*
 * Fetches ranking entries asynchronously from the given url, parses the response's "data" into
 * Ranking models and reduces each one to a GLRanking holding only points as score and the userid.
 * The list goes to cb.onSuccess; a server error or a list that cannot be parsed goes to
 * cb.onFailure.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.callback.GLRankingListCB;
import com.nornetia.gameplus.api.impl.GLLeaderboardImpl.GLRanking;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.Ranking;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLRankingInvoker {
	private static GLRanking convert(Ranking r) {
		GLRanking nr = new GLRanking();

		nr.score = r.getPoints();
		nr.userId = r.getUserid();

		return nr;
	}

	/**
	 * Null stays null, which the caller then reports as no data from the server.
	 */
	private static List convert(List old) {
		if(old == null) {
			return null;
		}
		List nl = new ArrayList(old.size());
		for(Object r : old) {
			nl.add(convert((Ranking)r));
		}
		return nl;
	}

	public static void invokeForRankingList(final GLRankingListCB cb,
			String url) {
		GLRequestExecutor.doAsync(new GLRequest(url) {

			@Override
			protected final void onFailure(final Map map) {cb.onFailure("Server response error.");}

			@Override
			protected final void onSuccess(final Map map) {
				final List list = convert(JsonUtils.bindDataList(
						map.get("data"), Ranking.class));
				if (list == null) {
					cb.onFailure("No data response from server.");
				} else {
					cb.onSuccess(list);
				}
			}
		});
	}

}
