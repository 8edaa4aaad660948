/*
 * Builds the request URLs for the game service and names the keys of its replies. The class holds
 * no state: each static builder joins a base with a script path and a query string and returns a
 * new String. Most builders use Config.DOMAIN, getMoreGamesUri uses Config.WEB_DOMAIN, and
 * updataCountInfo returns a fixed address. Several builders read the user id, session id or game
 * id from GamePlus each time they run, so their URLs carry whatever those return at that moment.
 * Argument values are concatenated as given; only login, ucLoginUri, loginPhone and fetchPayResult
 * encode any of them.
 */
package com.nornetia.gameplus.network;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.ManifestUtil;

import java.net.URLEncoder;

public class RequestConstant {

	/*
	 * Keys of the server's reply as RequestRunnable's callers read it. The same reply carries
	 * code, message and data for GLRequest: RET_CODE is 0 when code starts with "100", RET_RESPONSE
	 * is data as JSON text, AES-encrypted (AESDecoder) when ENCRYPTED is true. A login's data holds
	 * RET_SESSION, RET_USER_ID and RET_START_GUIDE (the keys of model.Auth).
	 */
	public static final String RET_CODE = "ret";
	public static final String RET_MESSAGE = "message";
	public static final String RET_RESPONSE = "response";
	public static final String ENCRYPTED = "encrypted";
	public static final String RET_SESSION = "sid";
	public static final String RET_USER_ID = "userid";
	public static final String RET_START_GUIDE = "startguide";

	/**
	 * 获取新的任务
	 */
	public static String getTaskNew(){
		return Config.DOMAIN + "/activity.php?action=fetchnew";
	}

	/**
	 * 获取已下发的任务
	 */
	public static String getTask(){
		return Config.DOMAIN + "/activity.php?action=fetch";
	}

	/**
	 * 完成任务
	 */
	public static String finishTask(String taskId){
		// taskId is appended unencoded after taskid=, so finishTask("7") yields Config.DOMAIN +
		// "/activity.php?action=setfinish&taskid=7"; rejectTask builds the same shape with
		// action=setreject.
		return Config.DOMAIN + "/activity.php?action=setfinish&taskid=" + taskId;
	}

	/**
	 * 拒绝任务
	 */
	public static String rejectTask(String taskId){
		return Config.DOMAIN + "/activity.php?action=setreject&taskid=" + taskId;
	}

	/**
	 * 获取登录奖励
	 */
	public static String getTaskLoginBonus(){
		return Config.DOMAIN + "/activity.php?action=getloginbonus&";
	}
	
	/**
	 * 获取好友列表
	 */
	public static String getFriendList(){
		// Shares action=getuserlist with getStrangers; this call sends no type parameter, while
		// getStrangers adds type=2.
		return Config.DOMAIN + "/activity.php?action=getuserlist";
	}
	
	/**
	 * 陌生人
	 */
	public static String getStrangers(){
		return Config.DOMAIN + "/activity.php?action=getuserlist&type=2";
	}

	/**
	 * 绑定renren
	 */
	public static String bindToRenren(String token){
		// The token goes into access_token exactly as passed, with no encoding.
		return Config.DOMAIN + "/misc.php?action=renrenbind&access_token=" + token;
	}
	
	/**
	 * 检查是否绑定人人
	 */
	public static String checkBindRenrenStatus(){
		// Status and unbind calls use the same id for one service: id=2 here and in unbindRenren,
		// id=1 in checkBindWeiboStatus and unbindWeibo.
		return Config.DOMAIN + "/misc.php?action=openbindstatus&id=2";
	}
	
	/**
	 * 解除绑定renren
	 */
	public static String unbindRenren(){
		return Config.DOMAIN + "/misc.php?action=openunbind&id=2";
	}
	
	/**
	 * 解除绑定sinaweibo
	 */
	public static String unbindWeibo(){
		return Config.DOMAIN + "/misc.php?action=openunbind&id=1";
	}
	
	/**
	 * 上传修改头像
	 */
	public static String updateModifyAvatar(){
		return Config.DOMAIN + "/upavatar.php";
	}
	/**
	 * 检查是否绑定微博
	 */
	public static String checkBindWeiboStatus(){
		return Config.DOMAIN + "/misc.php?action=openbindstatus&id=1";
	}

