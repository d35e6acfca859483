/*
 * Checks MainForm against the recorder at localhost:8000: right and wrong logins, opening a
 * channel with PTZ and a snapshot, storing and trimming alarms, and scanning for IPC cameras.
 * JUnit builds a new instance for each test, so every test starts with a fresh MainForm and empty
 * lists. connect() records connection events as strings, so a test can compare the whole sequence
 * with one toString call. Callbacks reach the listeners only when the test idles the main looper.
 */
package com.vs98.vsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainFormTest {

	private final MainForm form = new MainForm(RuntimeEnvironment.getApplication());
	/**
	 * Holds "connect b", "login b" and "open b" entries in the order the callbacks arrive.
	 */
	private final List<String> events = new ArrayList<String>();
	private final List<AlarmMsgNode> alarms = new ArrayList<AlarmMsgNode>();
	private final List<String> nodes = new ArrayList<String>();

	// Connects and idles the main looper until the recorder has answered the login.
	private void connect(String password) throws Exception {
		// Cleared and the listener replaced on each call, so repeated connects see only the newest
		// session's events.
		events.clear();
		form.setMsgEvent(new ClientSDKEvent() {
			public void OnConnectMessage(boolean bConnect) { events.add("connect " + bConnect); }
			public void OnLoginMessage(boolean bLogin) { events.add("login " + bLogin); }
			public void OnOpenChannelMessage(boolean bOpenChannel) { events.add("open " + bOpenChannel); }
		});
		assertTrue(form.Connect("localhost", 8000, "admin", password) > 0);
		// Polls for at most 500 rounds of 10 ms, about 5 seconds, until the connect and login
		// events have both arrived. A timeout does not fail here; the caller's assertions catch
		// it.
		for (int i = 0; i < 500 && events.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void rightPasswordLogsInAndListsTheChannels() throws Exception {
		connect("123456");
		// The exact string also proves the order: connect before login, with no open event yet.
		assertEquals("[connect true, login true]", events.toString());
		assertTrue(form.isConnected());
		assertTrue(form.isLogined());
		List<ChNode> channels = form.getChannelList();
		assertEquals(2, channels.size());
		assertEquals("通道1", channels.get(0).getName());
		assertEquals("录像机", channels.get(0).getTitle());
		assertTrue(channels.get(0).isPtz());
		assertEquals(2, channels.get(1).getID());
	}

	@Test
	public void wrongPasswordIsRefusedWithoutChannels() throws Exception {
		connect("wrong");
		assertEquals("[connect true, login false]", events.toString());
		assertFalse(form.isLogined());
		// A refused login is expected to leave the channel list empty rather than keep the
		// recorder's channels.
		assertTrue(form.getChannelList().isEmpty());
	}

	@Test
	public void openedChannelPlaysTakesPtzAndSnapshots() throws Exception {
		// Without a connection, opening a channel is expected to fail.
		assertFalse(form.OpenChannel(1));
		connect("123456");
		assertTrue(form.OpenChannel(1));
		shadowOf(Looper.getMainLooper()).idle();
		// Index 2, because connect() has already recorded the connect and login events.
		assertEquals("open true", events.get(2));
		assertTrue(form.getChannelbps() > 0);
		form.PtzControl(MainForm.PTZ_TURN_RIGHT, 5, 0);
		File snapshot = new File(form.getChannelList().get(0).getSnapshotName(RuntimeEnvironment.getApplication()));
		assertTrue(form.CaptureImg(snapshot.getPath()));
		// Decoding as ISO-8859-1 maps each byte to one char, so the binary file can be searched as
		// text. The marker names channel 1 and the last PTZ command with its arguments.
		assertTrue(new String(Files.readAllBytes(snapshot.toPath()), "ISO-8859-1").contains("# channel 1, PTZ 3 5 0"));
		form.CloseChannel();
		// Closing the channel is expected to bring the bit rate back to 0.
		assertEquals(0, form.getChannelbps());
	}

	@Test
	public void alarmsAreStoredAndHandedOnOnlyWhenReceivingAndTrimmedOnRelease() throws Exception {
		form.addAlarmEvent(new ClientSDKEvent.AlarmEvent() {
			public void OnAlarmMessage(AlarmMsgNode alarmMsg) { alarms.add(alarmMsg); }
		});
		connect("123456");
		// The first connect happens with reception off, so its alarm is expected to be neither
		// stored nor handed on.
		assertTrue(form.getAlarmMsgList().isEmpty());
		form.setRecvAlarmMsg(true);
		// Each connect with reception on yields one alarm, so 12 connects give the 12 alarms
		// asserted below.
		for (int i = 0; i < 12; i++) {
			connect("123456");
		}
		assertEquals(12, alarms.size());
		assertEquals(MainForm.AT_MOTION, alarms.get(11).getMsgType());
		List<AlarmMsgNode> stored = form.getAlarmMsgList();
		// The list is expected to hold at most 10 entries, newest first: stored[0] is alarms[11]
		// and stored[1] is alarms[10].
		assertEquals(10, stored.size());
		assertEquals(alarms.get(11).getMsgEventID(), stored.get(0).getMsgEventID());
		assertEquals(alarms.get(10).getMsgEventID(), stored.get(1).getMsgEventID());
		form.release();
		// Reopens the client's database file directly to see what release left in it.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("AlarmMsg.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("SELECT EventID FROM AlarmMsg ORDER BY _id", null);
		// Of the 12 stored rows, release is expected to keep 11. The oldest one, alarms[0], is
		// dropped, so the first row by _id is alarms[1].
		assertEquals(11, c.getCount());
		c.moveToFirst();
		assertEquals(alarms.get(1).getMsgEventID(), c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void scanReportsTheCamerasThenOverAndDropsNodesAfterEnd() throws Exception {
		final CountDownLatch over = new CountDownLatch(1);
		form.BeginScanIPCDevice(new IPCScanEvent() {
			public void OnScanOver() { over.countDown(); }
			public void InsertNode(IPCNode node) { nodes.add(node.toString()); }
		}, "127.0.0.1");
		// The first scan must report its end within 5 seconds.
		assertTrue(over.await(5, TimeUnit.SECONDS));
		assertEquals(2, nodes.size());
		// The camera reported first is expected at 127.0.0.101.
		assertTrue(nodes.get(0).contains("ipAddr=127.0.0.101"));
		nodes.clear();
		// This listener ends the scan from inside its first InsertNode call.
		form.BeginScanIPCDevice(new IPCScanEvent() {
			public void OnScanOver() { nodes.add("over"); }
			public void InsertNode(IPCNode node) { nodes.add(node.toString()); form.EndScanIPCDevice(); }
		}, "127.0.0.1");
		form.release();
		// Exactly one entry is expected: the first node, with no further nodes and no "over" after
		// EndScanIPCDevice.
		assertEquals(1, nodes.size());
	}
}
