/*
 * Listeners MainForm's Handler calls with connect, login, channel-open and alarm results.
 */
package com.vs98.vsclient;

public interface ClientSDKEvent
{
	void OnConnectMessage(boolean bConnect);
	void OnLoginMessage(boolean bLogin);
	void OnOpenChannelMessage(boolean bOpenChannel);
	
	public interface AlarmEvent {
		void OnAlarmMessage(AlarmMsgNode alarmMsg);
	}
}
