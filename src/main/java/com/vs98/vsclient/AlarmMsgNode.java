/*
 * Plain holder for one alarm message, filled by MainForm's alarm callback or read back by
 * AlarmMsgDB, with the alarm kind kept as a raw int.
 */
package com.vs98.vsclient;

public class AlarmMsgNode {

	/**
	 * Codes 100 to 104 match MainForm's AT_ constants; nothing here converts msgType to or from
	 * this enum.
	 */
	public static enum AlarmType
	{
		AT_LOSE_VIDEO(100),
		AT_MOTION(101),
		AT_SENSOR(102),
		AT_TER_DEVICE(103),
		AT_STILLNESS(104);
		
		private final int value;
		public int getValue() 
		{
			return value;
		}
		
		AlarmType(int value)
		{
			 this.value = value;
		}
	}
	
	/**
	 * Time text exactly as decoded from the device; no format is checked.
	 */
	private String msgTime;
	private int msgDevID;
	private int msgType;
	private String msgEventID;
	
	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public int getMsgDevID() {
		return msgDevID;
	}

	public void setMsgDevID(int msgDevID) {
		this.msgDevID = msgDevID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgEventID() {
		return msgEventID;
	}

	public void setMsgEventID(String msgEventID) {
		this.msgEventID = msgEventID;
	}

	@Override
	public String toString() {
		return "AlarmMsgNode [msgTime=" + msgTime + ", msgDevID=" + msgDevID
				+ ", msgType=" + msgType + ", msgEventID=" + msgEventID + "]";
	}
	
}
