package com.nornetia.gameplus.api.constant;

import com.nornetia.gameplus.config.Config;

import java.io.File;

/**
 * 接口常量。
 */
public class GLConstants {
	/** 未登录时解锁的成就 */
	public static final File ACHIEVEMENT_OFFLINE_DIR = new File(Config.FILE_LOCAL, "offline/achievements");

	/** 未登录时提交的分数 */
	public static final File LEADERBOARD_OFFLINE_DIR = new File(Config.FILE_LOCAL, "offline/leaderboards");
}
