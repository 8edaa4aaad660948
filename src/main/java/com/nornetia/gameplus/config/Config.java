/*
 * Central SDK settings: the app id, the server hosts and the local storage directories. DOMAIN and
 * WEB_DOMAIN are not final, so they can be reassigned. getHomeUri reads WEB_DOMAIN on every call,
 * so a reassignment takes effect at once. Every storage path sits under FILE_SDCARD/GamePlus and
 * is built once when the class initializes. Nothing here creates the directories.
 */
package com.nornetia.gameplus.config;

import android.os.Environment;

import java.io.File;

/**
 * 存放着SDK的所有配置
 */
public class Config {

    // -----------------
    // 应用标记相关
    // -----------------
    /** 游戏的ID */
    public static final String APP_ID = "YOUR_APP_ID";

    // -----------------
    // 网络相关
    // -----------------
    /** Host */
    public static String DOMAIN = "http://qa.api.example";

    /** WEB SDK Host */
    public static String WEB_DOMAIN = "http://m.qa.api.example";

    /** 获取HOME页面URL */
    public static String getHomeUri() {
        return WEB_DOMAIN + "/index.php";
    }

    // -----------------
    // 存储相关
    // -----------------
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    /**
     * The parent for all paths below. It is fixed at class load, so a later change to the external
     * storage location is not picked up.
     */
    public static final File FILE_LOCAL = new File(FILE_SDCARD, "GamePlus");

    /** 存放 任务和成就 图标文件 */
    public static final File FILE_IMAGE_TASKS = new File(FILE_LOCAL,
            "images/tasks");
    /** 存放 成就 图标文件 */
    public static final File FILE_ACHIEVEMENTS = new File(FILE_LOCAL,
            "images/achievements");
    /** 存放 排行榜 图标文件 */
    public static final File FILE_LEADERBOARDS = new File(FILE_LOCAL,
            "images/leaderboards");
    /** 存放 头像 图标文件 */
    public static final File FILE_PORTRAITS = new File(FILE_LOCAL,
            "images/portraits");
    /** 更多游戏--图标文件 */
    public static final File FILE_ICONS_GAMES = new File(FILE_LOCAL,
            "images/icons");
    /** 推荐游戏--图片 */
    public static final File FILE_PIC_GAMES = new File(FILE_LOCAL,
            "images/pics");
    /** 游戏内推广--广告文件 */
    public static final File FILE_PIC_ADVERT = new File(FILE_LOCAL,
            "images/adv");
    /** 游戏内推广--浮动公告 */
    public static final File FILE_PIC_NOTICE = new File(FILE_LOCAL,
            "images/notices");
    /** 推荐游戏--截图 */
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");
    /** 存放 APK文件 */
    public static final File FILE_APK_FILES = new File(FILE_LOCAL, "apkfiles");
    /** 推送*/
    public static final File FILE_PUSH = new File(FILE_LOCAL, "pushservice");
    /** 推送时间*/
    public static final File FILE_PUSH_TIME = new File(FILE_LOCAL, "pushservice/time");
    /** 推送Intent*/
    public static final File FILE_PUSH_INTENT = new File(FILE_LOCAL, "pushservice/intent");

}
