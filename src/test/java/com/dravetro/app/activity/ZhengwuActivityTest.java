/*
 * Robolectric tests for the government-message screens: the message list, the publish form with
 * its department and teacher pickers, the detail screen with its replies, and how each of them
 * handles a failed request. Each test builds the next screen from the intent the previous screen
 * started, so it follows the same path a user takes, and it waits for the network requests to
 * finish before asserting. Two sources are read directly to confirm that a publish or a reply
 * landed in both places: the server's own list endpoint and the app's local FinalDb table. Every
 * test logs in as the default teacher first.
 */
package com.dravetro.app.activity;

import static com.dravetro.app.AppTestSupport.login;
import static com.dravetro.app.AppTestSupport.loginAsTeacher;
import static com.dravetro.app.AppTestSupport.openLogin;
import static com.dravetro.app.AppTestSupport.serverDown;
import static com.dravetro.app.AppTestSupport.waitForRequests;
import static com.dravetro.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.dialog.XzbmDialog;
import com.dravetro.app.dialog.XzlsDialog;
import com.dravetro.app.entity.ZWMessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhengwuActivityTest {

	/** Opens the list as the home grid does and waits for its requests. */
	private ZhengwuActivity openList(Intent intent) {
		// setup() takes the activity through create, start and resume, which starts the list's
		// loading requests; waitForRequests lets them finish so callers can read the adapter
		// straight away.
		ZhengwuActivity act = Robolectric.buildActivity(ZhengwuActivity.class, intent).setup().get();
		waitForRequests();
		return act;
	}

	private ZhengwuActivity openList() {
		// The "title" extra is the only extra set; tests that reach the list from the publish form
		// pass that form's started intent instead.
		return openList(new Intent(RuntimeEnvironment.getApplication(), ZhengwuActivity.class).putExtra("title", "政务信息"));
	}

	private List<ZWMessageInfo> stored() {
		// Reads every ZWMessageInfo row the app stored, so its size can be compared with the row
		// count the list shows.
		return AppApplication.getInstance().getFinalDb().findAll(ZWMessageInfo.class);
	}

	/** The server's government messages for an account, read through its own endpoint. */
	private String serverList(String account) throws Exception {
		// The "\\A" delimiter makes Scanner return the whole response body as one token, so
		// callers can search the raw text with contains; sid=0 is part of the query on every call.
		return new Scanner(new URL("http://app.schoolapp.example/api/zw/getZwMessageList.json?account=" + account + "&sid=0")
				.openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * Taps the department field and builds XzbmDialog from the intent the form started for a
	 * result. Once the dialog's list has loaded, it taps the given row and hands the dialog's
	 * result code and intent back to the form, as the system would when the dialog finishes.
	 */
	private void pickDept(ZhengwufabuActivity fabu, int position) {
		fabu.findViewById(R.id.wz1).performClick();
		IntentForResult pick = shadowOf(fabu).getNextStartedActivityForResult();
		XzbmDialog dialog = Robolectric.buildActivity(XzbmDialog.class, pick.intent).setup().get();
		waitForRequests();
		shadowOf((ListView) dialog.findViewById(R.id.xznjListView)).performItemClick(position);
		shadowOf(fabu).receiveResult(pick.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/**
	 * Types the message and taps send, then waits until the form finishes itself; the success
	 * toast is checked only after that.
	 */
	private void send(final ZhengwufabuActivity fabu, String text) {
		((EditText) fabu.findViewById(R.id.fbxx)).setText(text);
		fabu.findViewById(R.id.fsBtn).performClick();
		waitUntil(() -> fabu.isFinishing());
		assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishButtonShowsOnlyForATeacherWithTheRight() {
		// The default teacher sees the publish button, but the teacher3 account, logged in through
		// the login screen, has it hidden.
		loginAsTeacher();
		assertEquals(View.VISIBLE, openList().findViewById(R.id.to_fabu).getVisibility());
		login(openLogin(), "teacher3", "123456");
		assertEquals(View.GONE, openList().findViewById(R.id.to_fabu).getVisibility());
	}

	@Test
	public void publishingToTwoTeachersOfADepartmentSendsTheirAccountsAndTheListAddsOnlyTheNewer() throws Exception {
		loginAsTeacher();
		ZhengwuActivity act = openList();
		int count = act.listview.getAdapter().getCount();
		// At least two messages are needed before publishing, and the list must already agree with
		// the stored table, so that one added row is a clear change.
		assertTrue(count >= 2);
		assertEquals(count, stored().size());

		act.findViewById(R.id.to_fabu).performClick();
		ZhengwufabuActivity fabu = Robolectric.buildActivity(ZhengwufabuActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		// Row 1 of the department dialog must be the department whose name is checked on the form
		// next.
		pickDept(fabu, 1);
		assertEquals("教务处", ((TextView) fabu.findViewById(R.id.xzbm)).getText().toString());
		fabu.findViewById(R.id.wz2).performClick();
		IntentForResult pick = shadowOf(fabu).getNextStartedActivityForResult();
		XzlsDialog teachers = Robolectric.buildActivity(XzlsDialog.class, pick.intent).setup().get();
		waitForRequests();
		GridView grid = (GridView) teachers.findViewById(R.id.xzxsGridView);
		// Row 0 of the teacher grid is the entry for every teacher; its text colour is checked
		// against a fixed ARGB value before it is tapped.
		View all = grid.getAdapter().getView(0, null, grid);
		assertEquals(0xff59aff3, ((TextView) all.findViewById(R.id.xsname)).getCurrentTextColor());
		// Tapping that entry and then OK selects every teacher of the department, and the form
		// shows their names joined by commas.
		all.performClick();
		teachers.findViewById(R.id.ok).performClick();
		shadowOf(fabu).receiveResult(pick.intent, shadowOf(teachers).getResultCode(), shadowOf(teachers).getResultIntent());
		assertEquals("李主任,王老师", ((TextView) fabu.findViewById(R.id.xzls)).getText().toString());
		send(fabu, "教研组长周四交计划");

		// head1 receives the message but teacher3 does not, so it went only to the teachers who
		// were picked.
		assertTrue(serverList("head1").contains("教研组长周四交计划"));
		assertFalse(serverList("teacher3").contains("教研组长周四交计划"));
		// After sending, the form starts the list again; that list shows exactly one more row,
		// with the new message at the top, and the stored table grows by one as well, so messages
		// already held are not stored twice.
		ZhengwuActivity again = openList(shadowOf(fabu).getNextStartedActivity());
		assertEquals(count + 1, again.listview.getAdapter().getCount());
		assertEquals("教研组长周四交计划", ((ZWMessageInfo) again.listview.getAdapter().getItem(0)).getContents());
		assertEquals(count + 1, stored().size());
	}

	@Test
	public void publishingToTheWholeSchoolUploadsThePictureAndSendsTheSchoolCode() throws Exception {
		loginAsTeacher();
		ZhengwufabuActivity fabu = Robolectric.setupActivity(ZhengwufabuActivity.class);
		// Department row 0 is the whole school, and picking it hides the teacher picker.
		pickDept(fabu, 0);
		assertEquals(View.GONE, fabu.findViewById(R.id.wz2).getVisibility());
		// A real 40x40 PNG is written to a temp file, so the upload has actual image bytes to
		// send.
		File file = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		HashMap<String, Object> picture = new HashMap<String, Object>();
		picture.put("uri", Uri.fromFile(file));
		picture.put("path", file.getPath());
		ArrayList<HashMap<String, Object>> picked = new ArrayList<HashMap<String, Object>>();
		picked.add(picture);
		fabu.findViewById(R.id.xt).performClick();
		// The form receives the picture as its picker's result: result code 98, with a list of
		// maps holding "uri" and "path" under the "data" extra.
		shadowOf(fabu).receiveResult(shadowOf(fabu).getNextStartedActivityForResult().intent, 98, new Intent().putExtra("data", picked));
		send(fabu, "全校老师周五大扫除");

		// teacher3, who was left out of the department publish, does receive this whole-school
		// message.
		assertTrue(serverList("teacher3").contains("全校老师周五大扫除"));
		ZWMessageInfo sent = (ZWMessageInfo) openList(shadowOf(fabu).getNextStartedActivity()).listview.getAdapter().getItem(0);
		assertEquals("全校老师周五大扫除", sent.getContents());
		// The stored image name is appended to the upload base URL; reading one byte shows the
		// uploaded file is there.
		assertTrue(new URL("http://static.schoolapp.example/upload/" + sent.getImgUrls()).openStream().read() >= 0);
	}

	@Test
	public void detailListsRepliesAndAReplyIsHeldCountedAndShown() {
		loginAsTeacher();
		ZhengwuActivity act = openList();
		// Searches for the message with sid 1 instead of assuming a fixed row, because newly
		// published messages go to the top of the list.
		int row = 0;
		while (((ZWMessageInfo) act.listview.getAdapter().getItem(row)).getSid() != 1)
			row++;
		// getView builds a fresh row, so its detail button can be clicked without the list being
		// laid out.
		act.listview.getAdapter().getView(row, null, act.listview).findViewById(R.id.look_xinxi).performClick();
		ZWxinxiInfoActivity info = Robolectric.buildActivity(ZWxinxiInfoActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		waitForRequests();
		assertEquals("请各位老师周三前提交教学计划。", ((TextView) info.findViewById(R.id.note)).getText().toString());
		// Message 1 is expected to come with one picture and two replies.
		assertEquals(1, ((GridView) info.findViewById(R.id.gridview)).getAdapter().getCount());
		ListView replies = (ListView) info.findViewById(R.id.pinglunListView);
		assertEquals(2, replies.getAdapter().getCount());

		// Sending an empty reply only shows a toast.
		info.findViewById(R.id.fasongBtn).performClick();
		assertEquals("请填写回复信息", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.huifuEdt)).setText("已经提交");
		info.findViewById(R.id.fasongBtn).performClick();
		waitForRequests();
		// The reply is appended as the third row once its request completes.
		assertEquals(3, replies.getAdapter().getCount());
		View last = replies.getAdapter().getView(2, null, replies);
		assertEquals("已经提交", ((TextView) last.findViewById(R.id.plnr)).getText().toString());
		// The reply count stored for sid 1 is summed over the matching rows, and it must now be 3.
		int count = 0;
		for (ZWMessageInfo m : stored())
			count += m.getSid() == 1 ? m.getFcount() : 0;
		assertEquals(3, count);

		// Back starts the list screen and finishes the detail screen.
		info.findViewById(R.id.back).performClick();
		Intent list = shadowOf(info).getNextStartedActivity();
		assertEquals(ZhengwuActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(info.isFinishing());

		// A detail screen opened with no intent extras has no message behind it, and sending a
		// reply there leaves the reply list empty.
		ZWxinxiInfoActivity bare = Robolectric.setupActivity(ZWxinxiInfoActivity.class);
		((EditText) bare.findViewById(R.id.huifuEdt)).setText("已经提交");
		bare.findViewById(R.id.fasongBtn).performClick();
		assertEquals(0, ((ListView) bare.findViewById(R.id.pinglunListView)).getAdapter().getCount());
	}

	@Test
	public void failedRequestsCloseTheDialogAndSaySo() throws Exception {
		loginAsTeacher();
		ZhengwuActivity act = openList();
		act.listview.getAdapter().getView(0, null, act.listview).findViewById(R.id.look_xinxi).performClick();
		// The detail intent is captured while the server is still up, so it can be reused during
		// the outage.
		Intent detail = shadowOf(act).getNextStartedActivity();
		// serverDown is held as an AutoCloseable, so its close runs when the try block ends, even
		// if an assertion fails.
		try (AutoCloseable down = serverDown()) {
			openList();
			// Each failure (load, reply and send) must dismiss the progress dialog and show its
			// own toast.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

			ZWxinxiInfoActivity info = Robolectric.buildActivity(ZWxinxiInfoActivity.class, detail).setup().get();
			waitForRequests();
			((EditText) info.findViewById(R.id.huifuEdt)).setText("已经提交");
			info.findViewById(R.id.fasongBtn).performClick();
			waitForRequests();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("回复失败", ShadowToast.getTextOfLatestToast());

			ZhengwufabuActivity fabu = Robolectric.setupActivity(ZhengwufabuActivity.class);
			((EditText) fabu.findViewById(R.id.fbxx)).setText("全校老师周五大扫除");
			fabu.findViewById(R.id.fsBtn).performClick();
			waitForRequests();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The send failure's toast includes the 503 status, and the form stays open.
			assertTrue(ShadowToast.getTextOfLatestToast().contains("503"));
			assertFalse(fabu.isFinishing());
		}
	}
}
