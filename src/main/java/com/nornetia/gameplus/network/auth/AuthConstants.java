package com.nornetia.gameplus.network.auth;

/**
 * 请求头的名称. The platform server reads the same names (the query of CommonOperation.getMainUri
 * carries sid, gameid, channel, version, gameseed and gameskey under them too).
 */
public class AuthConstants {
	public static final String REQUEST_HEADER_VERSION = "version";
	public static final String REQUEST_HEADER_SID = "sid";
	public static final String REQUEST_HEADER_GAME_ID = "gameid";
	/** 签名种子: the time of the request in ms */
	public static final String REQUEST_HEADER_GAME_SEED = "gameseed";
	/** 签名: md5(md5(secretKey + gameseed)), lower-case hex */
	public static final String REQUEST_HEADER_GAME_SKEY = "gameskey";
	public static final String REQUEST_HEADER_MARKET = "channel";
	public static final String REQUEST_HEADER_LAN = "lan";
	public static final String REQUEST_HEADER_SDKID = "sdkid";
}
