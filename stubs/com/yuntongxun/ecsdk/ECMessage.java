// Stand-in for the IM SDK (com.yuntongxun.ecsdk): a chat message with its sender, recipient, user data and body.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECMessage implements Parcelable {

	public enum Type {
		TXT, FILE, IMAGE, VOICE
	}

	public enum Direction {
		SEND
	}

	private String msgId;
	private Type type;
	private String form;
	private String to;
	private long msgTime;
	private Direction direction;
	private String userData;
	private ECMessageBody body;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	/**
	 * The id the cloud gave the message; null until sent or for a message not yet on the cloud.
	 */
	public String getId() {
		return msgId;
	}

	void setId(String msgId) {
		this.msgId = msgId;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The sender's user id.
	 */
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	/**
	 * The other user of the conversation: the recipient of a message sent from here, else the sender.
	 */
	public String getSessionId() {
		return direction == Direction.SEND ? to : form;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(type.name());
		dest.writeString(form);
		dest.writeString(to);
		dest.writeLong(msgTime);
		dest.writeString(direction == null ? null : direction.name());
		dest.writeString(userData);
		dest.writeSerializable(body);
	}

	public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
		@Override
		public ECMessage createFromParcel(Parcel source) {
			String msgId = source.readString();
			ECMessage msg = new ECMessage(Type.valueOf(source.readString()));
			msg.msgId = msgId;
			msg.form = source.readString();
			msg.to = source.readString();
			msg.msgTime = source.readLong();
			String direction = source.readString();
			msg.direction = direction == null ? null : Direction.valueOf(direction);
			msg.userData = source.readString();
			msg.body = (ECMessageBody) source.readSerializable();
			return msg;
		}

		@Override
		public ECMessage[] newArray(int size) {
			return new ECMessage[size];
		}
	};
}
