package com.nornetia.gameplus.config;

/**
 * 控制系统所有模块的显示或者逻辑处理
 *
 */
public class Assembly {

    /** 是否是正式代码 */
    public static boolean releaseCode = false;

    /** 是否在日志中显示调试信息 */
    public static boolean showDebugLog = true;

    /** 程序崩溃时发送崩溃报告 */
    public static boolean sendReportWhenCrash = true;

    /** 显示Demo */
    public static boolean showDemos = true;

    /** 回传信息 */
    public static boolean recordImportantInfoToServer = releaseCode;

    /** 任务成就支持游戏内显示 */
    public static boolean supportTaskInGame = false;

    /** 是否显示SDK为英文版本 */
    public static boolean supportEnglishVersion = false;

    /** 缓存某些信息 */
    public static boolean supportCache = false;

    // 自动登录
    public static boolean needAutoLogin = true;
    // 推送通知
    public static boolean needPushNotification = true;
    // 更多游戏
    public static boolean supportMoreGames = true;
    // 逛逛社区
    public static boolean supportSndaRecommend = true;
    // 发送消息给盛大好友
    public static boolean supportSendMailToSelectedFriend = true;
    // 游戏启动Banner广告
    public static boolean supportShowWelcomeBack = true;
    // 用户已登录,或者刚完成登录,需要显示登录广告
    public static boolean supportShowAdAfterLogin = true;
    // 游戏中退出,显示退出广告
    public static boolean supportShowAdBeforeExitGame = true;
    // 游戏中的PushAD
    public static boolean supportShowPushAdInGame = true;
    // 游戏启动引导广告
    public static boolean supportStartGuide = true;

}
