/*
 * Bundles the results of a user authentication as a bean with simple getters and setters and no
 * logic. Every string field except token starts empty. token starts as null and resultcode starts
 * at 0 until they are set.
 */
package com.nornetia.gameplus.model;

/**
 * 用户认证信息
 */
public class Auth {
	/**
	 * jid
	 */
	private String userid = "";
	/**
	 * 会话id
	 */
	private String sid = "";

	/**
	 * 认证token
	 */
	private String token;
	/**
	 * 错误代码
	 */
	private int resultcode;

	private String isband = "";
	private String ptaccount = "";
	private String loginname = "";
	/**
	 * 0 正常，1 引导
	 */
	private String startguide = "";
	/**
	 * UCID
	 */
	private String ucid = "";
	
	private String ucnickname = "";

	public String getIsband() {
		return isband;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getPtaccount() {
		return ptaccount;
	}

	public int getResultcode() {
		return resultcode;
	}

	public String getSid() {
		return sid;
	}

	/**
	 * The guide flag is a string, so compare it with "0" or "1" rather than treating it as a
	 * number.
	 */
	public String getStartguide() {
		return startguide;
	}

	/**
	 * Unlike the other string getters, this can return null if setToken was never called.
	 */
	public String getToken() {
		return token;
	}

	public String getUcid() {
		return ucid;
	}
	
	public String getUcnickname() {
		return ucnickname;
	}

	public String getUserid() {
		return userid;
	}

	public void setIsband(String isband) {
		this.isband = isband;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setPtaccount(String ptaccount) {
		this.ptaccount = ptaccount;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setStartguide(String startguide) {
		this.startguide = startguide;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUcid(String ucid) {
		this.ucid = ucid;
	}
	
	public void setUcnickname(String ucnickname){
		this.ucnickname = ucnickname;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
