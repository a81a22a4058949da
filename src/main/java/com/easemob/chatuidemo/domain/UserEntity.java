/*
 * Adds a contact's server profile to User: a numeric user id, yId, login name, head image, email,
 * phone and password, each reached through plain accessors. The contact list reads yId, login name
 * and head image, and lower-cases yId before using it as a chat or menu id.
 */
package com.easemob.chatuidemo.domain;

/**
 * 联系人的资料：yId、昵称、头像（媒体id）、邮箱、电话
 */
public class UserEntity extends User {
	private int userId;
	private String yId;
	private String loginName;
	private String headImage;
	private String email;
	private String phoneNumber;
	private String password;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getyId() {
		return yId;
	}

	public void setyId(String yId) {
		this.yId = yId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
