/*
 * Holds three animation settings for a picture-in-picture advert as strings that start empty; the
 * getters and setters store and return values unchanged, with no parsing or unit checks.
 */
package com.nornetia.gameplus.model;

/**
 * 画中画广告
 */
public class AdvertInfo {
	/**
	 * 动画时间
	 */
	private String animatetime = "";
	/**
	 * 动画类型
	 */
	private String motion = "";
	/**
	 * 驻留时间
	 */
	private String staytime = "";

	public String getAnimatetime() {
		return animatetime;
	}

	public String getMotion() {
		return motion;
	}

	public String getStaytime() {
		return staytime;
	}

	public void setAnimatetime(String animatetime) {
		this.animatetime = animatetime;
	}

	public void setMotion(String motion) {
		this.motion = motion;
	}

	public void setStaytime(String staytime) {
		this.staytime = staytime;
	}
}
