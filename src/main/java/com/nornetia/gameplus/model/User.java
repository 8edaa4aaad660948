/*
 * Player or friend record whose values are all strings starting empty, not null. Setter names are
 * set plus the field name with only its first letter capitalised, e.g. setWeibo_gamename, which is
 * the form ModelReflector.setProperty builds from a property name, so a property called
 * weibo_gamename reaches its field. Profile extends it with notice counts.
 */
package com.nornetia.gameplus.model;

/**
 * 好友、玩家
 */
public class User {
	private String userid = "";
	private String nickname = "";
	private String avatar = "";
	private String sex = "";
	private String points = "";
	private String level = "";
	private String weibo_gamename = "";

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getPoints() {
		return points;
	}

	public String getLevel() {
		return level;
	}

	public String getWeibo_gamename() {
		return weibo_gamename;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setWeibo_gamename(String weibo_gamename) {
		this.weibo_gamename = weibo_gamename;
	}
}
