/*
 * Record of one message or question: type, sender, target, content, source, answer time, question
 * count, sender name and a picture field. It implements Serializable, so whole instances can be
 * put into an Intent or Bundle. It carries an @Id on _id but no @Table annotation.
 */
package com.dravetro.app.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class MessageInfo implements Serializable{
	@Id
	private int _id;
	private int id;
	//消息ID
	private int messid;
	//消息类型
	private int messtype;
	//消息所在ID,或提问ID
	private String toid;
	//提问所在的位置
	private String toaccount;
	//发送者
	private String fromid;
	//发送内容
	private String messcont;
	//消息来源
	private String source;
	//消息解答时间
	private String createtime;
	//消息提问次数
	private int fcount;
	//讲师名字
	private String sendName;
	
	/**
	 * Picture field with no description comment; it is the one field toString leaves out.
	 */
	private String picadd ;

	public String getPicadd() {
		return picadd;
	}

	public void setPicadd(String picadd) {
		this.picadd = picadd;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessid() {
		return messid;
	}

	public void setMessid(int messid) {
		this.messid = messid;
	}

	public int getMesstype() {
		return messtype;
	}

	public void setMesstype(int messtype) {
		this.messtype = messtype;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getToaccount() {
		return toaccount;
	}

	public void setToaccount(String toaccount) {
		this.toaccount = toaccount;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getMesscont() {
		return messcont;
	}

	public void setMesscont(String messcont) {
		this.messcont = messcont;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Held as an int, unlike the text fields above, so it defaults to 0 when never set.
	 */
	public int getFcount() {
		return fcount;
	}

	public void setFcount(int fcount) {
		this.fcount = fcount;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	@Override
	public String toString() {
		// Lists every field except picadd, in declaration order.
		return "MessageInfo [_id=" + _id + ", id=" + id + ", messid=" + messid
				+ ", messtype=" + messtype + ", toid=" + toid + ", toaccount="
				+ toaccount + ", fromid=" + fromid + ", messcont=" + messcont
				+ ", source=" + source + ", createtime=" + createtime
				+ ", fcount=" + fcount + ", sendName=" + sendName + "]";
	}
	
}