	public static final String getProfile(String userId, boolean getMsgCount) {
		// Worked example: getProfile("42", true) gives Config.DOMAIN +
		// "/user.php?action=profile&userid=42&needmsgcount=1".
		String url = Config.DOMAIN + "/user.php?action=profile";
		// Only null drops the userid parameter; an empty string still appends "&userid=", unlike
		// getUserFriends, which skips both null and empty.
		if (userId != null) {
			url += "&userid=" + userId;
		}
		if (getMsgCount) {
			url += "&needmsgcount=1";
		}
		return url;
	}

	public static final String getMyProfile() {
		// Sends the current user's id from GamePlus explicitly and asks for no message count.
		return getProfile(GamePlus.getUserId(), false);
	}
	
	public static final String getMyProfileWithMsgCount() {
		// Passes null, so no userid parameter is sent and the URL ends in "&needmsgcount=1".
		return getProfile(null, true);
	}
	
	public static final String getSinaWeiboLoginUri() {
		// The session id is read from GamePlus at call time; writeWeibo reads it the same way.
		return Config.DOMAIN + "/weibo_login.php?sid=" + GamePlus.getUserSid();
	}

	public static final String getSinaWeiboPostUri() {
		return Config.DOMAIN + "/user.php?action=sendweibo";
	}

	public static final String getRenrenLoginUri() {
		return Config.DOMAIN + "/renren_login.php";
	}

	public static final String getLbsUri() {
		return Config.DOMAIN + "/lbs.php";
	}

	public static final String getRenrenPostUri(String token) {
		return Config.DOMAIN + "/misc.php?action=rrmessage&ids=" + token;
	}

	public static final String getRenrenFriends() {
		return Config.DOMAIN + "/misc.php?action=rrfriendlist";
	}

	public static final String getMoreGamesUri() {
		// The only builder on Config.WEB_DOMAIN; it adds the game id from GamePlus, the market
		// code from ManifestUtil and a fixed platform=0.
		return Config.WEB_DOMAIN + "/moregame.php?gameid=" + GamePlus.getGameId() + "&channel=" + ManifestUtil.getMarketCode() + "&platform=0";
	}

	public static final String login(String gameId, String oaSessionId, String numAccount, String displayName, String loginName) {
		// The query order differs from the argument order: gameId goes to productid and
		// oaSessionId to authenticid. numAccount, gameId and oaSessionId are sent raw, while
		// displayName and loginName pass through EncoderUtil.encode.
		return Config.DOMAIN + "/oalogin.php?numaccount=" + numAccount + "&productid=" + gameId + "&authenticid="+oaSessionId + "&ptaccount=" + EncoderUtil.encode(displayName) + "&loginname=" + EncoderUtil.encode(loginName);
	}

	public static final String logout() {
		return Config.DOMAIN + "/logout.php";
	}

	public static final String getFriendsGamesFeeds(int page) {
		// The page number is turned into text with String.valueOf, and pagenum is fixed at 10, so
		// page 2 yields "...&page=2&pagenum=10". type=999 here and type=1 in getFriendsAllFeeds
		// are the only difference between the two.
		return Config.DOMAIN + "/action.php?action=myfriend&type=999&userid=" + GamePlus.getUserId() + "&page=" + String.valueOf(page) + "&pagenum=" + 10;
	}

	public static final String getFriendsAllFeeds(int page) {
		return Config.DOMAIN + "/action.php?action=myfriend&type=1&userid=" + GamePlus.getUserId() + "&page=" + String.valueOf(page) + "&pagenum=" + 10;
	}
	
	public static final String getAvailableAvatars() {
		return Config.DOMAIN + "/misc.php?action=avatarlist";
	}

	public static final String uploadPhoneInfo() {
		return Config.DOMAIN + "/misc.php?action=hardware";
	}

	public static final String uploadPhoneException() {
		return Config.DOMAIN + "/misc.php?action=client_exception";
	}
	
	public static final String getSomebodyGamesFeeds(int page, String userId) {
		// Same shape as the friend feeds, but with action=my and the caller's userId instead of
		// the current user's id.
		return Config.DOMAIN + "/action.php?action=my&type=999&userid=" + userId + "&page=" + String.valueOf(page) + "&pagenum=" + 10;
	}

	public static final String getSomebodyAllFeeds(int page, String userId) {
		return Config.DOMAIN + "/action.php?action=my&type=1&userid=" + userId + "&page=" + String.valueOf(page) + "&pagenum=" + 10;
	}
	
	public static final String getFeeds(String userId) {
		// Sends no page parameter, only the fixed pagenum=10.
		return Config.DOMAIN + "/action.php?action=my&userid=" + userId + "&pagenum=" + 10;
	}

