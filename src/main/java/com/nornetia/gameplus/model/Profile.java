/*
 * Extends User with three notice counts kept as strings, each empty until set, so callers must
 * parse them and handle empty text.
 */
package com.nornetia.gameplus.model;

/**
 * 当前用户资料及新消息数
 */
public class Profile extends User {
	private String msgcount = "";
	private String sysnoticenum = "";
	private String friendinvitenum = "";

	public String getMsgcount() {
		return msgcount;
	}

	public String getSysnoticenum() {
		return sysnoticenum;
	}

	public String getFriendinvitenum() {
		return friendinvitenum;
	}

	public void setMsgcount(String msgcount) {
		this.msgcount = msgcount;
	}

	public void setSysnoticenum(String sysnoticenum) {
		this.sysnoticenum = sysnoticenum;
	}

	public void setFriendinvitenum(String friendinvitenum) {
		this.friendinvitenum = friendinvitenum;
	}
}
