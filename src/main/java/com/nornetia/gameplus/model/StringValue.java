/*
 * Generic holder for up to four string values from the server, each empty until set;
 * CheckWeiboBindRequest reads string1 as the bind status, where "ok" means bound.
 */
package com.nornetia.gameplus.model;

/**
 * 服务器返回的字符串值
 */
public class StringValue {
	private String string1 = "";
	private String string2 = "";
	private String string3 = "";
	private String string4 = "";

	public String getString1() {
		return string1;
	}

	public String getString2() {
		return string2;
	}

	public String getString3() {
		return string3;
	}

	public String getString4() {
		return string4;
	}

	public void setString1(String string1) {
		this.string1 = string1;
	}

	public void setString2(String string2) {
		this.string2 = string2;
	}

	public void setString3(String string3) {
		this.string3 = string3;
	}

	public void setString4(String string4) {
		this.string4 = string4;
	}
}
