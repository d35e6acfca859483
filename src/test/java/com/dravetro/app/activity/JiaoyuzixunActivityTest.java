/*
 * Exercises the news screen: tabs in a horizontal scroller, a list whose position 0 is a carousel
 * header with news titles below it, and a detail screen that renders text and pictures. The static
 * helpers open the activity without extras and wait for its requests, read the titles below the
 * header, and find the i-th tab inside the scroller's first child. The tests cover the first load
 * and a reopen served from the local store, per-tab lists, and paging the store from the last row.
 * They also cover a pull with the server down and then up, opening the detail from a row or the
 * carousel, and an empty hot list.
 */
package com.dravetro.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravetro.app.AppTestSupport;
import com.dravetro.app.R;
import com.dravetro.app.entity.NewsInfo;
import com.dravetro.app.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JiaoyuzixunActivityTest {

	/** Opened as the home grid opens it: no extras. */
	static JiaoyuzixunActivity open() {
		JiaoyuzixunActivity act = Robolectric.setupActivity(JiaoyuzixunActivity.class);
		AppTestSupport.waitForRequests();
		return act;
	}

	/** The titles the list shows, below the carousel header. */
	static String rows(JiaoyuzixunActivity act) {
		// Starts at 1 because position 0 is the carousel header; every title is followed by a
		// comma, so a list with no news gives the empty string.
		ListAdapter a = act.listview.getAdapter();
		String s = "";
		for (int i = 1; i < a.getCount(); i++)
			s += ((TextView) a.getView(i, null, act.listview).findViewById(R.id.titleTxt)).getText() + ",";
		return s;
	}

	static View tab(JiaoyuzixunActivity act, int i) {
		// The tab views are children of the scroller's first child; getChildAt returns null past
		// the end, which is how tab(act, 3) shows there is no fourth tab.
		return ((ViewGroup) ((ViewGroup) act.findViewById(R.id.scrolling_tabs)).getChildAt(0)).getChildAt(i);
	}

	@Test
	public void opensWithTabsCarouselAndNewsAndLaterAsksOnlyForNewer() {
		AppTestSupport.loginAsTeacher();
		JiaoyuzixunActivity act = open();
		assertEquals("校园新闻", ((TextView) tab(act, 1)).getText().toString());
		assertEquals(null, tab(act, 3));
		// Position 0 is the carousel header, whose marquee shows the hot news title.
		View header = act.listview.getAdapter().getView(0, null, act.listview);
		assertEquals("春季运动会圆满结束", ((TextView) header.findViewById(R.id.maqueeTxt)).getText().toString());
		assertEquals("阅读节活动启动,课后服务全面推开,新学期教学工作会议召开,", rows(act));

		JiaoyuzixunActivity again = Robolectric.setupActivity(JiaoyuzixunActivity.class);
		assertEquals(rows(act), rows(again)); // from the local store, before any answer
		AppTestSupport.waitForRequests();
		assertEquals(rows(act), rows(again)); // only newer ones were asked for
	}

	@Test
	public void tabShowsItsNewsAndTheLastRowPagesTheLocalStore() {
		AppTestSupport.loginAsTeacher();
		JiaoyuzixunActivity act = open();
		tab(act, 1).performClick();
		AppTestSupport.waitForRequests();
		assertEquals("春季运动会圆满结束,", rows(act));

		act.pagesize = 2; // pages of two: the three stored news of the first tab make two
		tab(act, 0).performClick();
		AppTestSupport.waitForRequests();
		assertEquals("阅读节活动启动,课后服务全面推开,", rows(act));
		// Selecting position 2 brings the last row into view; the idle lets the list lay out, and
		// reporting SCROLL_STATE_IDLE then loads the next stored page, here the third news item.
		act.listview.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		act.listview.onScrollStateChanged(act.listview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("阅读节活动启动,课后服务全面推开,新学期教学工作会议召开,", rows(act));
	}

	@Test
	public void pullAddsNewerNewsOnTopAndAFailedFetchSaysSoAndEndsTheRefresh() throws Exception {
		AppTestSupport.loginAsTeacher();
		// One stored news item gives the list something to show while the server is down; the
		// final count of 3 shows it was not saved a second time when the fetch succeeded.
		AppApplication.getInstance().getFinalDb().save(new NewsInfo(1, "新学期教学工作会议召开", null, "2024-03-01 09:00:00", "", 1));
		JiaoyuzixunActivity act;
		try (AutoCloseable down = AppTestSupport.serverDown()) {
			act = open();
			assertEquals("资讯获取失败", ShadowToast.getTextOfLatestToast());
			assertEquals("新学期教学工作会议召开,", rows(act));
			AppTestSupport.pull(act.listview); // from the first row: a touch on the carousel swipes it
			AppTestSupport.waitForRequests();
			// Two toasts: one for the failed load on open and one for the failed pull; a top
			// padding back at 0 means the pull header was hidden again.
			assertEquals(2, ShadowToast.shownToastCount());
			assertEquals(0, act.listview.getPaddingTop());
		}
		AppTestSupport.pull(act.listview);
		AppTestSupport.waitForRequests();
		assertEquals("阅读节活动启动,课后服务全面推开,新学期教学工作会议召开,", rows(act));
		assertEquals(0, act.listview.getPaddingTop());
		assertEquals(3, AppApplication.getInstance().getFinalDb().findAll(NewsInfo.class).size()); // each saved once
	}

	@Test
	public void rowAndCarouselOpenTheDetailWithTextAndPictures() {
		AppTestSupport.loginAsTeacher();
		JiaoyuzixunActivity act = open();
		// Position 1 is the first news row below the header; the started intent carries that
		// NewsInfo as the serializable "newsInfo" extra.
		act.listview.performItemClick(null, 1, 1);
		NewsInfo row = (NewsInfo) shadowOf(act).getNextStartedActivity().getSerializableExtra("newsInfo");
		assertEquals(3, row.getSid());

		View header = act.listview.getAdapter().getView(0, null, act.listview);
		((ViewFlow) header.findViewById(R.id.viewflow)).getSelectedView().performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		// Building the detail from the intent the carousel view started runs the detail's own
		// load, which waitForRequests finishes before title, time and content are read.
		JiaoyuzixunxiangqingActivity detail = Robolectric.buildActivity(JiaoyuzixunxiangqingActivity.class, intent).setup().get();
		AppTestSupport.waitForRequests();
		assertEquals("春季运动会圆满结束", ((TextView) detail.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals("2024-03-05 16:00:00", ((TextView) detail.findViewById(R.id.timeTxt)).getText().toString());
		ViewGroup content = (ViewGroup) detail.findViewById(R.id.contentLayout);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++)
			views.add(content.getChildAt(i));
		// the "/" in "3/2" is a separator to parse(): the text on both sides of it shows, with no image between
		assertEquals("运动会共设二十个项目。|[img]二年级一班以3|2获得拔河第一名。|[img]", shown(views));
		String img = "imghttp://static.example/upload/pic1.jpg/>";
		// Two image markers back to back give two image views with nothing between them, and the
		// text that follows starts a new text view.
		assertEquals("甲|[img][img]乙|[img]", shown(detail.parse("甲|" + img + img + "乙|" + img)));

		shadowOf(act).clearNextStartedActivities();
		act.listview.performItemClick(null, 0, 0); // the carousel's header row
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	/** Each text view's text and "|", or "[img]" for an image view. */
	static String shown(List<View> views) {
		String s = "";
		for (View v : views)
			s += v instanceof ImageView ? "[img]" : ((TextView) v).getText() + "|";
		return s;
	}

	@Test
	public void anEmptyHotListLeavesTheCarouselEmpty() throws Exception {
		AppTestSupport.loginAsTeacher();
		// The handler answers each request it gets with status 1 and an empty data array, so there
		// is no hot news and the marquee text stays empty.
		try (AutoCloseable empty = AppTestSupport.proxy(ex -> {
			byte[] b = "{\"status\":1,\"data\":[]}".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		})) {
			JiaoyuzixunActivity act = open();
			View header = act.listview.getAdapter().getView(0, null, act.listview);
			assertEquals("", ((TextView) header.findViewById(R.id.maqueeTxt)).getText().toString());
		}
	}
}
