/*
 * Carries one achievement's data as a plain bean with thirteen string fields, each starting as an
 * empty string. They are filled by position through the full constructor or one at a time through
 * setters. Nothing is parsed, validated or derived, and each getter returns the last value stored.
 */
package com.nornetia.gameplus.model;

/**
 * 游戏成就
 */
public class Achievement {
	/**
	 * 成就id，唯一标识一个成就，比如赛车达人
	 */
	private String achid = "";
	/**
	 * 游戏id
	 */
	private String gameid = "";
	/**
	 * 成就名称，如：赛车达人，勇气之心
	 */
	private String name = "";
	/**
	 * 成就简介，如：SSS级别赛车手
	 */
	private String intro = "";
	/**
	 * 成就图标url地址
	 */
	private String icon = "";
	/**
	 * 成就所需积分
	 */
	private String needpoints = "";
	/**
	 * 起始版本
	 */
	private String startversion = "";
	/**
	 * 结束版本
	 */
	private String endversion = "";
	/**
	 * 是否有效
	 */
	private String isonline = "";
	/**
	 * 是否显示
	 */
	private String isdisplay = "";
	/**
	 * Kept as an unparsed string, and no format is enforced here.
	 */
	private String dtime = "";
	/**
	 * 用户id
	 */
	private String userid = "";
	/**
	 * 成就状态：已解锁-unlock 解锁中-unlocking 未解锁-locked 锁定- lock
	 */
	private String status = "";

	/**
	 * Leaves every field as an empty string, so reading an unfilled object gives "" rather than
	 * null.
	 */
	public Achievement() {

	}

	/**
	 * Arguments are assigned by position in declaration order. All thirteen are strings, so
	 * swapping two arguments still compiles and silently stores values in the wrong fields.
	 * Passing null stores null in place of the empty-string default.
	 */
	public Achievement(String achid, String gameid, String name, String intro, String icon, String needpoints, String startversion, String endversion,
			String isonline, String isdisplay, String dtime, String userid, String status) {
		super();
		this.achid = achid;
		this.gameid = gameid;
		this.name = name;
		this.intro = intro;
		this.icon = icon;
		this.needpoints = needpoints;
		this.startversion = startversion;
		this.endversion = endversion;
		this.isonline = isonline;
		this.isdisplay = isdisplay;
		this.dtime = dtime;
		this.userid = userid;
		this.status = status;
	}

	public String getAchid() {
		return achid;
	}

	public String getDtime() {
		return dtime;
	}

	public String getEndversion() {
		return endversion;
	}

	public String getGameid() {
		return gameid;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntro() {
		return intro;
	}

	public String getIsdisplay() {
		return isdisplay;
	}

	public String getIsonline() {
		return isonline;
	}

	public String getName() {
		return name;
	}

	/**
	 * Points come back as a string, so a caller that needs a number must parse it.
	 * Integer.parseInt on the empty default throws NumberFormatException.
	 */
	public String getNeedpoints() {
		return needpoints;
	}

	public String getStartversion() {
		return startversion;
	}

	public String getStatus() {
		return status;
	}

	public String getUserid() {
		return userid;
	}

	public void setAchid(String achid) {
		this.achid = achid;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public void setEndversion(String endversion) {
		this.endversion = endversion;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setIsdisplay(String isdisplay) {
		this.isdisplay = isdisplay;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeedpoints(String needpoints) {
		this.needpoints = needpoints;
	}

	public void setStartversion(String startversion) {
		this.startversion = startversion;
	}

	/**
	 * Any string is accepted, and nothing limits it to the four states listed on the field.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
