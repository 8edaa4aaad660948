/*
 * Runs queries about the current user. Each method fails at once through the callback when
 * GamePlus has no user id; otherwise it builds a RequestConstant request and hands it with the
 * callback to GLUserInvoker or GLGameInvoker, which sends it and delivers the result. Friends,
 * games and message count send the user id; the profile request takes no argument.
 */
package com.nornetia.gameplus.api.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLGameListCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.callback.GLUserListCB;
import com.nornetia.gameplus.api.util.GLGameInvoker;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.network.RequestConstant;

public class GLUserImpl extends GLUser {

    @Override
    public void getLoginUser(GLUserCB cb) {
        if (GamePlus.getUserId() == null) {
            cb.onFailure("No current user info.");
        } else {
            // The user id is checked, but the profile request itself is built without it.
            GLUserInvoker.invokeForLoginUserInfo(cb, RequestConstant
                    .getMyProfile());
        }
    }

    @Override
    public void getMyFriends(GLUserListCB cb) {
        if (GamePlus.getUserId() == null) {
            cb.onFailure("No current user info.");
        } else {
            GLUserInvoker.invokeForUserList(cb, RequestConstant
                    .getUserFriends(GamePlus.getUserId()));
        }
    }

    @Override
    public void getMyGames(GLGameListCB cb) {
        if (GamePlus.getUserId() == null) {
            cb.onFailure("No current user info.");
        } else {
            GLGameInvoker.invokeForGameList(cb, RequestConstant
                    .getUserGames(GamePlus.getUserId()));
        }
    }

    @Override
    public void getNewMessageCount(GLUserCB cb) {
        if (GamePlus.getUserId() == null) {
            cb.onFailure("No current user info.");
        } else {
            // The message count is delivered through a GLUserCB, like the profile.
            GLUserInvoker.invokeForLoginUserMessageCount(cb, RequestConstant
                    .getProfileNumData(GamePlus.getUserId()));
        }
    }
}