	public static final String modifyAvatar() {
		return Config.DOMAIN + "/user.php?action=modifyprofile&mtype=avatar";
	}

	public static final String modifyNickname() {
		return Config.DOMAIN + "/user.php?action=modifyprofile&mtype=nickname";
	}

	public static final String modifyMood() {
		return Config.DOMAIN + "/user.php?action=sendmood";
	}

	public static final String setLastPlayGame() {
		// Uses the same action as installGame, but takes the game id from GamePlus instead of an
		// argument.
		return Config.DOMAIN + "/usergame.php?action=setlastplaygame&gameid=" + GamePlus.getGameId();
	}

	public static final String getServerNeedStayStatistics() {
		// The getbconfig builders differ only in code: stat_stay here, stat_click below,
		// stat_phone in getSendCollectedStatistics.
		return Config.DOMAIN + "/misc.php?action=getbconfig&code=stat_stay";
	}

	public static final String getServerNeedClickStatistics() {
		return Config.DOMAIN + "/misc.php?action=getbconfig&code=stat_click";
	}

	public static final String writeWeibo() {
		return Config.DOMAIN + "/weibo.php?action=sendweibo&sid=" + GamePlus.getUserSid();
	}

	public static final String getProfileNumData(String userId) {
		// A null userId is concatenated as the text "null", as in every builder here that appends
		// an argument without checking it.
		return Config.DOMAIN + "/user.php?action=datanum&userid=" + userId;
	}

	public static final String getAllFriendPlayGames() {
		return Config.DOMAIN + "/usergame.php?action=allfriendgamelist";
	}

	public static final String getFriendsInGame(String gameId, String userId) {
		return Config.DOMAIN + "/usergame.php?action=playuserfriend&gameid=" + gameId + "&userid=" + userId;
	}

	public static final String getFriendsRankingInGame(String gameId, String configId, String userId) {
		// The three friend-ranking builders differ only in the action suffix (none, day, week),
		// and each takes gameId, configId, userId in query order.
		return Config.DOMAIN + "/rank.php?action=myfrienddata&gameid=" + gameId + "&configid=" + configId + "&userid=" + userId;
	}

	public static final String getFriendsRankingInGameToday(String gameId, String configId, String userId) {
		return Config.DOMAIN + "/rank.php?action=myfrienddataday&gameid=" + gameId + "&configid=" + configId + "&userid=" + userId;
	}

	public static final String getFriendsRankingInGameWeek(String gameId, String configId, String userId) {
		return Config.DOMAIN + "/rank.php?action=myfrienddataweek&gameid=" + gameId + "&configid=" + configId + "&userid=" + userId;
	}

	public static String getAllplayersRankingInGame(String gameId, String configId, String userId, String page, String pageNum) {
		// page and pageNum are inserted as given, with no default for null or empty, unlike
		// getAllplayersInGame.
		return Config.DOMAIN + "/rank.php?action=rankdata&gameid=" + gameId + "&configid=" + configId + "&userid=" + userId + "&page=" + page + "&pagenum=" + pageNum;
	}

	public static final String getAllplayersRankingInGameToday(String gameId, String configId, String userId, String page, String pageNum) {
		return Config.DOMAIN + "/rank.php?action=rankdataday&gameid=" + gameId + "&configid=" + configId + "&userid=" + userId + "&page=" + page + "&pagenum=" + pageNum;
	}

	public static final String getAllplayersRankingInGameWeek(String gameId, String configId, String userId, String page, String pageNum) {
		return Config.DOMAIN + "/rank.php?action=rankdataweek&gameid=" + gameId + "&configid=" + configId + "&userid=" + userId + "&page=" + page + "&pagenum=" + pageNum;
	}

	public static final String findFriendByName(String keywords) {
		return Config.DOMAIN + "/user.php?action=searchuser&keywords=" + keywords;
	}

	public static final String findFriendByRandom() {
		return Config.DOMAIN + "/user.php?action=pushuser";
	}


	public static final String addFriend(String friendId) {
		return Config.DOMAIN + "/friend.php?action=sendinvite&f_userid=" + friendId;
	}

	public static final String agreeFriendInvite(String friendId) {
		return Config.DOMAIN + "/friend.php?action=agreeinvite&f_userid=" + friendId;
	}

	public static final String disagreeFriendInvite(String friendId) {
		return Config.DOMAIN + "/friend.php?action=disagreeinvite&f_userid=" + friendId;
	}

