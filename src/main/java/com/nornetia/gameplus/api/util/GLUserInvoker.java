/*
 * Turns server responses about users into GLUser objects and reports them through the caller's
 * callback. Each public invoke method builds an anonymous GLRequest for the given URL and passes
 * it to GLRequestExecutor.doAsync. The request's onSuccess binds the response map's "data" entry
 * to a model class through JsonUtils and converts it. A failure response always reports the fixed
 * text "Server response error.". The convert overloads copy the same six fields from a Profile or
 * a User into a new GLUserImpl.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.callback.GLUserListCB;
import com.nornetia.gameplus.api.impl.GLUserImpl;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.model.User;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLUserInvoker {

    /**
     * Copies id, nickname, avatar, sex, points and level; newMsgCount is left unset. The profile
     * must be non-null, and the caller in this class checks that first.
     */
    public static GLUser convert(Profile profile) {
        GLUser glUser = new GLUserImpl();
        glUser.id = profile.getUserid();
        glUser.name = profile.getNickname();
        glUser.portrait = profile.getAvatar();
        glUser.sex = profile.getSex();
        glUser.points = profile.getPoints();
        glUser.level = profile.getLevel();
        return glUser;
    }

    /**
     * Used only by the list overload below, for entries bound as User.
     */
    private static GLUser convert(User user) {
        GLUser glUser = new GLUserImpl();
        glUser.id = user.getUserid();
        glUser.name = user.getNickname();
        glUser.portrait = user.getAvatar();
        glUser.sex = user.getSex();
        glUser.points = user.getPoints();
        glUser.level = user.getLevel();
        return glUser;
    }


    /**
     * A null input returns null, which invokeForUserList reports as a failure. An empty list
     * returns an empty list, which is reported as success. Each element is cast to User, so any
     * other element type throws ClassCastException.
     */
    private static List convert(List list) {
        List retList = null;
        if (list == null) {
            retList = null;
        } else {
            retList = new ArrayList(list.size());
            for (Object tmpUser : list) {
                retList.add(convert((User) tmpUser));
            }
        }
        return retList;
    }

    public static void invokeForLoginUserInfo(final GLUserCB cb, String url) {
        GLRequest request = new GLRequest(url) {

            @Override
            protected final void onFailure(Map response) {
                cb.onFailure("Server response error.");
            }

            @Override
            protected final void onSuccess(Map response) {
                Profile profile = (Profile) JsonUtils.bindData(response.get("data"), Profile.class);
                // A null result from bindData, such as a missing "data" entry, is turned into the
                // "No data response" failure.
                GLUser user = profile == null ? null : convert(profile);
                if (user != null) {
                    cb.onSuccess(user);
                } else {
                    cb.onFailure("No data response from server.");
                }
            }

        };
        GLRequestExecutor.doAsync(request);
    }

    /**
     * Reports one unread total: the sum of the message, system-notice and friend-invite counts,
     * which arrive as strings.
     */
    public static void invokeForLoginUserMessageCount(final GLUserCB cb, String url) {
        GLRequest request = new GLRequest(url) {

            @Override
            protected final void onFailure(Map response) {
                cb.onFailure("Server response error.");
            }

            @Override
            protected final void onSuccess(Map response) {
                Profile profile = (Profile) JsonUtils.bindData(response.get("data"), Profile.class);
                if (profile == null) {
                    cb.onFailure("No data response from server.");
                    return;
                }
                // Integer.parseInt throws NumberFormatException on null or non-numeric text, so
                // each bad count adds 0. For example, "3", "x" and "2" give 5.
                int num = 0;
                try {
                    num += Integer.parseInt(profile.getMsgcount());
                } catch (NumberFormatException e) {
                }
                try {
                    num += Integer.parseInt(profile.getSysnoticenum());
                } catch (NumberFormatException e) {
                }
                try {
                    num += Integer.parseInt(profile.getFriendinvitenum());
                } catch (NumberFormatException e) {
                }
                // Only newMsgCount is filled, as a decimal string; the other user fields keep
                // their defaults.
                GLUser user = new GLUserImpl();
                user.newMsgCount = String.valueOf(num);
                cb.onSuccess(user);
            }

        };
        GLRequestExecutor.doAsync(request);
    }

    public static void invokeForUserList(final GLUserListCB cb, String url) {
        GLRequest request = new GLRequest(url) {

            @Override
            protected final void onFailure(Map response) {
                cb.onFailure("Server response error.");
            }

            @Override
            protected final void onSuccess(Map response) {
                // Unchecked cast; the element types are only checked later, in convert.
                ArrayList<User> list = (ArrayList<User>) JsonUtils.bindDataList(response.get("data"), User.class);
                List lt = convert(list);
                // Null here means bindDataList returned null.
                if (lt != null) {
                    cb.onSuccess(lt);
                } else {
                    cb.onFailure("No data response from server.");
                }
            }

        };
        GLRequestExecutor.doAsync(request);
    }

}
