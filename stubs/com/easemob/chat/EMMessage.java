// Stand-in for the EaseMob chat SDK: one chat message (parcelable, as the SDK hands it over in broadcasts).
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage implements Parcelable {
	/**
	 * Only text and command messages exist in this stub; the SDK's Type also has IMAGE, VOICE,
	 * VIDEO, LOCATION and FILE.
	 */
	public enum Type {
		TXT, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	Type type;
	ChatType chatType = ChatType.Chat;
	String msgId;
	String from;
	String to;
	long msgTime;
	MessageBody body;
	boolean unread;
	public boolean isAcked;
	HashMap<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null)
			throw new EaseMobException("attribute " + name + " not found");
		return value;
	}

	EMMessage copy() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		EMMessage message = CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return message;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type.name());
		dest.writeString(chatType.name());
		dest.writeString(msgId);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeLong(msgTime);
		dest.writeParcelable(body, flags);
		dest.writeInt(unread ? 1 : 0);
		dest.writeInt(isAcked ? 1 : 0);
		dest.writeMap(attributes);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		public EMMessage createFromParcel(Parcel in) {
			EMMessage message = new EMMessage(Type.valueOf(in.readString()));
			message.chatType = ChatType.valueOf(in.readString());
			message.msgId = in.readString();
			message.from = in.readString();
			message.to = in.readString();
			message.msgTime = in.readLong();
			message.body = in.readParcelable(MessageBody.class.getClassLoader());
			message.unread = in.readInt() == 1;
			message.isAcked = in.readInt() == 1;
			in.readMap(message.attributes, String.class.getClassLoader());
			return message;
		}

		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
