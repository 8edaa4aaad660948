/*
 * Holds one order record as six string fields with getters and setters. None of the fields has an
 * initializer, so each reads null until it is set.
 */
package com.nornetia.gameplus.model;

/**
 * 游戏订单
 */
public class GameOrder {
	private String ordersn;
	private String status;
	private String userid;
	private String gameid;
	private String game_currency;
	private String time;

	/**
	 * The dtime accessors read and write the field named time, so the property name and the field
	 * name differ.
	 */
	public String getDtime() {
		return time;
	}

	public String getGame_currency() {
		return game_currency;
	}

	public String getGameid() {
		return gameid;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public String getStatus() {
		return status;
	}

	public String getUserid() {
		return userid;
	}

	public void setDtime(String dtime) {
		this.time = dtime;
	}

	public void setGame_currency(String game_currency) {
		this.game_currency = game_currency;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
