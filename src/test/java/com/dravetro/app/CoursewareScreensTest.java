/*
 * Robolectric tests of the course and courseware screens, each run after the seed teacher logs in:
 * the search list and its paging, the course detail with its directory, description and buy
 * screen, adding a favourite, and opening a video or a document. Search results are fetched
 * through CourseResourseRepository and stored with type seach before CourseListActivity opens. The
 * detail screens are built from the intents that a directory row click starts, through openCourse
 * and openFromDirectory. Loads are awaited with AppTestSupport.waitForRequests, and toasts with
 * waitUntil.
 */
package com.dravetro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.CourseDetailActivity;
import com.dravetro.app.activity.CourseListActivity;
import com.dravetro.app.activity.CoursewareDetailActivity;
import com.dravetro.app.dialog.EnsureBuyDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.repository.CourseResourseRepository;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoursewareScreensTest {
	/**
	 * The app's FinalDb, set in login before each test once the teacher is logged in.
	 */
	private FinalDb db;

	@Before
	public void login() {
		AppTestSupport.loginAsTeacher();
		db = AppApplication.getInstance().getFinalDb();
	}

	@Test
	public void searchResultsShowTenAtATimeAndOpenByCategory() {
		final List<CourseResourse> found = new ArrayList<CourseResourse>();
		AjaxParams params = new AjaxParams();
		// The search is sent with an empty keyword, and every result it returns is saved below.
		params.put("keyword", "");
		new CourseResourseRepository().postCommonResResults("http://app.example/api/resource/searchResourceList.json",
				params, CourseResourse.class, new AjaxCallBack<List<CourseResourse>>() {
					public void onSuccess(List<CourseResourse> t) {
						found.addAll(t);
					}
				});
		AppTestSupport.waitForRequests();
		for (CourseResourse course : found) {
			// Each result is saved with type seach before the list screen opens.
			course.setType("seach");
			db.save(course);
		}
		CourseListActivity act = Robolectric.setupActivity(CourseListActivity.class);
		ListView list = (ListView) act.findViewById(R.id.course_listview);
		// Only ten rows show at first, although found may hold more; the count after paging is
		// checked against found.size().
		assertEquals(10, list.getCount());
		// newest first: 207..201 are courseware, then the courses 107..105
		assertEquals("课件", text(list.getAdapter().getView(0, null, list), R.id.cw_type));
		assertEquals("课程", text(list.getAdapter().getView(9, null, list), R.id.cw_type));
		// Selecting the last row, idling, then reporting an idle scroll state makes the screen
		// append the next page, after which every result is listed.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		act.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(found.size(), list.getCount());

		// Row 0 is courseware and opens CoursewareDetailActivity. Row 9 is a course that passes
		// itself as the serializable extra course, here resId 105.
		list.performItemClick(null, 0, 0);
		assertEquals(CoursewareDetailActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 9, 9);
		Intent course = shadowOf(act).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(105, ((CourseResourse) course.getSerializableExtra("course")).getResId());
	}

	@Test
	public void courseDetailShowsTheCourseItsDirectoryDescriptionAndBuyScreen() {
		Activity act = openCourse();
		// Six fields are joined in one string so that one assert checks them all. The grade 一年级二年级
		// set by openCourse shows as its first four characters plus "...".
		assertEquals("课程 李明 小学语文同步课程 20 356 一年级二...", text(act, R.id.resType) + " " + text(act, R.id.teacher) + " "
				+ text(act, R.id.title) + " " + text(act, R.id.tv_moneyNum) + " " + text(act, R.id.personNum) + " " + text(act, R.id.grade));
		ListView dir = (ListView) act.findViewById(R.id.videadir_listview);
		assertEquals(2, dir.getCount());
		assertEquals("第一课 春晓 视频", text(dir.getAdapter().getView(0, null, dir), R.id.videaname));

		// After idling, the description content is shown and the directory list is hidden.
		act.findViewById(R.id.coursedetail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.findViewById(R.id.content).isShown());
		assertEquals("按课本顺序讲解一年级语文。", text(act, R.id.content));
		assertFalse(dir.isShown());

		act.findViewById(R.id.buy).performClick();
		assertEquals(EnsureBuyDialog.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteIsAddedOnceOnTheServer() {
		// Row 1 of course 101's directory is the document courseware, and its first favourite tap
		// succeeds.
		Activity act = Robolectric.buildActivity(CoursewareDetailActivity.class, openFromDirectory(1)).setup().get();
		assertEquals("添加成功", toastAfterClick(act, R.id.shoucang));

		final List<Integer> favourites = new ArrayList<Integer>();
		AjaxParams params = new AjaxParams();
		// User 1001's favourites are fetched straight from the server to confirm that 202 was
		// stored there. The second tap is then refused.
		params.put("userId", "1001");
		params.put("maxId", "0");
		params.put("state", "3");
		new CourseResourseRepository().postCommonResResults("http://api.portal.example/api/resource/findCollectResourceByUserId.json",
				params, CourseResourse.class, new AjaxCallBack<List<CourseResourse>>() {
					public void onSuccess(List<CourseResourse> t) {
						for (CourseResourse c : t)
							favourites.add(c.getResId());
					}
				});
		AppTestSupport.waitForRequests();
		// The list is passed as the message, so a failure shows which ids came back.
		assertTrue(favourites.toString(), favourites.contains(202));

		assertEquals("已收藏过该资源", toastAfterClick(act, R.id.shoucang));
	}

	@Test
	public void startReadingAVideoOpensThePlayerWithItsPath() {
		Activity act = Robolectric.buildActivity(CoursewareDetailActivity.class, openFromDirectory(0)).setup().get();
		act.findViewById(R.id.startread).performClick();
		Intent player = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), player.getComponent().getClassName());
		// The player gets the courseware path as stored, backslashes included, in the videoId
		// extra.
		assertEquals("\\video\\chunxiao.mp4", player.getStringExtra("videoId"));
	}

	@Test
	public void startReadingADocumentDownloadsItAndOpensItInTheViewerAtEachTap() throws Exception {
		// Mounted storage lets the document download to external storage. The saved file must
		// match the stub server's copy byte for byte.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent document = openFromDirectory(1);
		Activity act = Robolectric.buildActivity(CoursewareDetailActivity.class, document).setup().get();
		assertEquals(act.getString(R.string.success), toastAfterClick(act, R.id.startread));
		Intent viewer = shadowOf(act).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		File saved = new File(Environment.getExternalStorageDirectory(), "chunxiao.pdf");
		assertEquals(saved.getPath(), viewer.getDataString());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/dy01/doc/chunxiao.pdf").toPath()),
				Files.readAllBytes(saved.toPath()));

		assertTrue(saved.delete()); // a second tap downloads the same file again and opens it
		assertEquals(act.getString(R.string.success), toastAfterClick(act, R.id.startread));
		assertEquals(saved.getPath(), shadowOf(act).getNextStartedActivity().getDataString());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/dy01/doc/chunxiao.pdf").toPath()),
				Files.readAllBytes(saved.toPath()));

		// A path that the stub server does not have ends in the error toast.
		document.putExtra("path", "\\doc\\missing.ppt");
		act = Robolectric.buildActivity(CoursewareDetailActivity.class, document).setup().get();
		assertEquals(act.getString(R.string.error), toastAfterClick(act, R.id.startread));

		document.putExtra("path", "\\doc\\chunxiao.docx"); // a four-letter extension: its pdf is read
		act = Robolectric.buildActivity(CoursewareDetailActivity.class, document).setup().get();
		assertEquals(act.getString(R.string.success), toastAfterClick(act, R.id.startread));
		// The docx path opens the same saved chunxiao.pdf as the earlier taps.
		assertEquals(saved.getPath(), shadowOf(act).getNextStartedActivity().getDataString());
	}

	/** The bought course 101 in the course detail, as the lists open it, with a long grade. */
	private Activity openCourse() {
		// Gson round-trips the stored bought course so that only grades differs. The first
		// type='buy' row is used, and its absence would throw.
		Gson gson = new Gson();
		JsonObject course = gson.toJsonTree(db.findAllByWhere(CourseResourse.class, "type='buy'").get(0)).getAsJsonObject();
		course.addProperty("grades", "一年级二年级");
		Intent intent = new Intent(AppApplication.getInstance(), CourseDetailActivity.class);
		intent.putExtra("course", gson.fromJson(course, CourseResourse.class));
		Activity act = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
		// Waits for the loads the detail screen starts, such as its directory, before the test
		// reads them.
		AppTestSupport.waitForRequests();
		return act;
	}

	/** The courseware detail Intent a click on a row of course 101's directory starts (0: 视频, 1: 讲义). */
	private Intent openFromDirectory(int row) {
		Activity act = openCourse();
		ListView dir = (ListView) act.findViewById(R.id.videadir_listview);
		dir.performItemClick(null, row, row);
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Unlike the push test's helper, this waits up to 10 s for a toast, because these taps show
	 * theirs only after a request answers.
	 */
	private static String toastAfterClick(Activity act, int id) {
		ShadowToast.reset();
		act.findViewById(id).performClick();
		AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
