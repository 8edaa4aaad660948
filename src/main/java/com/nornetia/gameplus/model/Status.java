/*
 * Pairs a user id with an online value and a current-info string, all stored as plain text with ""
 * as the starting value.
 */
package com.nornetia.gameplus.model;

public class Status {
	private String userid = "";
	private String isonline = "";
	private String current_info = "";

	public Status() {

	}

	/**
	 * Takes userid, isonline and current_info in that order, storing each unchanged.
	 */
	public Status(String userid, String isonline, String current_info) {
		this.userid = userid;
		this.isonline = isonline;
		this.current_info = current_info;
	}

	public String getCurrent_info() {
		return current_info;
	}

	
	public String getIsonline() {
		return isonline;
	}

	public String getUserid() {
		return userid;
	}

	
	public void setCurrent_info(String current_info) {
		this.current_info = current_info;
	}

	
	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