	public static final String recommendGameToFriend(String gameId, String freindId) {
		// Produces the same URL as sendPushGameMail, but takes gameId first and the friend id
		// second, while sendPushGameMail takes them the other way round.
		return Config.DOMAIN + "/message.php?action=sendpushgame&f_userid=" + freindId + "&gameid=" + gameId;
	}

	public static final String updateScore(String gameId, String configId, String userId, String data) {
		// The score travels as val exactly as the caller formats it.
		return Config.DOMAIN + "/rank.php?action=addrankdata&gameid=" + gameId + "&configid=" + configId + "&userid=" + userId + "&val=" + data;
	}

	public static final String getGameInfoById(String gameId) {
		return Config.DOMAIN + "/game.php?action=gameinfo&gameid=" + gameId;
	}

	public static final String getGameMarketInfo(String gameId) {
		return Config.DOMAIN + "/game.php?action=getgamemarket&gameid=" + gameId;
	}

	public static final String getMyFriends() {
		return Config.DOMAIN + "/friend.php?action=guanzhulist";
	}

	public static final String removeFriend(String friendId) {
		return Config.DOMAIN + "/friend.php?action=delfriend&f_userid=" + friendId;
	}

	public static final String sendMessage(String friendId) {
		return Config.DOMAIN + "/message.php?action=sendmsg&f_userid=" + friendId + "&type=usermsg";
	}

	public static final String getFriendMessages(String friendId) {
		return Config.DOMAIN + "/message.php?action=replylist&f_userid=" + friendId;
	}

	public static final String deleteReplyMessage(String msgId) {
		// The delmsg builders share one shape and differ only in type: reply here, and notice,
		// input or pushgame in the others.
		return Config.DOMAIN + "/message.php?action=delmsg&type=reply&id=" + msgId;
	}

	public static final String getSystemNotices() {
		return Config.DOMAIN + "/message.php?action=notice&type=0";
	}

	public static final String deleteSystemNotices(String msgId) {
		return Config.DOMAIN + "/message.php?action=delmsg&type=notice&id=" + msgId;
	}

	public static final String getInputMessages() {
		return Config.DOMAIN + "/message.php?action=input";
	}

	public static final String deleteInputBox(String msgId) {
		return Config.DOMAIN + "/message.php?action=delmsg&type=input&id=" + msgId;
	}

	public static final String getRecommendGameMails() {
		return Config.DOMAIN + "/message.php?action=pushgame";
	}

	public static final String getRecommendGameMail(String msgId) {
		// Adding id narrows the pushgame listing of getRecommendGameMails to a single message.
		return Config.DOMAIN + "/message.php?action=pushgame&id=" + msgId;
	}

	public static final String getFriendInvitation() {
		return Config.DOMAIN + "/message.php?action=invite";
	}

	public static final String deleteRecommendGameMail(String msgId) {
		return Config.DOMAIN + "/message.php?action=delmsg&type=pushgame&id=" + msgId;
	}

	public static final String sendPushGameMail(String friendId, String gameId) {
		return Config.DOMAIN + "/message.php?action=sendpushgame&f_userid=" + friendId + "&gameid=" + gameId;
	}

	public static final String getMyGames() {
		return Config.DOMAIN + "/usergame.php?action=gamelist";
	}

	public static final String getUserGames(String userId) {
		return Config.DOMAIN + "/usergame.php?action=gamelist&userid=" + userId;
	}

	public static final String getUserFriends(String fUserId) {
		String url = Config.DOMAIN + "/friend.php?action=friendlist";
		// A null or empty fUserId drops the parameter. getUserFriends("") gives Config.DOMAIN +
		// "/friend.php?action=friendlist", and getUserFriends("9") appends "&userid=9".
		if (fUserId != null && fUserId.length() != 0) {
			url += "&userid=" + fUserId;
		}
		return url;
	}

	public static final String getGameInfo(String packName) {
		// The package name is sent in gameid with checkinstall=1. getGameInfosWithoutCheckInstall
		// and getGameInfoById build the same URL without that flag.
		return Config.DOMAIN + "/game.php?action=gameinfo&gameid=" + packName + "&checkinstall=1";
	}

	public static final String getGameInfosWithoutCheckInstall(String gameId) {
		return Config.DOMAIN + "/game.php?action=gameinfo&gameid=" + gameId;
	}
	
	public static final String installGame(String gameId) {
		// Same action as setLastPlayGame, but the game id is passed in rather than read from
		// GamePlus.
		return Config.DOMAIN + "/usergame.php?action=setlastplaygame&gameid=" + gameId;
	}

