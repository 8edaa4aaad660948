/*
 * Holds the server's message for a failed login, empty until its setter runs.
 */
package com.nornetia.gameplus.model;

/**
 * 登录失败时服务器返回的信息
 */
public class Login {
	private String message = "";

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
