/*
 * Holds one nearby-player entry: location, grid position, profile and last-played game, all as
 * strings that start empty. It is filled through setters or the seventeen-argument constructor and
 * read back unchanged. Distances, coordinates and flags are never computed or checked here.
 */
package com.nornetia.gameplus.model;

/**
 * 用户周围信息
 */
public class Lbsuser {
	private String gameid = "";
	/**
	 * 用户id
	 */
	private String userid = "";
	
	/**
	 * Latitude and longitude are text. Double.parseDouble on the empty default throws
	 * NumberFormatException, so guard against "" before computing with them.
	 */
	private String latitude = "";
	private String longitude = "";
	
	/**
	 * Distance is supplied by the caller, not computed from the coordinates, and nothing keeps the
	 * two consistent.
	 */
	private String distance = "";
	/**
	 * 玩家方位
	 */
	private String direction = "";
	private String nickname = "";
	private String avatar = "";
	/**
	 * 性别
	 */
	private String sex = "";
	/**
	 * 玩家等级
	 */
	private String level = "";
	/**
	 * 玩家栅格x坐标
	 */
	private String gridx = "";
	/**
	 * 玩家栅格y坐标
	 */
	private String gridy = "";

	/**
	 * 是否为好友：0 否 1 是
	 */
	private String isfriend = "";

	/**
	 * A string, not a boolean, so compare it as text.
	 */
	private String isonline = "";

	/**
	 * 最后玩游戏名称
	 */
	private String lastplaygame = "";
	
	private String lastplaygameicon = "";
	/**
	 * 最后玩游戏id
	 */
	private String lastplaygameid = "";

	/**
	 * Leaves every field as an empty string.
	 */
	public Lbsuser() {

	}

	/**
	 * Parameter order differs from field order: gridx and gridy come last here although their
	 * fields are declared right after level. So new Lbsuser(..., "3", "5") sets gridx to "3" and
	 * gridy to "5". All seventeen parameters are strings, so a misplaced argument still compiles.
	 */
	public Lbsuser(String gameid, String userid, String latitude, String longitude, String distance, String direction, String nickname, String avatar,
			String sex, String level, String isfriend, String isonline, String lastplaygame,String lastplaygameicon, String lastplaygameid, String gridx, String gridy) {
		super();
		this.gameid = gameid;
		this.userid = userid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
		this.direction = direction;
		this.nickname = nickname;
		this.avatar = avatar;
		this.sex = sex;
		this.level = level;
		this.isfriend = isfriend;
		this.isonline = isonline;
		this.lastplaygame = lastplaygame;
		this.lastplaygameicon = lastplaygameicon;
		this.lastplaygameid = lastplaygameid;
		this.gridx = gridx;
		this.gridy = gridy;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDirection() {
		return direction;
	}

	public String getDistance() {
		return distance;
	}

	public String getGameid() {
		return gameid;
	}

	public String getGridx() {
		return gridx;
	}

	public String getGridy() {
		return gridy;
	}

	/**
	 * The field comment lists "0" and "1", but this returns whatever string was last stored.
	 */
	public String getIsfriend() {
		return isfriend;
	}

	public String getIsonline() {
		return isonline;
	}

	public String getLastplaygame() {
		return lastplaygame;
	}

	/**
	 * The last-played game's icon and id are separate from gameid, and nothing links them.
	 */
	public String getLastplaygameicon() {
		return lastplaygameicon;
	}

	public String getLastplaygameid() {
		return lastplaygameid;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLevel() {
		return level;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getUserid() {
		return userid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}


	public void setGridx(String gridx) {
		this.gridx = gridx;
	}

	public void setGridy(String gridy) {
		this.gridy = gridy;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public void setLastplaygame(String lastplaygame) {
		this.lastplaygame = lastplaygame;
	}

	public void setLastplaygameicon(String lastplaygameicon) {
		this.lastplaygameicon = lastplaygameicon;
	}


	public void setLastplaygameid(String lastplaygameid) {
		this.lastplaygameid = lastplaygameid;
	}


	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLevel(String level) {
		this.level = level;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