	public static final String getPushList() {
		return Config.DOMAIN + "/game.php?action=pushcate";
	}

	public static final String getAdvertInfo() {
		return Config.DOMAIN + "/adv.php?action=getcfg";
	}

	public static final String getAdvertByType(String types) {
		// types is inserted raw as position; getAdvert fixes position=1.
		return Config.DOMAIN + "/adv.php?action=getadv&position=" + types;
	}

	public static final String getAdvert() {
		return Config.DOMAIN + "/adv.php?action=getadv&position=1";
	}

	public static final String updataCountInfo() {
		// A fixed address that does not depend on Config, so changing Config.DOMAIN does not move
		// it.
		return "http://stats.example:8080/cgi-bin/receivedata";
	}

	public static final String getAchievementList(String gameId) {
		return Config.DOMAIN + "/game.php?action=achconfig&gameid=" + gameId;
	}

	public static final String getAchievementById(String gameId, String achieveId) {
		return Config.DOMAIN + "/game.php?action=achconfig&gameid=" + gameId + "&achid=" + achieveId;
	}

	public static final String getUserUnlockAchievementsInGame(String userId, String gameId) {
		// unlock=1 here and unlock=0 in getMyAchievementList, which also reads the user id from
		// GamePlus and puts gameid before userid.
		return Config.DOMAIN + "/usergame.php?action=gameachlist&unlock=1&userid=" + userId + "&gameid=" + gameId;
	}

	public static final String getMyAchievementList(String gameId) {
		return Config.DOMAIN + "/usergame.php?action=gameachlist&unlock=0&gameid=" + gameId + "&userid=" + GamePlus.getUserId();
	}

	public static final String finishGuide() {
		return Config.DOMAIN + "/user.php?action=setfinishguide";
	}

	public static final String getAllplayersInGame(String gameId, String pagenum) {
		// A null or empty pagenum falls back to "20", and page is always 1, so
		// getAllplayersInGame("g", null) ends in "&page=1&pagenum=20". The friend and other
		// variants repeat this default and append type=1 and type=2.
		if (pagenum == null || pagenum.length() == 0) {
			pagenum = "20";
		}
		return Config.DOMAIN + "/game.php?action=playuser&gameid=" + gameId + "&page=1&pagenum=" + pagenum;
	}

	public static final String getGameNotice(String gameId) {
		return Config.DOMAIN + "/game.php?action=gamenotice&gameid=" + gameId;
	}

	public static final String getGamePictures(String gameId) {
		return Config.DOMAIN + "/game.php?&action=getgamepic&gameid=" + gameId;
	}

	public static final String getLastPlayGames(String friendIds) {
		// All ids travel in one userids value, so how several ids are joined is up to the caller.
		return Config.DOMAIN + "/usergame.php?action=userlastgame&userids=" + friendIds;
	}

	public static final String getFriendplayersInGame(String gameId, String pagenum) {
		if (pagenum == null || pagenum.length() == 0) {
			pagenum = "20";
		}
		return Config.DOMAIN + "/game.php?action=playuser&gameid=" + gameId + "&page=1&pagenum=" + pagenum + "&type=1";
	}

	public static final String getOtherplayersInGame(String gameId, String pagenum) {
		if (pagenum == null || pagenum.length() == 0) {
			pagenum = "20";
		}
		return Config.DOMAIN + "/game.php?action=playuser&gameid=" + gameId + "&page=1&pagenum=" + pagenum + "&type=2";
	}

	public static final String checkUserInGame(String friendId, String gameId) {
		// The arguments come as friendId then gameId, but the query puts gameid first, and
		// friendId is sent as userid.
		return Config.DOMAIN + "/usergame.php?action=playstatus&gameid=" + gameId + "&userid=" + friendId;
	}

	public static final String getPlayersGameAchStats(String gameId, String friendIds) {
		return Config.DOMAIN + "/usergame.php?action=gameachstat&userids=" + friendIds + "&gameid=" + gameId;
	}

	public static final String unlockAchievement(String gameId, String achId, String userId) {
		// The achievement id is sent as acheid here but as achid in getAchievementById; each name
		// is sent exactly as written.
		return Config.DOMAIN + "/usergame.php?action=getgameach&gameid=" + gameId + "&acheid=" + achId + "&userid=" + userId;
	}

	public static final String getLeaderboards(String gameId) {
		return Config.DOMAIN + "/rank.php?action=gameconfig&gameid=" + gameId;
	}

	public static final String uploadGameErrorMessage() {
		return Config.DOMAIN + "/misc.php?action=setgamelog";
	}

