/*
 * Fetches a game list asynchronously from the given url, parses the response's "data" into Game
 * models and maps each one to a GLGameImpl with id, name, icon and company. The result goes to
 * cb.onSuccess; a server error or a list that cannot be parsed goes to cb.onFailure with a fixed
 * message.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.GLGame;
import com.nornetia.gameplus.api.callback.GLGameListCB;
import com.nornetia.gameplus.api.impl.GLGameImpl;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.Game;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLGameInvoker {

	private static GLGame convert(Game g) {
		GLGame ng = new GLGameImpl();
		
		ng.id = g.getGameid();
		ng.name = g.getName();
		ng.icon = g.getIcon();
		ng.company = g.getCompany();

		return ng;
	}

	/**
	 * Passes null through so that onSuccess can report no data; otherwise it keeps the size and
	 * order.
	 */
	private static List convert(List old) {
		if(old == null) {
			return null;
		}
		List nl = new ArrayList(old.size());
		for(Object g : old) {
			nl.add(convert((Game)g));
		}
		return nl;
	}

	public static void invokeForGameList(final GLGameListCB cb,
			String url) {
		GLRequestExecutor.doAsync(new GLRequest(url) {

			@Override
			protected final void onFailure(final Map map) {cb.onFailure("Server response error.");}

			@Override
			protected final void onSuccess(final Map map) {
				final List list = convert(JsonUtils.bindDataList(
						map.get("data"), Game.class));
				if (list == null) {
					cb.onFailure("No data response from server.");
				} else {
					cb.onSuccess(list);
				}
			}
		});
	}

}
