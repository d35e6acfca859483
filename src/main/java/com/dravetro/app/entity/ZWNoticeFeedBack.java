package com.dravetro.app.entity;

/**
 * A reply to a government-affairs message.
 */
public class ZWNoticeFeedBack {
	private String senderName;
	private String sendTime;
	private String contents;

	public String getSenderName() {
		return senderName;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getContents() {
		return contents;
	}
}
