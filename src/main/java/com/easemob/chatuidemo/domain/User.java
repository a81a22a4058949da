/*
 * Holds a contact's username and header; the contact list sorts and groups by the header.
 */
package com.easemob.chatuidemo.domain;

/**
 * 通讯录中的一个联系人
 */
public class User {
	private String username;
	private String header;

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
