/*
 * Plain holder for one push notice's values, all strings that start empty rather than null, so an
 * unset field reads as empty text. Each setter is set plus the field name with its first letter
 * capitalised, the form ModelReflector.setProperty builds from a property name.
 */
package com.nornetia.gameplus.model;

/**
 * 推送通知
 */
public class PushNotice {
	private String type = "";
	private String target = "";
	private String packageName = "";
	/**
	 * The version code is text here, so comparing it with a numeric version needs parsing first,
	 * and empty text won't parse.
	 */
	private String versionCode = "";
	private String versionName = "";
	private String gameName = "";
	private String callback = "";
	private String title = "";
	private String message = "";

	public String getType() {
		return type;
	}

	public String getTarget() {
		return target;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getGameName() {
		return gameName;
	}

	public String getCallback() {
		return callback;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
