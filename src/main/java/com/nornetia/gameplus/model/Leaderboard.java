/*
 * Holds one leaderboard's settings as ten plain strings, with no parsing, checks or behaviour
 * beyond storing and returning them. An instance starts empty, with every field reading as "", or
 * is filled at once through the ten-argument constructor, and any field can be replaced later by
 * its setter.
 */
package com.nornetia.gameplus.model;

public class Leaderboard {
	private String icon = "";
	private String rankconfigid = "";
	private String gameid = "";
	private String name = "";
	private String startversion = "";
	private String endversion = "";
	/**
	 * istop, ismutil and ordertype are kept as raw text; nothing here turns them into flags or a
	 * sort order, so callers must interpret them.
	 */
	private String istop = "";
	private String ismutil = "";
	private String ordertype = "";
	private String dtime = "";
	public Leaderboard() {

	}
	
	/**
	 * Arguments are taken in field declaration order, not the alphabetical order of the getters;
	 * since all ten are String, swapped arguments compile and silently land in the wrong field.
	 */
	public Leaderboard(String icon, String rankconfigid, String gameid,
			String name, String startversion, String endversion, String istop,
			String ismutil, String ordertype, String dtime) {
		this.icon = icon;
		this.rankconfigid = rankconfigid;
		this.gameid = gameid;
		this.name = name;
		this.startversion = startversion;
		this.endversion = endversion;
		this.istop = istop;
		this.ismutil = ismutil;
		this.ordertype = ordertype;
		this.dtime = dtime;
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

	public String getIsmutil() {
		return ismutil;
	}

	public String getIstop() {
		return istop;
	}

	public String getName() {
		return name;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getRankconfigid() {
		return rankconfigid;
	}

	public String getStartversion() {
		return startversion;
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

	public void setIsmutil(String ismutil) {
		this.ismutil = ismutil;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public void setRankconfigid(String rankconfigid) {
		this.rankconfigid = rankconfigid;
	}

	public void setStartversion(String startversion) {
		this.startversion = startversion;
	}
}
