// Stand-in for the Easemob IM SDK's message (com.easemob.chat.EMMessage): a text, video or file body,
// string and boolean attributes, direction, id, sender, receiver and chat type. Parcelable: it travels in
// an Intent.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Only text, video and file messages can be made here, where the Easemob SDK also has image,
 * voice, location and command types. Video and file bodies share one private class whose
 * toString() gives the label, so the SDK's own video and file body classes cannot be reached from
 * a message.
 */
public class EMMessage implements Parcelable {
	public enum Type { TXT, VIDEO, FILE }

	public enum Direct { SEND, RECEIVE }

	public enum ChatType { Chat, GroupChat, ChatRoom }

	public Direct direct = Direct.SEND;
	private final Type type;
	private final MessageBody body;
	private final String from, to;
	private ChatType chatType = ChatType.Chat;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private final HashMap<String, Object> attributes = new HashMap<>();
	boolean unread;

	private EMMessage(Type type, MessageBody body, String from, String to) {
		this.type = type;
		this.body = body;
		this.from = from;
		this.to = to;
	}

	/** A message from the logged-in user. */
	private static EMMessage createSendMessage(Type type, MessageBody body, String to) {
		return new EMMessage(type, body, EMChatManager.getInstance().currentUser, to);
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		return createSendMessage(Type.TXT, new TextMessageBody(content), to);
	}

	/**
	 * Takes no thumbnail path, unlike the SDK's createVideoSendMessage, which takes one beside the
	 * video path and length.
	 */
	public static EMMessage createVideoSendMessage(String videoPath, int lengthSeconds, String to) {
		return createSendMessage(Type.VIDEO, new FileBody(videoPath, "[视频] " + lengthSeconds + "秒"), to);
	}

	public static EMMessage createFileSendMessage(String filePath, String to) {
		return createSendMessage(Type.FILE, new FileBody(filePath, "[文件] " + new File(filePath).getName()), to);
	}

	/** What the receiver's store holds: the same message, received and unread. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, body, from, to);
		copy.direct = Direct.RECEIVE;
		copy.chatType = chatType;
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.attributes.putAll(attributes);
		copy.unread = true;
		return copy;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = getStringAttribute(name, null);
		if (value == null) throw new EaseMobException("no attribute " + name);
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(type);
		dest.writeSerializable(body);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeSerializable(direct);
		dest.writeSerializable(chatType);
		dest.writeString(msgId);
		dest.writeLong(msgTime);
		dest.writeSerializable(attributes);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		@SuppressWarnings("unchecked")
		public EMMessage createFromParcel(Parcel in) {
			EMMessage message = new EMMessage((Type) in.readSerializable(), (MessageBody) in.readSerializable(),
					in.readString(), in.readString());
			message.direct = (Direct) in.readSerializable();
			message.chatType = (ChatType) in.readSerializable();
			message.msgId = in.readString();
			message.msgTime = in.readLong();
			message.attributes.putAll((Map<String, Object>) in.readSerializable());
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};

	/** Body of a video or file message: the local file and the text shown for it. */
	private static class FileBody extends MessageBody {
		final String localUrl, label;

		FileBody(String localUrl, String label) {
			this.localUrl = localUrl;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
