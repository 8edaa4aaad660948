/*
 * Holds one player activity entry as a bean of string fields. It is built either empty, with every
 * field an empty string, or through the ten-argument constructor, and is then read through
 * getters. No method here interprets type, so matching customcontent to the right type is left to
 * the code that fills and reads the object.
 */
package com.nornetia.gameplus.model;

/**
 * 玩家动态
 */
public class Feed {
	/**
	 * 用户动态id
	 */
	private String actionid = "";
	/**
	 * 用户id
	 */
	private String userid = "";
	/**
	 * 昵称
	 */
	private String nickname = "";
	/**
	 * Avatar
	 */
	private String avatar = "";
	/**
	 * 性别
	 */
	private String sex = "";
	/**
	 * 动态类型：new ach，new rank
	 */
	private String type = "";
	/**
	 * 动态内容：如新获得静坐成就，快来跟我一起玩
	 */
	private String content = "";
	/**
	 * 自定义参数：类型为new ach时，是成就id；类型为new rank，是游戏名称；
	 */
	private String customcontent = "";
	/**
	 * 动态时间
	 */
	private String dtime = "";

	/**
	 * Set only through the constructor's last argument or its setter. It is separate from userid,
	 * and neither is derived from the other.
	 */
	private String f_userid = "";

	public Feed() {

	}

	/**
	 * All ten arguments are strings assigned by position, so an out-of-order call compiles. For
	 * example, swapping type and content would store the text as the type.
	 */
	public Feed(String actionid, String userid, String nickname, String avatar, String sex, String type, String content, String customcontent,
			String dtime, String f_userid) {
		super();
		this.actionid = actionid;
		this.userid = userid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.sex = sex;
		this.type = type;
		this.content = content;
		this.customcontent = customcontent;
		this.dtime = dtime;
		this.f_userid = f_userid;
	}

	public String getActionid() {
		return actionid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCustomcontent() {
		return customcontent;
	}

	public String getDtime() {
		return dtime;
	}

	public String getF_userid() {
		return f_userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getType() {
		return type;
	}

	public String getUserid() {
		return userid;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCustomcontent(String customcontent) {
		this.customcontent = customcontent;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public void setF_userid(String f_userid) {
		this.f_userid = f_userid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
