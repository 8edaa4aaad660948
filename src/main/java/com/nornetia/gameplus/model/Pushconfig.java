/*
 * Holds seven display settings, for login and logout pages, an interval, a show time and an
 * essence flag, as plain strings set through the seven-argument constructor or the setters.
 */
package com.nornetia.gameplus.model;

public class Pushconfig {
	private String ad_login_show = "";
	private String ad_login_page = "";
	private String ad_logout_show = "";
	private String ad_logout_page = "";
	/**
	 * ad_interval and ad_showtime are stored as text; nothing here parses them or fixes a unit, so
	 * callers convert them before using them as durations.
	 */
	private String ad_interval = "";
	private String ad_showtime = "";
	private String show_essence = "";

	public Pushconfig() {

	}

	/**
	 * Parameters follow field declaration order; because each is a String, misplacing
	 * ad_login_show and ad_login_page compiles without error.
	 */
	public Pushconfig(String ad_login_show, String ad_login_page,
			String ad_logout_show, String ad_logout_page, String ad_interval,
			String ad_showtime, String show_essence) {
		this.ad_login_show = ad_login_show;
		this.ad_login_page = ad_login_page;
		this.ad_logout_show = ad_logout_show;
		this.ad_logout_page = ad_logout_page;
		this.ad_interval = ad_interval;
		this.ad_showtime = ad_showtime;
		this.show_essence = show_essence;
	}

	public String getAd_interval() {
		return ad_interval;
	}

	public String getAd_login_page() {
		return ad_login_page;
	}

	public String getAd_login_show() {
		return ad_login_show;
	}

	public String getAd_logout_page() {
		return ad_logout_page;
	}

	public String getAd_logout_show() {
		return ad_logout_show;
	}

	public String getAd_showtime() {
		return ad_showtime;
	}

	public String getShow_essence() {
		return show_essence;
	}

	public void setAd_interval(String ad_interval) {
		this.ad_interval = ad_interval;
	}

	public void setAd_login_page(String ad_login_page) {
		this.ad_login_page = ad_login_page;
	}

	public void setAd_login_show(String ad_login_show) {
		this.ad_login_show = ad_login_show;
	}

	public void setAd_logout_page(String ad_logout_page) {
		this.ad_logout_page = ad_logout_page;
	}

	public void setAd_logout_show(String ad_logout_show) {
		this.ad_logout_show = ad_logout_show;
	}

	public void setAd_showtime(String ad_showtime) {
		this.ad_showtime = ad_showtime;
	}

	/**
	 * Stores the value unchanged, including null, which then replaces the "" default.
	 */
	public void setShow_essence(String show_essence) {
		this.show_essence = show_essence;
	}
}