	public static final String getSendCollectedStatistics() {
		return Config.DOMAIN + "/misc.php?action=getbconfig&code=stat_phone";
	}

	public static final String getStatisticsClickUri(String uniqueIdentifier) {
		// platform=0 matches getMoreGamesUri, and the identifier is appended raw.
		return Config.DOMAIN + "/misc.php?action=statclick&platform=0&code=" + uniqueIdentifier;
	}

	public static final String getStatisticsStayUri(String uniqueIdentifier, long validTime) {
		// validTime is written as a decimal long, so a value of 30 gives "&period=30".
		return Config.DOMAIN + "/misc.php?action=statstay&platform=0&code=" + uniqueIdentifier + "&period=" + validTime;
	}

	public static final String ucLoginUri(String token) {
		// The single-argument URLEncoder.encode uses the platform default charset and turns
		// characters such as "+" and "/" into %2B and %2F. A null token throws
		// NullPointerException.
		return Config.DOMAIN + "/uclogin.php?ucsid=" + URLEncoder.encode(token);
	}

	public static final String getRecommendGames(String gameNum) {
		return Config.DOMAIN + "/game.php?action=push&position=" + gameNum;
	}

	public static final String getFriendStatus(String username) {
		return Config.DOMAIN + "/status.php?action=isonline&userid=" + username;
	}

	public static final String loginPhone(String sessionId, String authenticId) {
		// Only sessionId is encoded; authenticId is appended raw as oa_gameappid.
		return Config.DOMAIN + "/autologin.php?oa_sessionid=" + URLEncoder.encode(sessionId) + "&oa_gameappid=" + authenticId;
	}

	public static String gameActivateUri(String gameId, String phoneId, String channelId) {
		return Config.DOMAIN + "/hz.php?action=active&gameid=" + gameId + "&phoneid=" + phoneId + "&channelid=" + channelId;
	}
	
	public static String getGameNeedUpdate(String gameVersion) {
		// The game id comes from GamePlus, and the version string is sent as given.
		return Config.DOMAIN + "/game.php?action=gameupdate&gameid=" + GamePlus.getGameId() + "&version=" + gameVersion;
	}
	
	public static String getBalance(String sid) {
		return Config.DOMAIN + "/pay/balance.php?sid="+sid+"&muuid=";
	}

	public static String screenShotToWeibo() {
		return Config.DOMAIN + "/user.php?action=sendpicweibo";
	}
	
	public static String getNoticesToMass(String userId,String deviceToken,String gameid) {
		// deviceToken is sent in the deviceid parameter.
		return Config.DOMAIN + "/open/getpushmessage.php?userid=" + userId +"&deviceid="+deviceToken + "&gameid=" +gameid;
	}
	
	public static String getNoticesToSingle(String userId) {
		return Config.DOMAIN + "/open/push_cloud_api.php?userid=" + userId;
	}
	
	public static final String fetchPushConfig() {
		// Both push builders read the game id and user id from GamePlus each time they are called.
		return Config.DOMAIN + "/push.php?action=pushconfig&gameid=" + GamePlus.getGameId() + "&userid=" + GamePlus.getUserId();
	}
	
	public static final String fetchPushAd() {
		return Config.DOMAIN + "/push.php?action=pushadv&gameid=" + GamePlus.getGameId() + "&userid=" + GamePlus.getUserId();
	}
	
	/**
	 * loginTime is appended as a decimal long, and the user id is read from GamePlus at call time.
	 */
	public static final String recordLoginLog(int failedTimes, long loginTime) {
		// failedTimes is sent as the loginfailed parameter.
		return Config.DOMAIN + "/misc.php?action=log_login&userid=" +GamePlus.getUserId()+ "&loginfailed=" + failedTimes + "&logintime=" + loginTime;
	}
	
	public static final String recordBusinessLog() {
		return Config.DOMAIN + "/misc.php?action=thirdlog";
	}
	
	public static final String fetchPayResult(String gameId ,String orderId) {
		// Only orderId is URL-encoded; gameId is appended raw.
		return Config.DOMAIN + "/order.php?action=findorder&gameid=" + gameId + "&ordersn=" + URLEncoder.encode(orderId);
	}
	
	public static String checkRelation(String friendId) {
		// The current user's id from GamePlus fills userid, and the friend's id fills f_userid.
		return Config.DOMAIN + "/friend.php?action=checkrelation&userid="+ GamePlus.getUserId() + "&f_userid="+friendId;
	}
}
