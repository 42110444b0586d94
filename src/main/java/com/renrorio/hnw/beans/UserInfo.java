/*
 * Fixed id and phone, as read from preferences by SharePerfenceUtil.
 */
package com.renrorio.hnw.beans;

public class UserInfo {

	private String id;
	private String tel;

	public UserInfo(String id, String tel) {
		this.id = id;
		this.tel = tel;
	}

	public String getId() {
		return id;
	}

	public String getTel() {
		return tel;
	}
}
