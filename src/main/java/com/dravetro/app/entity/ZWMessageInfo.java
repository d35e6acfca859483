package com.dravetro.app.entity;

import java.io.Serializable;

/**
 * A government-affairs message. id is the local key, sid the server's id.
 */
public class ZWMessageInfo implements Serializable{
	private int id;
	private int sid;
	private String senderName;
	private String sendTime;
	private String contents;
	//回复数
	private int fcount;
	//图片文件名, 以;分隔
	private String imgUrls;

	public int getId() {
		return id;
	}
	public int getSid() {
		return sid;
	}
	public String getSenderName() {
		return senderName;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getContents() {
		return contents;
	}
	public int getFcount() {
		return fcount;
	}
	public void setFcount(int fcount) {
		this.fcount = fcount;
	}
	public String getImgUrls() {
		return imgUrls;
	}
}
