/*
 * Represents one ranking row, a user's rank, level and points for a game and configuration plus
 * display details, as eleven strings filled by the eleven-argument constructor or by setters.
 */
package com.nornetia.gameplus.model;

public class Ranking {
	/**
	 * rank, level and points are text, so sorting these objects by points compares strings: "9"
	 * sorts after "10" unless the caller parses them first.
	 */
	private String rank = "";
	private String level = "";
	private String id = "";
	private String gameid = "";
	private String configid = "";
	private String userid = "";
	private String nickname = "";
	private String avatar = "";
	private String sex = "";
	private String points = "";
	private String dtime = "";

	public Ranking() {

	}

	/**
	 * Arguments map to fields in declaration order starting with rank; all are String, so an
	 * argument in the wrong slot is not caught at compile time.
	 */
	public Ranking(String rank, String level, String id, String gameid,
			String configid, String userid, String nickname, String avatar,
			String sex, String points, String dtime) {
		this.rank = rank;
		this.level = level;
		this.id = id;
		this.gameid = gameid;
		this.configid = configid;
		this.userid = userid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.sex = sex;
		this.points = points;
		this.dtime = dtime;
	}

	public String getAvatar() {
		return avatar;
	}

	
	public String getConfigid() {
		return configid;
	}

	
	public String getDtime() {
		return dtime;
	}

	
	public String getGameid() {
		return gameid;
	}

	
	public String getId() {
		return id;
	}

	
	public String getLevel() {
		return level;
	}

	
	public String getNickname() {
		return nickname;
	}

	
	public String getPoints() {
		return points;
	}

	
	public String getRank() {
		return rank;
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

	
	public void setConfigid(String configid) {
		this.configid = configid;
	}

	
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	
	public void setId(String id) {
		this.id = id;
	}

	
	public void setLevel(String level) {
		this.level = level;
	}

	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	
	public void setPoints(String points) {
		this.points = points;
	}

	
	public void setRank(String rank) {
		this.rank = rank;
	}

	
	public void setSex(String sex) {
		this.sex = sex;
	}

	
	/**
	 * As with the other setters, no check is made, so a null or empty userid is stored as given.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
