/*
 * Signs the user out by clearing stored login data, then either exits through CommonOperation or
 * starts a chosen activity. clear removes the stored user and marks the account as changed in the
 * default SharedPreferences. It also turns off the GamePlus login, clears OpenAPI's auto-login
 * data, and resets the task list and the login cache. Both signout methods call clear before
 * leaving.
 */
package com.nornetia.gameplus.api.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.ui.GLTaskUI;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.util.LoginUserCacheUtil;
import com.snda.woa.android.OpenAPI;

public class GLSignoutHelper {

    /**
     * 重置状态
     * 
     * @param activity
     */
    private static void clear(Activity activity) {
        // 清对象
        UserStorage.delete();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes the flag synchronously, so it is stored before the rest of the reset runs.
        editor.putBoolean("change_account", true);
        editor.commit();

        GamePlus.setLogin(false);
        // woa清空登录数据
        OpenAPI.clearAutoLoginData(activity);

        // 清除任务缓存
        TaskListManager.init();

        GLTaskUI.firstTimeFlag = true;

        LoginUserCacheUtil.clear();
    }

    public static void signout(Activity activity) {
        clear(activity);
        CommonOperation.exitGamePlus(activity);
    }

	/**
	 * A null class behaves like the one-argument signout. Otherwise the given activity is started
	 * with FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above it if it is already in the
	 * task, and exitGamePlus is not called.
	 */
	public static void signout(Activity activity, Class cls2StartAfterClear){
		if(cls2StartAfterClear == null){
			clear(activity);
			CommonOperation.exitGamePlus(activity);
		}else{
			clear(activity);

			Intent intent = new Intent(activity, cls2StartAfterClear);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
}
