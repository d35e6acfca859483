/*
 * Drives one MainForm session against a recorder at localhost:8000 and prints what each step
 * yields: the connection and login results, the channel list, the bit rate after opening the first
 * channel, the stored alarms and the cameras a scan finds. Latches counted down inside the
 * listeners tell the main thread when login and the scan have finished. Listener callbacks run
 * only while the test idles Robolectric's main looper.
 */
package com.vs98.vsclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The DVR library's example, run with `mvn -q test -Dtest=DvrExample`: connects and logs in to the
 * stand-in recorder (stubs/vsvideo), prints its channels, opens one, receives its alarm, lists the
 * stored alarms and scans for cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class DvrExample {

	@Test
	public void run() throws Exception {
		final MainForm form = new MainForm(RuntimeEnvironment.getApplication());
		// Counted down on any login answer, success or refusal, so the wait loop below ends either
		// way.
		final CountDownLatch login = new CountDownLatch(1);
		form.setMsgEvent(new ClientSDKEvent() {
			public void OnConnectMessage(boolean bConnect) { System.out.println("connected: " + bConnect); }
			public void OnLoginMessage(boolean bLogin) { System.out.println("logged in: " + bLogin); login.countDown(); }
			public void OnOpenChannelMessage(boolean bOpenChannel) { System.out.println("channel open: " + bOpenChannel); }
		});
		form.addAlarmEvent(new ClientSDKEvent.AlarmEvent() {
			public void OnAlarmMessage(AlarmMsgNode alarmMsg) { System.out.println("alarm: " + alarmMsg); }
		});
		// Turned on before Connect so that alarms sent during this session reach the listener
		// added above.
		form.setRecvAlarmMsg(true);
		form.Connect("localhost", 8000, "admin", "123456");
		// Sleeping gives the client's own threads time to work, and idling runs the callbacks it
		// has posted to the main looper, OnLoginMessage among them.
		while (login.getCount() > 0) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (ChNode ch : form.getChannelList()) {
			System.out.println("channel: " + ch);
		}
		// Assumes login listed at least one channel; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		form.OpenChannel(form.getChannelList().get(0).getID());
		// Runs the posted OnOpenChannelMessage before the bit rate is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("bps: " + form.getChannelbps());
		System.out.println("stored alarms: " + form.getAlarmMsgList());
		final CountDownLatch over = new CountDownLatch(1);
		form.BeginScanIPCDevice(new IPCScanEvent() {
			public void OnScanOver() { System.out.println("scan over"); over.countDown(); }
			public void InsertNode(IPCNode node) { System.out.println("camera: " + node); }
		}, "127.0.0.1");
		// Returns false after 5 seconds instead of throwing, so the example still disconnects if
		// the scan never reports its end.
		over.await(5, TimeUnit.SECONDS);
		form.Disconnect();
		form.release();
	}
}
