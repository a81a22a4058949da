/*
 * Pairs a chat conversation with a yId string and a UserEntity, so one object carries both the
 * message thread and the partner's profile; it only stores and returns these three references.
 */
package com.easemob.chatuidemo.domain;

import com.easemob.chat.EMConversation;

public class MyEMConversation {
	private String yid;
	private EMConversation conversation;
	private UserEntity userEntity;
	public String getYid() {
		return yid;
	}
	public void setYid(String yid) {
		this.yid = yid;
	}
	public EMConversation getConversation() {
		return conversation;
	}
	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}
	public UserEntity getUserEntity() {
		return userEntity;
	}
	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}
	
	
}
