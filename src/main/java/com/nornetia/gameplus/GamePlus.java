/*
 * Holds Game Plus session state in static fields and offers the entry and exit calls. registerGame
 * must run first: it stores the game id, secret key and context, sets up the environment and
 * activates the game. Login, user id, session id, nickname and login name are filled through the
 * setters. enterGamePlus records the caller's activity class with CommonOperation and opens
 * HomeActivity. exitGamePlus may open an ad page, sends a logout request, and clears the user
 * fields at once and the session id, game id and key only when that request returns.
 */
package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.ui.home.HomeActivity;
import com.nornetia.gameplus.ui.support.GLGameActivator;
import com.nornetia.gameplus.util.EnvUtil;

import java.util.Map;

/**
 * GamePlus 入口。
 */
public class GamePlus {

	public static final String VERSION = "1.5.8.0";

	/**
	 * game plus id。
	 */
	public static final String GAME_PLUS_ID = "GamePlus";

	/**
	 * sdk id。
	 */
	public static final String SDK_ID = "";

	/**
	 * 当前用户id，成功登陆后可获得。
	 */
	private static String userId = null;

	/**
	 * 当前用户sign id，成功登陆后可获得。
	 */
	static String userSid = null;

	/**
	 * 游戏id。
	 */
	private static String gameId = null;

	/**
	 * 服务端签名秘钥。
	 */
	private static String secretKey = null;

	/**
	 * 当前woa登录用户名
	 */
	private static String woaLoginName = null;

	/**
	 * 当前用户是否登陆
	 */
	private static boolean login = false;

	/**
	 * Set only by registerGame; exitGamePlus passes it when opening the ad page.
	 */
	private static Context mContext = null;

	/**
	 * 当前用户昵称。
	 */
	private static String nickName = null;

	/**
	 * 进入gameplus。
	 */
	public static void enterGamePlus(Activity activity) {
		// The caller's class is recorded before HomeActivity is started.
		CommonOperation.setExitToActivity(activity.getClass());
		activity.startActivity(new Intent(activity, HomeActivity.class));
	}

	/**
	 * 退出gameplus。
	 */
	public static void exitGamePlus() {
		// show the ad page before leaving, if configured and supported

		if (CrossPromotionConfig.isShowAdBeforeExitGame()
				&& Assembly.supportShowAdBeforeExitGame) {
			CommonOperation.openInBrowser(mContext,
					CrossPromotionConfig.getAdWebAddressBeforeExitGame());
		}
		// The session id, game id and key are cleared only when the logout request finishes,
		// either way, so the request in flight is signed with them.
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant.logout()) {

			protected void onFailure(Map map) {
				userSid = null;
				gameId = null;
				secretKey = null;
			}

			protected void onSuccess(Map map) {
				userSid = null;
				gameId = null;
				secretKey = null;
			}
		});

		// These are cleared at once, so isLogin is already false while the logout request may
		// still be signing with the session id.
		userId = null;
		login = false;
		woaLoginName = null;

		// The cross-promotion config is reset on every exit, whether or not the ad was shown.
		CrossPromotionConfig.resetCrossPromotionConfig();
	}

	public static String getGameId() {
		return gameId;
	}

	public static String getNickName() {
		return nickName;
	}

	public static String getSecretKey() {
		return secretKey;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getUserSid() {
		return userSid;
	}

	public static String getWoaLoginName() {
		return woaLoginName;
	}

	/**
	 * 注册游戏信息。
	 * 必须显式进行注册。
	 *
	 * @param parent    任意Context，用于初始化。
	 * @param ID        游戏ID
	 * @param SecretKey 密钥
	 */
	public static void registerGame(Context parent, String ID, String SecretKey) {
		// All three arguments are required; the exception is thrown before any field is changed.
		if (parent == null || ID == null || SecretKey == null) {
			throw new IllegalArgumentException(
					"Game id or Game secret key is null.");
		}
		gameId = ID;
		secretKey = SecretKey;
		mContext = parent;
		// The environment is set up before activation, which receives the game id just stored.
		EnvUtil.initEnv(parent);
		GLGameActivator.activate(parent, gameId);
	}

	public static boolean isLogin() {
		return login;
	}

	public static void setLogin(boolean login) {
		GamePlus.login = login;
	}

	public static void setNickName(String nickName) {
		GamePlus.nickName = nickName;
	}

	public static void setUserId(String userId) {
		GamePlus.userId = userId;
	}

	public static void setUserSid(String sid) {
		userSid = sid;
	}

	public static void setWoaLoginName(String woaLoginName) {
		GamePlus.woaLoginName = woaLoginName;
	}
}
