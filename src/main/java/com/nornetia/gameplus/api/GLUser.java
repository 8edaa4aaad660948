/*
 * Abstract user holding profile values as strings, including points, level and a new-message
 * count; subclasses fetch the logged-in user, friends, games and the message count, each result
 * coming back through a callback.
 */
package com.nornetia.gameplus.api;

import com.nornetia.gameplus.api.callback.GLGameListCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.callback.GLUserListCB;

/**
 * 用户。
 */
public abstract class GLUser {
	public String id;
	public String name;
	public String portrait;
	public String sex;
	public String points;
	public String level;
	public String newMsgCount;

	public abstract void getLoginUser(GLUserCB cb);

	public abstract void getMyFriends(GLUserListCB cb);

	public abstract void getMyGames(GLGameListCB cb);

	public abstract void getNewMessageCount(GLUserCB cb);
}
