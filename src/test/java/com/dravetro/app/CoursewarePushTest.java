/*
 * Robolectric tests of the courseware push screens; all but the add-use test first log the seed
 * teacher in through AppTestSupport against the stub server. They drive the push message list, the
 * push and release forms with their grade, class, student and courseware pickers, the add-use
 * grid, and the failure paths with the server unreachable or no network. Pickers are never
 * launched for real: the helpers take the intent the caller started for a result, build that
 * activity from it, act on its list, then feed its result code and intent back with receiveResult.
 * Server work is awaited with AppTestSupport.waitForRequests after each step that sends requests.
 */
package com.dravetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.app.activity.AddCoursewareActivity;
import com.dravetro.app.activity.AddUseActivity;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.CoursewareMessageActivity;
import com.dravetro.app.activity.CoursewareMessageDetailsActivity;
import com.dravetro.app.activity.CoursewareReleaseActivity;
import com.dravetro.app.activity.CoursrwarePropellingActivity;
import com.dravetro.app.activity.NoticeReleaseAcctivity;
import com.dravetro.app.activity.SelectClassesActivity;
import com.dravetro.app.activity.SelectCollectionActivity;
import com.dravetro.app.activity.SelectMyCourseActivity;
import com.dravetro.app.activity.StudentSelectActivity;
import com.dravetro.app.activity.YwxgActivity;
import com.dravetro.app.dialog.SelectGradeDialong;
import com.dravetro.app.dialog.XzbjDialog;
import com.dravetro.app.dialog.XznjDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.widget.ViewFlow;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoursewarePushTest {

	@Test
	public void pushListShowsStoredAndNewerMessagesAndOpensTheirDetail() {
		AppTestSupport.loginAsTeacher();
		// An empty intent opens the list as from the menu. The row count is kept to compare with
		// the second opening below.
		ListView list = openList(new Intent());
		Activity act = (Activity) list.getContext();
		int rows = list.getCount();
		// row throws when no row has this content, so this line also asserts that the seeded
		// message is listed.
		View seed = row(list, "请同学们预习春晓。");
		assertEquals("内含资源个数:2", text(seed, R.id.tv_title));
		seed.performClick();
		// The detail screen is built from the intent the row click started, so it sees exactly the
		// extras the list put in.
		Activity detail = Robolectric.buildActivity(CoursewareMessageDetailsActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals("王老师", ((TextView) detail.findViewById(R.id.laoshi)).getText().toString());
		assertEquals("2", ((TextView) detail.findViewById(R.id.numtiao_tv)).getText().toString());
		act.findViewById(R.id.Rywxg).performClick();
		assertEquals(YwxgActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// again: the saved rows come from the store, the server sends only newer ones
		ListView again = openList(new Intent());
		// Equal counts show that the second opening neither dropped stored rows nor duplicated
		// them when the server's newer messages were merged.
		assertEquals(rows, again.getCount());
		assertEquals("内含资源个数:2", text(row(again, "请同学们预习春晓。"), R.id.tv_title));
	}

	@Test
	public void pushToAClassSendsTheClassAndThePickedCourseware() throws Exception {
		AppTestSupport.loginAsTeacher();
		CoursrwarePropellingActivity push = Robolectric.setupActivity(CoursrwarePropellingActivity.class);
		// A send with nothing picked must leave the form open for the picks that follow.
		push.findViewById(R.id.fsBtn).performClick();
		assertFalse(push.isFinishing());
		// The first grade is taken in XznjDialog. After bjfsImg is tapped, wz4 leads to
		// XzbjDialog, where the first class is taken.
		pick(push, R.id.wz3, XznjDialog.class, R.id.xznjListView, 0);
		push.findViewById(R.id.bjfsImg).performClick();
		pick(push, R.id.wz4, XzbjDialog.class, R.id.xznjListView, 0);

		// Courseware 201 comes from the favourites picker and 205 from the my-courseware picker;
		// each passes back through AddCoursewareActivity.
		addCourseware(push, R.id.myshoucang, SelectCollectionActivity.class, 201);
		addCourseware(push, R.id.mycourse, SelectMyCourseActivity.class, 205);
		// give up 205, the second thumbnail: it came from 我的课件, after the 我的收藏 pick
		GridView thumbnails = (GridView) push.findViewById(R.id.jiatu);
		// Two picks give three grid items, so the grid holds one item besides the picked
		// courseware.
		assertEquals(3, thumbnails.getCount());
		// Tapping the image of item 1 asks to remove it, and the dialog's negative button
		// confirms. Idling the main looper lets the removal reach the adapter, which drops from 3
		// to 2.
		thumbnails.getAdapter().getView(1, null, thumbnails).findViewById(R.id.image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, thumbnails.getAdapter().getCount());
		// SelectMyCourseActivity.res is a static list that the removal also empties, so no stale
		// pick remains for a later opening.
		assertEquals(List.of(), SelectMyCourseActivity.res);

		((EditText) push.findViewById(R.id.fbxx)).setText("今天学习春晓");
		push.findViewById(R.id.fsBtn).performClick();
		AppTestSupport.waitForRequests();
		assertTrue(push.isFinishing());
		// The stub server is asked directly over HTTP for teacher1's type-1 messages, to see what
		// the send stored.
		JsonArray sent = JsonParser.parseString(get("http://app.courseapp.example/api/message/findMessageList.json"
				+ "?maxId=1&fromId=teacher1&messType=1")).getAsJsonObject().getAsJsonArray("data");
		assertEquals(1, sent.size()); // the empty text sent nothing
		JsonObject message = sent.get(0).getAsJsonObject();
		assertEquals(1, message.get("messtype").getAsInt());
		// C101 and 201 are the first class picked and the favourites courseware left after 205 was
		// removed.
		assertEquals("C101", message.get("classid").getAsString());
		assertEquals("201", message.get("source").getAsString());

		// The intent the push screen started opens the message list, where the new message counts
		// one resource.
		ListView list = openList(shadowOf(push).getNextStartedActivity());
		assertEquals("内含资源个数:1", text(row(list, "今天学习春晓"), R.id.tv_title));
	}

	@Test
	public void pickersRefuseClassOrStudentsBeforeTheGrade() {
		AppTestSupport.loginAsTeacher();
		CoursrwarePropellingActivity push = Robolectric.setupActivity(CoursrwarePropellingActivity.class);
		// toastAfterClick also asserts that no picker was started, so each tap is refused with
		// only the toast.
		assertEquals("请先选择年级", toastAfterClick(push, R.id.wz4));
		assertEquals("请先选择年级", toastAfterClick(push, R.id.wz5));
		pick(push, R.id.wz3, XznjDialog.class, R.id.xznjListView, 0);
		// With a grade but no class, the student row wz5 still refuses, now asking for the class.
		assertEquals("请先选择班级", toastAfterClick(push, R.id.wz5));
		NoticeReleaseAcctivity notice = Robolectric.setupActivity(NoticeReleaseAcctivity.class);
		assertEquals("请先选择年级", toastAfterClick(notice, R.id.wz4));
		// On the notice screen, njfsImg and then bjfsImg leave the class row wz4 visible.
		notice.findViewById(R.id.njfsImg).performClick();
		notice.findViewById(R.id.bjfsImg).performClick();
		assertEquals(View.VISIBLE, notice.findViewById(R.id.wz4).getVisibility());
	}

	@Test
	public void releaseScreensShowWhatTheirPickersReturn() {
		AppTestSupport.loginAsTeacher();
		// Both release screens run the same steps; they share the view ids and pickers used here.
		for (Class<? extends Activity> screen : new Class[] { NoticeReleaseAcctivity.class, CoursewareReleaseActivity.class }) {
			Activity release = Robolectric.setupActivity(screen);
			// These screens pick the grade through SelectGradeDialong, whose list is R.id.list,
			// and show it in xzkm.
			pick(release, R.id.wz3, SelectGradeDialong.class, R.id.list, 0);
			assertEquals("一年级", ((TextView) release.findViewById(R.id.xzkm)).getText().toString());

			release.findViewById(R.id.wz4).performClick();
			IntentForResult asked = shadowOf(release).getNextStartedActivityForResult();
			Activity classes = Robolectric.buildActivity(SelectClassesActivity.class, asked.intent).setup().get();
			ListView list = (ListView) classes.findViewById(R.id.list);
			// Clicking items 0 and 1 keeps both, and they come back joined with 、 in xznj.
			list.performItemClick(null, 0, 0);
			list.performItemClick(null, 1, 1);
			classes.findViewById(R.id.ok).performClick();
			returnResult(release, asked, classes);
			assertEquals("一年级一班、一年级二班", ((TextView) release.findViewById(R.id.xznj)).getText().toString());

			release.findViewById(R.id.wz5).performClick();
			asked = shadowOf(release).getNextStartedActivityForResult();
			Activity students = Robolectric.buildActivity(StudentSelectActivity.class, asked.intent).setup().get();
			GridView grid = (GridView) students.findViewById(R.id.xzxsGridView);
			// Students 1 to 4 are picked; after the extra tap below, 2 to 4 remain, which come
			// back as the three names asserted.
			for (int i = 1; i <= 4; i++)
				grid.getAdapter().getView(i, null, grid).performClick();
			grid.getAdapter().getView(1, null, grid).performClick(); // the first picked, unpicked
			students.findViewById(R.id.ok).performClick();
			returnResult(release, asked, students);
			// "李四、王五、赵六" has 8 characters: shown whole, with no "..."
			assertEquals("李四、王五、赵六", ((TextView) release.findViewById(R.id.xzbj)).getText().toString());
		}
	}

	@Test
	public void addUseShowsFifteenEntriesAndATapTogglesOne() {
		// Runs without a login; the grid is read from the page that ViewFlow currently shows.
		AddUseActivity act = Robolectric.setupActivity(AddUseActivity.class);
		GridView grid = (GridView) ((ViewFlow) act.findViewById(R.id.viewFlow)).getSelectedView()
				.findViewById(R.id.viewflowGridView);
		assertEquals(15, grid.getAdapter().getCount());
		View entry = grid.getAdapter().getView(2, null, grid);
		assertEquals("课件推送", text(entry, R.id.name));
		// The tap is given the same view whose checkbox is then read. A second tap on it clears
		// the check.
		grid.performItemClick(entry, 2, 0);
		assertTrue(((CheckBox) entry.findViewById(R.id.ok)).isChecked());
		grid.performItemClick(entry, 2, 0);
		assertFalse(((CheckBox) entry.findViewById(R.id.ok)).isChecked());
	}

	@Test
	public void pushListWithTheServerDownOrOfflineSaysSoAndEndsItsRefresh() throws Exception {
		AppTestSupport.loginAsTeacher();
		ListView list;
		// Inside the block every request is answered 503 by the local proxy. The progress dialog
		// must be closed and the failure toast shown.
		try (AutoCloseable down = AppTestSupport.serverDown()) {
			list = openList(new Intent());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			// A pull while the server is down must still end its refresh, seen as the list's top
			// padding back at 0.
			AppTestSupport.pull(list);
			AppTestSupport.waitForRequests();
			assertEquals(0, list.getPaddingTop());
		}
		// With no active network the padding is checked at once, without waiting for requests, so
		// the refresh must end within the pull itself.
		shadowOf((ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppTestSupport.pull(list);
		assertEquals(0, list.getPaddingTop());
	}

	@Test
	public void sendWithNoGradeOrClassPickedOrTheServerDownStaysOnTheScreen() throws Exception {
		AppTestSupport.loginAsTeacher();
		CoursrwarePropellingActivity push = Robolectric.setupActivity(CoursrwarePropellingActivity.class);
		((EditText) push.findViewById(R.id.fbxx)).setText("今天学习春晓");
		// njfsImg with no grade, then bjfsImg with no class, each stop the send with a toast
		// naming the missing choice.
		push.findViewById(R.id.njfsImg).performClick();
		push.findViewById(R.id.fsBtn).performClick();
		assertEquals("请先选择年级", ShadowToast.getTextOfLatestToast());
		push.findViewById(R.id.bjfsImg).performClick();
		push.findViewById(R.id.fsBtn).performClick();
		assertEquals("请先选择班级", ShadowToast.getTextOfLatestToast());
		pick(push, R.id.wz3, XznjDialog.class, R.id.xznjListView, 0);
		pick(push, R.id.wz4, XzbjDialog.class, R.id.xznjListView, 0);
		// After both picks, a send with the server down must close its dialog and leave the screen
		// open.
		try (AutoCloseable down = AppTestSupport.serverDown()) {
			push.findViewById(R.id.fsBtn).performClick();
			AppTestSupport.waitForRequests();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(push.isFinishing());
	}

	@Test
	public void myCoursewarePickerListsTheServersUploadsAtAFirstOpenAndTheStoredOnesWithTheServerDown() throws Exception {
		AppTestSupport.loginAsTeacher();
		// Deleting the stored upload rows makes this a first opening, so the list can only come
		// from the server.
		AppApplication.getInstance().getFinalDb().deleteByWhere(CourseResourse.class, " type='upload'");
		// The first opening fills the store. The second, with the server down, must list the same
		// ids 205 then 204 from that store.
		assertEquals(List.of(205, 204), picked(Robolectric.setupActivity(SelectMyCourseActivity.class)));
		try (AutoCloseable down = AppTestSupport.serverDown()) {
			assertEquals(List.of(205, 204), picked(Robolectric.setupActivity(SelectMyCourseActivity.class)));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/**
	 * Waits for the screen's requests, then collects each row's resID in list order; these values
	 * are compared with equals against the expected ids.
	 */
	private static List<Object> picked(Activity act) {
		AppTestSupport.waitForRequests();
		ListView list = (ListView) act.findViewById(R.id.editcollect_listview);
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("resID"));
		return ids;
	}


	/** Opens 添加课件 from the push screen, ticks the courseware in the picker that the button opens and hands both results back. */
	private static void addCourseware(Activity push, int button, Class<? extends Activity> picker, int resId) {
		// jin opens AddCoursewareActivity for a result, and the picker it leads to is also started
		// for a result from the adder.
		push.findViewById(R.id.jin).performClick();
		IntentForResult add = shadowOf(push).getNextStartedActivityForResult();
		AddCoursewareActivity adder = Robolectric.buildActivity(AddCoursewareActivity.class, add.intent).setup().get();
		adder.findViewById(button).performClick();
		IntentForResult asked = shadowOf(adder).getNextStartedActivityForResult();
		Activity opened = Robolectric.buildActivity(picker, asked.intent).setup().get();
		AppTestSupport.waitForRequests();
		ListView found = (ListView) opened.findViewById(R.id.editcollect_listview);
		// Rows are matched by resID with equals on the boxed resId. Ticking the checkbox of a row
		// view built by getView is what selects it.
		for (int i = 0; i < found.getCount(); i++)
			if (((Map<?, ?>) found.getAdapter().getItem(i)).get("resID").equals(resId))
				((CheckBox) found.getAdapter().getView(i, null, found).findViewById(R.id.checkbox)).setChecked(true);
		opened.findViewById(R.id.tv_commit).performClick();
		// Results go back innermost first. The picker's result reaches the adder, and only then is
		// the adder's own result passed on to the push screen.
		returnResult(adder, asked, opened);
		returnResult(push, add, adder);
	}

	/** Taps the row, picks the given item in the picker it opens and hands the picker's result back. */
	private static void pick(Activity caller, int row, Class<? extends Activity> picker, int listId, int item) {
		caller.findViewById(row).performClick();
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		// Fails early if the tap opened a different picker than the one expected.
		assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(picker, asked.intent).setup().get();
		((AdapterView<?>) opened.findViewById(listId)).performItemClick(null, item, item);
		returnResult(caller, asked, opened);
	}

	private static void returnResult(Activity caller, IntentForResult asked, Activity picker) {
		// The picker must have called finish. Its result code and data intent are then delivered
		// to the caller as the answer to the request in asked.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Builds CoursewareMessageActivity from the given intent and returns its list only after the
	 * list's requests are done.
	 */
	private static ListView openList(Intent intent) {
		CoursewareMessageActivity act = Robolectric.buildActivity(CoursewareMessageActivity.class, intent).setup().get();
		AppTestSupport.waitForRequests();
		return (ListView) act.findViewById(R.id.lista);
	}

	/**
	 * Builds each row's view anew and returns the first whose content text equals content. If none
	 * matches, it throws AssertionError.
	 */
	private static View row(AbsListView list, String content) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (content.equals(text(row, R.id.content)))
				return row;
		}
		throw new AssertionError("no row " + content);
	}

	/**
	 * Clears old toasts and drains the started-for-result queue, so the null check after the click
	 * sees only what this click started. The toast is read without waiting, so it must be shown
	 * during the click.
	 */
	private static String toastAfterClick(Activity act, int id) {
		ShadowToast.reset();
		while (shadowOf(act).getNextStartedActivityForResult() != null)
			;
		act.findViewById(id).performClick();
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the whole response as UTF-8. URL.openStream uses the default ProxySelector, so it
	 * follows any proxy AppTestSupport has installed.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
