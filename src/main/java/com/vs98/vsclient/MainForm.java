/*
 * Wraps the native vsvideo library: it loads the library, hands native_setup a weak reference to
 * itself, and exposes connect, login, channel, PTZ, capture and IPC-scan calls. The static
 * post*CallBack methods take that weak reference back, decode byte strings in the chosen encoding,
 * and either fill the channel list under mLock, call the scan listener directly, or post a message
 * to mHandler. handleMessage updates connection state, stores alarms, and notifies listeners only
 * when the message's host id equals mHostID. A channel opens only after Connect has produced a
 * host that reports connected and logged in.
 */
package com.vs98.vsclient;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class MainForm
{
	// Messages from C++ layer
	private static final int DVR_MSG_CONNECT = 101; // 与主机的连接消息
	private static final int DVR_MSG_LOGIN = 102; // 与主机的登陆消息
	private static final int DVR_MSG_OPEN_CHANNEL = 103; // 打开远程通道消息
	private static final int DVR_MSG_ALARM = 104; // 报警消息
	private static final int DVR_MSG_IPC_SCAN = 105; // IPC扫描消息
	private static final int DVR_MSG_IPC_SCAN_OVER = 106; // IPC扫描结束
	private static final int DVR_MSG_LOGIN_OVER = 107; // 登录结束
	
	// 云台命令定义
	public static final int PTZ_TURN_UP = 1;
	public static final int PTZ_TURN_RIGHT_UP = 2;
	public static final int PTZ_TURN_RIGHT = 3;
	public static final int PTZ_TURN_RIGHT_DOWN = 4;
	public static final int PTZ_TURN_DOWN = 5;
	public static final int PTZ_TURN_LEFT_DOWN = 6;
	public static final int PTZ_TURN_LEFT = 7;
	public static final int PTZ_TURN_LEFT_UP = 8;
	public static final int PTZ_TURN_LIGHT = 9;
	public static final int PTZ_TURN_RAIN_BRUSH = 10;
	public static final int PTZ_TURN_AUTO = 11;
	
	public static final int PTZ_IRIS_ADD = 12;
	public static final int PTZ_IRIS_DEC = 13;
	public static final int PTZ_ZOOM_ADD = 14;
	public static final int PTZ_ZOOM_DEC = 15;
	public static final int PTZ_FOCUS_ADD = 16;
	public static final int PTZ_FOCUS_DEC = 17;
	
	public static final int PTZ_SET_PRESET = 33;
	public static final int PTZ_CLEAR_PRESET= 34;
	public static final int PTZ_GOTO_PRESET = 35;
	
	/**
	 * Same codes as AlarmMsgNode.AlarmType.
	 */
	public static final int AT_LOSE_VIDEO = 100;
	public static final int AT_MOTION = 101;
	public static final int AT_SENSOR = 102;
	public static final int AT_TER_DEVICE = 103;
	public static final int AT_STILLNESS = 104;
	
	private static final String TAG = "MainForm";
	
	// 加载SDK库
	static 
	{
		Log.i(TAG, "Load .so files");
		// A load failure is only logged, so the class still loads and the first native call then
		// throws UnsatisfiedLinkError.
		try 
		{
			Log.i(TAG, "Start loadLibrary()");
			System.loadLibrary("vsvideo");
			native_init();
			
		} catch (Throwable e)
		{
			Log.e(TAG, "The load problem: " + e.getMessage());
		}
	}
	
	// 私有变量定义
	private int mJniData = 0;
	/**
	 * Id returned by DVR_Connect; 0 means no host, and messages or callbacks carrying any other id
	 * are ignored.
	 */
	private int mHostID = 0;
	private boolean mConnected = false;
	private boolean mLogined = false;
	private boolean mPlaying = false;
	private Handler mHandler = null;
	/**
	 * Zero-length array used only as a monitor for mChannelList, shared by native callbacks,
	 * getChannelList and Disconnect.
	 */
	private byte[] mLock = new byte[0];
	private ClientSDKEvent mMsgEvent = null;
	private ArrayList<ClientSDKEvent.AlarmEvent> mAlarmEvents = new ArrayList<ClientSDKEvent.AlarmEvent>();
	private ArrayList<ChNode> mChannelList = null;
	private AlarmMsgDB mAlarmMsgDB = null;
	private IPCScanEvent mIPCScanEvent = null;
	private boolean mRunAsService = false;
	/**
	 * Alarm callbacks are dropped until setRecvAlarmMsg(true); it starts false.
	 */
	private boolean mRecvAlarmMsg = false;
	/**
	 * Charset for native byte strings; the channel callback uses it only when the device sends no
	 * encoding name.
	 */
	private String mEncoding;

	public MainForm(Context context) 
	{
		Log.i(TAG, "MainForm() Initialization");
		// Callbacks resolve this weak reference and do nothing once the object has been collected.
		native_setup(new WeakReference<MainForm>(this));
		mChannelList = new ArrayList<ChNode>();
		mAlarmMsgDB = new AlarmMsgDB(context, "AlarmMsg.db");
		// Language zh with country CN gives GB2312, any other zh country gives BIG5, every other
		// locale keeps utf-8.
		String strLan = Locale.getDefault().getLanguage();
		mEncoding = "utf-8";
		if(strLan.equals("zh"))
		{
			if(Locale.getDefault().getCountry().equals("CN"))
			{
				mEncoding = "GB2312";
			} else
			{
				mEncoding = "BIG5";
			}
		}
		
		// The no-argument Handler binds to the constructing thread's Looper, so construct on a
		// thread that has one; all listener calls below then run on that thread.
		mHandler = new Handler()
		{
			@Override
		    public void handleMessage(Message msg)
		    {
				int iHostID = 0;
				int iParam = 0;
				
				switch(msg.what)
				{
				// postMsgCallBack handles scan-over itself and never posts it, so this case is
				// empty.
				case DVR_MSG_IPC_SCAN_OVER:
				 	break;
				case DVR_MSG_CONNECT:
					iHostID = msg.arg1;
					iParam = msg.arg2;
			        if(mHostID == iHostID)
			        {
			        	Log.i(TAG, "连接消息: 主机id:" + mHostID + " ,状态:" + iParam + " ,Event: " + mMsgEvent);
			        	// A status of 0 or below marks the host disconnected.
			        	mConnected = (iParam > 0);
			        	if(mMsgEvent != null)
			        	{
			        		mMsgEvent.OnConnectMessage(iParam > 0);
			        	}
			        }
			        break;
				case DVR_MSG_LOGIN:
					iHostID = msg.arg1;
					iParam = msg.arg2;
		        	if(mHostID == iHostID)
			        {
		        		Log.i(TAG, "登录消息: 主机id:" + mHostID + " ,状态:" + iParam + " ,Event: " + mMsgEvent);
			        	// mLogined becomes true here, before OnLoginMessage(true) arrives with
			        	// DVR_MSG_LOGIN_OVER, so isLogined can already be true in between.
			        	mLogined = (iParam > 0);
				        if(mMsgEvent != null)
				        {
				        	// 登录成功由DVR_MSG_LOGIN_OVER通知
				        	if(iParam <= 0)
				        	{
								mMsgEvent.OnLoginMessage(iParam > 0);
							}
				        }
			        }
					break;
				case DVR_MSG_OPEN_CHANNEL:
					iHostID = msg.arg1;
					iParam = msg.arg2;
		        	if(mHostID == iHostID)
			        {
		        		Log.i(TAG, "打开通道消息: 主机id:" + mHostID + " ,状态:" + iParam + " ,Event: " + mMsgEvent);
			        	if(mMsgEvent != null)
				        {
			        		mMsgEvent.OnOpenChannelMessage(iParam > 0);
				        }
			        }
					break;
				case DVR_MSG_ALARM:
					iHostID = msg.arg1;
					iParam = msg.arg2;
					AlarmMsgNode alarmMsg = (AlarmMsgNode)msg.obj;
					// Saved before the host check, so alarms from every host id are stored while
					// listeners hear only the current host's.
					mAlarmMsgDB.saveMsg(alarmMsg);
		        	if(mHostID == iHostID)
			        {
		        		Log.i(TAG, "报警消息: 主机id:" + mHostID + " ,设备ID:" + iParam + " ,Event: " + mAlarmEvents.size());
		        		// Locking the list keeps addAlarmEvent and removeAlarmEvent on other
		        		// threads from changing it during the loop.
		        		synchronized (mAlarmEvents) 
		        		{
		        			if(mAlarmEvents != null)
					        {
					        	for(int i = 0; i < mAlarmEvents.size(); i++)
					        	{
					        		mAlarmEvents.get(i).OnAlarmMessage(alarmMsg);
					        	}
					        }
		        		}
			        }
					break;
				case DVR_MSG_LOGIN_OVER:
					iHostID = msg.arg1;
		        	if(mHostID == iHostID)
			        {
		        		Log.i(TAG, "登录结束: 主机id:" + mHostID + " ,Event: " + mMsgEvent);
			        	if(mMsgEvent != null)
				        {
			        		mMsgEvent.OnLoginMessage(true);
				        }
			        }
					break;
				}
				super.handleMessage(msg);
			}
		};		
	}
	
	/**
	 * Holds a single listener, replacing any earlier one; null stops these notifications.
	 */
	public void setMsgEvent(ClientSDKEvent event)
	{
		mMsgEvent = event;
	}
	
	/**
	 * Duplicates are allowed and each copy is called; removeAlarmEvent drops only the first
	 * matching copy.
	 */
	public void addAlarmEvent(ClientSDKEvent.AlarmEvent event)
	{
		synchronized (mAlarmEvents) 
		{
			mAlarmEvents.add(event);
		}
	}
	
	public void removeAlarmEvent(ClientSDKEvent.AlarmEvent event)
	{
		synchronized (mAlarmEvents) 
		{
			mAlarmEvents.remove(event);
		}
	}
	
	/**
	 * Returns the shared list itself, which callbacks keep appending to and Disconnect clears.
	 */
	public ArrayList<ChNode> getChannelList() 
	{
		synchronized (mLock) 
		{
			return mChannelList;
		}
	}
	
	public void setRecvAlarmMsg(boolean value)
	{
		mRecvAlarmMsg = value;
	}
	
	/**
	 * True as soon as Connect gets a nonzero id, before any connect message.
	 */
	public boolean isRuning() 
	{
		return (mHostID != 0);
	}
	
	public boolean isConnected() 
	{
		return mConnected && (mHostID != 0);
	}
	
	public boolean isLogined()
	{
		return isConnected() && mLogined;
	}
	
	/**
	 * Any previous host is torn down first; a result of 0 leaves the object not running.
	 */
	public int Connect(String strHost, int iPort, String strUser, String strPwd) 
	{
		Disconnect();
		mHostID = DVR_Connect(strHost, iPort, strUser, strPwd);
		return mHostID;
	}

	/**
	 * Asks only when a host exists and the last connect message reported it down; the result says
	 * whether a request was made.
	 */
	public boolean ReConnect()
	{
		boolean bRet = false;
		if(mHostID != 0 && !mConnected)
		{
			Log.i(TAG, "恢复连接: 主机id:" + mHostID);
			DVR_ReConnect(mHostID);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Resets state and clears the channel list even when no host was open.
	 */
	public void Disconnect() 
	{
		if(mHostID != 0)
		{
			CloseChannel();
			DVR_Disconnect(mHostID);
		}
		mHostID = 0;
		mLogined = false;
		mConnected = false;
		synchronized (mLock) 
		{
			mChannelList.clear();
		}
	}
	
	/**
	 * The current stream is closed first, so a failed open or a host that is not logged in leaves
	 * nothing playing; mPlaying is true only for a native result above 0.
	 */
	public boolean OpenChannel(int iChID) 
	{
		DVR_CloseChannel();
		mPlaying = false;
		if(isLogined())
		{
			mPlaying = DVR_OpenChannel(mHostID, iChID) > 0;
			return mPlaying;
		}
		return false;
	}
	
	/**
	 * Follows the same close-then-open rules, selecting the channel by cloud device id and channel
	 * number.
	 */
	public boolean OpenChannel(String strCloudID, int iChNo) 
	{
		DVR_CloseChannel();
		mPlaying = false;
		if(isLogined())
		{
			mPlaying = DVR_OpenChannelByCloudID(mHostID, strCloudID, iChNo) > 0;
			return mPlaying;
		}
		return false;
	}

	/**
	 * Mutes and ends chat before closing the stream, and clears mPlaying even if nothing was open.
	 */
	public void CloseChannel() 
	{
		mPlaying = false;
		DVR_SetVolume(0);
		DVR_CloseChat();
		DVR_CloseChannel();
	}

	/**
	 * Ignored unless a channel is playing; iCmd takes the PTZ_ codes above.
	 */
	public void PtzControl(int iCmd, int iParam1, int iParam2) 
	{
		if(mPlaying)
		{
			DVR_PtzControl(iCmd, iParam1, iParam2);
		}
	}
	
	/**
	 * Gives 0 when nothing is playing, without calling native code.
	 */
	public int getChannelbps()
	{
		return mPlaying ? DVR_UpdateChannelbps() : 0;
	}
	
	public boolean CaptureImg(String strFileName) 
	{
		if(mPlaying)
		{
			return DVR_CaptureChannelImg(strFileName) > 0;
		}
		return false;
	}
	
	public List<AlarmMsgNode> getAlarmMsgList()
	{
		return (mAlarmMsgDB != null) ? mAlarmMsgDB.getMsg() : null;
	}
	
	/**
	 * The listener is set before the scan starts so results reported during NET_ScanIPC reach it;
	 * EndScanIPCDevice only drops the listener.
	 */
	public void BeginScanIPCDevice(IPCScanEvent event, String ipAddr) 
	{
		mIPCScanEvent = event;
		NET_ScanIPC(ipAddr);
	}
	
	public void EndScanIPCDevice() 
	{
		mIPCScanEvent = null;
	}
	
	/**
	 * Closing the database also trims it to the newest eleven alarms.
	 */
	public void release()
	{
		Log.i(TAG, "MainForm() release");
		mAlarmMsgDB.close();
		native_release();
	}
	
	@Override
	protected void finalize() 
	{
		Log.i(TAG, "MainForm() finalize");
		native_finalize();
	}

	/**
	 * Scan-over goes straight to the scan listener on the calling thread; every other message is
	 * posted with host id in arg1 and status in arg2.
	 */
	private static void postMsgCallBack(Object obj_ref, int iHostID, int iMsg, int iParam)
	{
		MainForm thiz = (MainForm) ((WeakReference) obj_ref).get();
		if (thiz != null) 
		{
		    if (iMsg == DVR_MSG_IPC_SCAN_OVER) 
		    {
		    	 Log.i(TAG, "IPC扫描结束: Event: " + thiz.mIPCScanEvent);
		         IPCScanEvent event = thiz.mIPCScanEvent;
		         if (event != null) 
		         {
		        	 event.OnScanOver();
		         }
		    } 
		    else if (thiz.mHandler != null) 
		    {
		        Message m = thiz.mHandler.obtainMessage(iMsg, iHostID, iParam);
		        thiz.mHandler.sendMessage(m);
		        // A login or connect message for the current host empties the channel list, so it
		        // then holds only channels reported after the latest such message.
		        if(thiz.mHostID == iHostID 
		        		&& ((DVR_MSG_LOGIN == iMsg) || (DVR_MSG_CONNECT == iMsg)))
		        {
		        	synchronized (thiz.mLock) 
		    		{
		    			thiz.mChannelList.clear();
		    		}
		        }
		    }
		}
	}

	/**
	 * Appends one channel per call, only for the current host; an empty encoding name falls back
	 * to mEncoding, e.g. GB2312 on a zh_CN device.
	 */
	private static void postChListCallBack(
		Object obj_ref
		, int iHostID
		, int iChID
		, byte[] byDvrTitle
		, byte[] byDevID
		, byte[] byChName
		, int iPtz
		, int iOnline
		, byte[] byEncoding) 
	{
		String strDvrTitle, strDevID, strChName, strEncoding;
		MainForm thiz = (MainForm) ((WeakReference) obj_ref).get();
		
		if (thiz != null && thiz.mHostID == iHostID) 
		{
			strEncoding = EncodingUtils.getString(byEncoding, "utf-8");
			if(strEncoding.length() == 0)
			{
				strEncoding = thiz.mEncoding;
			}
			strDvrTitle = EncodingUtils.getString(byDvrTitle, strEncoding);
			strDevID = EncodingUtils.getString(byDevID, strEncoding);
			strChName = EncodingUtils.getString(byChName, strEncoding);
			// Any nonzero iPtz or iOnline means true.
			ChNode chNode = new ChNode(strDvrTitle, strDevID, iChID, strChName, iPtz != 0, iOnline != 0);			
			synchronized (thiz.mLock)
			{
				thiz.mChannelList.add(chNode);
			}
		}
	}
	
	/**
	 * Builds the node here and hands it to the Handler in msg.obj, with the device id in arg2;
	 * host filtering and saving happen in handleMessage.
	 */
	private static void postAlarmMsgCallBack(
			Object obj_ref
			, int iHostID
			, int iDevID
			, int iEventType
			, byte[] byTime
			, byte[] byEventID) 
	{
		AlarmMsgNode msgNode;
		MainForm thiz = (MainForm) ((WeakReference) obj_ref).get();
		if(thiz != null && thiz.mHandler != null && thiz.mRecvAlarmMsg)
		{
			msgNode = new AlarmMsgNode();
			msgNode.setMsgTime(EncodingUtils.getString(byTime, thiz.mEncoding));
			msgNode.setMsgDevID(iDevID);
			msgNode.setMsgType(iEventType);
			msgNode.setMsgEventID(EncodingUtils.getString(byEventID, thiz.mEncoding));
			
			Message m = thiz.mHandler.obtainMessage(DVR_MSG_ALARM, iHostID, iDevID, msgNode);
		    thiz.mHandler.sendMessage(m);
		}
	}
	
	/**
	 * Each found device goes directly to the scan listener on the calling thread, not through the
	 * Handler, and is discarded when no scan is active.
	 */
	private static void postScanIPCCallBack(
			Object obj_ref
			, byte[] byIP
			, byte[] byMac
			, int iPort
			, byte[] byID
			, byte[] byModel) 
	{
		IPCScanEvent.IPCNode ipcNode;
		MainForm thiz = (MainForm) ((WeakReference) obj_ref).get();
		if(thiz != null && thiz.mHandler != null)
		{
			ipcNode = new IPCScanEvent.IPCNode();
			ipcNode.setIpAddr(EncodingUtils.getString(byIP, thiz.mEncoding));
			ipcNode.setMacAddr(EncodingUtils.getString(byMac, thiz.mEncoding));
			ipcNode.setPort(iPort);
			ipcNode.setId(EncodingUtils.getString(byID, thiz.mEncoding));
			ipcNode.setModel(EncodingUtils.getString(byModel, thiz.mEncoding));
			
			Log.i(TAG, "IPC扫描: IP:" + ipcNode.toString() + " ,Event: " + thiz.mIPCScanEvent);
			IPCScanEvent event = thiz.mIPCScanEvent;
			if(event != null)
			{
				event.InsertNode(ipcNode);
			}
		}
	}

	// 定义引用SO的native方法
	public static native int NET_SetWifiParam(String SSID,String PWD,String Key);
	private static native final void native_init();
	public native final int native_setup(Object mainform_this);
	public static native final void native_release();
	public static native final void native_finalize();

	private native int DVR_Connect(String host_name, int port, String user, String password);
	private native void DVR_ReConnect(int host_id);
	private native void DVR_Disconnect(int host_id);
	private native void DVR_CloseChannel();
	private native int DVR_OpenChannel(int host_id, int ch_id);
	private native int DVR_OpenChannelByCloudID(int host_id, String DevID, int ch_no);
	private native int DVR_PtzControl(int ctr_ind, int ctr_param1, int ctr_param2);
	public native int DVR_OpenChat();
	public native void DVR_CloseChat();
	public native int DVR_SetVolume(int vol);
	public native void Surface_Initialize();
	public native void Surface_UnInitialize();
	public native int Surface_Update();
	public native void Surface_ChangeSize(int width, int height);
	private native void DVR_SetLogo(byte[] LogoBuf, int width, int height);
	private native void DVR_ReleaseLogo();
	private native int DVR_CaptureChannelImg(String strFileName);
	private native int DVR_UpdateChannelbps();
	private native void NET_ScanIPC(String networkAddr);
}
