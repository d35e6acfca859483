/*
 * Drives the main tabbed screen after a teacher login. openMain builds and sets up the activity,
 * then waits for the requests it started. shown idles the main looper before it reads the fragment
 * in R.id.fragment_container, so a transaction posted by a click is applied first. The tests check
 * that tab clicks swap the fragment and that every home grid cell starts its screen with the
 * expected extras. They also check that the courseware tab lists stored categories, refuses an
 * empty search, and starts nothing when a search answer arrives after the tab was left.
 */
package com.dravetro.app.activity;

import static com.dravetro.app.AppTestSupport.loginAsTeacher;
import static com.dravetro.app.AppTestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.fragment.CoursewareFragment;
import com.dravetro.app.fragment.HomePageFragment;
import com.dravetro.app.fragment.PersonCenterFragment;
import com.schy.video.SPList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTest {

	/**
	 * Logs in before building, so the activity starts for a logged-in teacher; waitForRequests
	 * lets the requests fired during setup finish before any assertion.
	 */
	private FragmentActivity openMain() {
		loginAsTeacher();
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)).setup().get();
		waitForRequests();
		return main;
	}

	private Object shown(FragmentActivity main) {
		// A fragment replacement from a click is posted to the main looper; without idling,
		// findFragmentById could still return the previous tab's fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void tabsShowHomeCoursewareAndPersonCentre() {
		FragmentActivity main = openMain();
		assertTrue(shown(main) instanceof HomePageFragment);
		main.findViewById(R.id.zjy_courseware).performClick();
		assertTrue(shown(main) instanceof CoursewareFragment);
		main.findViewById(R.id.zjy_person).performClick();
		assertTrue(shown(main) instanceof PersonCenterFragment);
		main.findViewById(R.id.zjy_homepage).performClick();
		assertTrue(shown(main) instanceof HomePageFragment);
	}

	@Test
	public void eachHomeGridEntryOpensItsScreen() {
		FragmentActivity main = openMain();
		GridView grid = (GridView) main.findViewById(R.id.sygridview);
		// Each row is {target activity, expected "title" extra, expected "typeid" extra} for grid
		// position i; null means no title extra, and 0 matches both an explicit 0 and the
		// getIntExtra default.
		Object[][] expected = { { ZuoyexinxiActivity.class, "作业信息", 2 }, { JiaoyuzixunActivity.class, null, 0 },
				{ CoursewareMessageActivity.class, null, 0 }, { ZuoyexinxiActivity.class, "消息公告", 3 },
				{ ZuoyexinxiActivity.class, "学校通知", 4 }, { ZhengwuActivity.class, "政务信息", 0 },
				{ SPList.class, "我的课堂", 0 } };
		// Checking the count first makes an added or removed cell fail here rather than as a
		// mismatch at a shifted position.
		assertEquals(expected.length, grid.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			// getNextStartedActivity removes the intent from the queue, so each iteration sees
			// only what its own click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) expected[i][0]).getName(), started.getComponent().getClassName());
			assertEquals(expected[i][1], started.getStringExtra("title"));
			assertEquals(expected[i][2], started.getIntExtra("typeid", 0));
		}
	}

	@Test
	public void coursewareTabShowsStoredCategoriesAndSearches() {
		FragmentActivity main = openMain();
		main.findViewById(R.id.zjy_courseware).performClick();
		shown(main);
		GridView school = (GridView) main.findViewById(R.id.school_gridview);
		GridView qinzi = (GridView) main.findViewById(R.id.qinzi_gridview);
		assertEquals(1, school.getAdapter().getCount());
		assertEquals(4, qinzi.getAdapter().getCount());
		TextView title = (TextView) school.getAdapter().getView(0, null, school).findViewById(R.id.cw_title);
		assertEquals("英语自然拼读启蒙...", title.getText().toString());

		main.findViewById(R.id.enter).performClick();
		assertEquals("请输入需要搜索的内容", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.keyword)).setText("春晓");
		main.findViewById(R.id.enter).performClick();
		waitForRequests();
		assertEquals(CourseListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the tab left before the answer: nothing opens
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// The queue was emptied just above, so the final null check sees only what this search
		// could start; executePendingTransactions applies the tab switch before waitForRequests
		// lets the answer through.
		main.findViewById(R.id.enter).performClick();
		main.findViewById(R.id.zjy_homepage).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		waitForRequests();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
