/*
 * Carries one message entry with its sender's display details as thirteen strings, filled either
 * by the thirteen-argument constructor or field by field through setters and read back by getters.
 * No value is checked or converted, and there is no equals or hashCode override, so two messages
 * with identical fields still compare unequal.
 */
package com.nornetia.gameplus.model;

public class Message {
	private String messageid = "";
	private String data_id = "";
	private String isonline = "";
	private String f_userid = "";
	private String nickname = "";
	private String avatar = "";
	private String sex = "";
	private String points = "";
	private String content = "";
	/**
	 * noread_num and points hold numbers as text: after setNoread_num("3"), getNoread_num()
	 * returns "3", and any arithmetic needs the caller to parse it first.
	 */
	private String noread_num = "";
	private String type = "";
	private String status = "";
	private String dtime = "";

	public Message() {

	}

	/**
	 * Parameter order matches the field declarations; all are String, so a misordered call such as
	 * swapping nickname and avatar still compiles.
	 */
	public Message(String messageid, String data_id, String isonline,
			String f_userid, String nickname, String avatar, String sex,
			String points, String content, String noread_num, String type,
			String status, String dtime) {
		this.messageid = messageid;
		this.data_id = data_id;
		this.isonline = isonline;
		this.f_userid = f_userid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.sex = sex;
		this.points = points;
		this.content = content;
		this.noread_num = noread_num;
		this.type = type;
		this.status = status;
		this.dtime = dtime;
	}

	
	public String getAvatar() {
		return avatar;
	}

	
	public String getContent() {
		return content;
	}

	
	public String getData_id() {
		return data_id;
	}

	
	public String getDtime() {
		return dtime;
	}

	
	public String getF_userid() {
		return f_userid;
	}

	
	public String getIsonline() {
		return isonline;
	}

	
	public String getMessageid() {
		return messageid;
	}
	
	public String getNickname() {
		return nickname;
	}

	
	public String getNoread_num() {
		return noread_num;
	}

	
	public String getPoints() {
		return points;
	}

	
	public String getSex() {
		return sex;
	}

	
	public String getStatus() {
		return status;
	}

	
	public String getType() {
		return type;
	}

	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	
	public void setContent(String content) {
		this.content = content;
	}

	
	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	
	public void setF_userid(String f_userid) {
		this.f_userid = f_userid;
	}

	
	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	
	/**
	 * Like every setter here, stores the argument as given, so passing null replaces the ""
	 * default and later getters return null.
	 */
	public void setNoread_num(String noread_num) {
		this.noread_num = noread_num;
	}

	
	public void setPoints(String points) {
		this.points = points;
	}

	
	public void setSex(String sex) {
		this.sex = sex;
	}

	
	public void setStatus(String status) {
		this.status = status;
	}

	
	public void setType(String type) {
		this.type = type;
	}
}
