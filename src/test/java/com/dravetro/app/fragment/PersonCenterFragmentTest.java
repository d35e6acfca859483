/*
 * Robolectric tests for the person-centre tab of the main screen and for the screens its rows
 * open: profile, password, agreement, courseware and favourites, payment records, deal records,
 * phone and email binding, and logout. Most tests log in, open the tab through openTab, and then
 * follow a row's started intent into the next screen with open, which waits for that screen's
 * requests. Some tests rewrite the stored teacher's account directly in SQLite, so the server
 * answers for another user or for nobody. One test deletes favourites on the server and then posts
 * them back before it ends.
 */
package com.dravetro.app.fragment;

import static com.dravetro.app.AppTestSupport.loginAsTeacher;
import static com.dravetro.app.AppTestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.app.AppTestSupport;
import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.BindPhoneActivity;
import com.dravetro.app.activity.DealRecondActivity;
import com.dravetro.app.activity.FragmentActivity;
import com.dravetro.app.activity.LoginActivity;
import com.dravetro.app.activity.LookRecordActivity;
import com.dravetro.app.activity.MyCourseActivity;
import com.dravetro.app.activity.LookBindUserActivity;
import com.dravetro.app.activity.PersonInforActivity;
import com.dravetro.app.activity.PwdManagerActivity;
import com.dravetro.app.activity.UserDealActivity;
import com.dravetro.app.adapter.DealRecordAdapter;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.repository.CourseResourseRepository;
import com.dravetro.app.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

	private FinalDb db() {
		// This is the same FinalDb the app reads, so rows changed here are the ones the screens
		// load.
		return AppApplication.getInstance().getFinalDb();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The stored teacher's account, changed where the app has no setter for it. */
	private static void setAccount(String account) {
		// Opens the app's "afinal.db" directly. The update has no where clause, so every
		// TeacherInfo row gets the new account, and the extra connection is closed afterwards.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("afinal.db", 0, null);
		db.execSQL("update TeacherInfo set account=?", new Object[] { account });
		db.close();
	}

	/**
	 * The toast that each records row shows to a non-VIP user.
	 */
	private static final String VIP = "对不起！您为非VIP用户暂无法使用此功能！";

	/** The main screen with the person centre in its container, its requests done. */
	private static FragmentActivity openTab() {
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)).setup().get();
		// Tapping the person tab puts the fragment in the container; waiting lets its balance and
		// courseware-count requests finish.
		main.findViewById(R.id.zjy_person).performClick();
		waitForRequests();
		return main;
	}

	/** Taps the row and starts the screen it opens. */
	private static <T extends Activity> T open(Activity act, int row, Class<T> screen) {
		// Checks that the started intent names the expected screen before building it, so a wrong
		// target fails right here.
		act.findViewById(row).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		waitForRequests();
		return opened;
	}

	/**
	 * Collects resIds in adapter order, so tests can compare both the order and the contents.
	 */
	private static List<Integer> listed(MyCourseActivity act) {
		ListView list = (ListView) act.findViewById(R.id.course_listview);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((CourseResourse) list.getAdapter().getItem(i)).getResId());
		return ids;
	}

	private static void tick(MyCourseActivity act, int resId) {
		ListView list = (ListView) act.findViewById(R.id.course_listview);
		// Finds the row by resId, not by position, since the order depends on what the server
		// returns.
		View row = list.getAdapter().getView(listed(act).indexOf(resId), null, list);
		((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
	}

	/** The favourites the server holds for the teacher, asked through the app's repository. */
	private static List<Integer> serverFavourites() {
		// ids are filled inside the callback and returned only after waitForRequests, so the
		// callback has already run.
		final List<Integer> ids = new ArrayList<Integer>();
		AjaxParams params = new AjaxParams();
		// The same userId is used when the favourites are posted back at the end of the deletion
		// test.
		params.put("userId", "1001");
		params.put("maxId", "0");
		new CourseResourseRepository().postCommonResResults("http://app.courses.example/api/resource/findCollectResourceByUserId.json",
				params, CourseResourse.class, new AjaxCallBack<List<CourseResourse>>() {
					@Override
					public void onSuccess(List<CourseResourse> t) {
						for (CourseResourse c : t)
							ids.add(c.getResId());
					}
				});
		waitForRequests();
		return ids;
	}

	@Test
	public void tabShowsTheTeacherBalanceAndCoursewareCountAndItsRowsAnswer() {
		// The tab shows the name, title, school, balance with two decimals and courseware count.
		// Three rows open their screens, and the feedback and update rows only show a toast.
		loginAsTeacher();
		FragmentActivity main = openTab();
		assertEquals("王老师", text(main, R.id.userName));
		assertEquals("一级教师", text(main, R.id.job));
		assertEquals("实验小学", text(main, R.id.school));
		assertEquals("120.50", text(main, R.id.kxb_num));
		assertEquals("4", text(main, R.id.kj_num));
		open(main, R.id.grzl, PersonInforActivity.class);
		open(main, R.id.changepwd, PwdManagerActivity.class);
		open(main, R.id.yhxy, UserDealActivity.class);
		main.findViewById(R.id.yjfk).performClick();
		assertEquals("Feedback service not available", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.jcgx).performClick();
		assertEquals("Update service not available", ShadowToast.getTextOfLatestToast());

		// With an account the server does not know, the balance request fails. showedToast matches
		// any toast shown, not only the latest one.
		setAccount("nobody");
		openTab();
		assertTrue(ShadowToast.showedToast("余额获取失败"));
	}

	@Test
	public void myCoursewareAndFavouritesListByTabAndTickedFavouritesAreDeletedOnConfirm() {
		loginAsTeacher();
		FragmentActivity main = openTab();
		MyCourseActivity mine = open(main, R.id.mycourse, MyCourseActivity.class);
		assertEquals("我的课件", text(mine, R.id.tv_title));
		// My courseware lists 205 then 204, and its second tab is empty for this teacher.
		assertEquals(List.of(205, 204), listed(mine));
		mine.findViewById(R.id.col_course).performClick();
		assertEquals(List.of(), listed(mine));

		MyCourseActivity fav = open(main, R.id.myshoucang, MyCourseActivity.class);
		// Edit mode is entered, 201 is ticked on the first tab and 106 on the second, and tapping
		// edit again asks for confirmation. Cancel closes the dialog, returns the label to 编辑 and
		// deletes nothing.
		assertTrue(listed(fav).contains(201));
		fav.findViewById(R.id.col_edit).performClick();
		tick(fav, 201);
		fav.findViewById(R.id.col_course).performClick();
		assertTrue(listed(fav).contains(106));
		tick(fav, 106);
		fav.findViewById(R.id.col_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.remove_cannel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("编辑", text(fav, R.id.col_edit));
		assertTrue(listed(fav).contains(106));

		// The first tap enters edit mode and the second opens the confirm dialog. No new ticks are
		// made, so the earlier ticks on both tabs must survive the cancel for both favourites to
		// be deleted.
		fav.findViewById(R.id.col_edit).performClick();
		fav.findViewById(R.id.col_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.remove_ensure).performClick();
		waitForRequests();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(listed(fav).contains(106));
		// The deletion is checked in three places: the list, the local rows typed 'collect', and
		// the favourites the server reports.
		assertTrue(db().findAllByWhere(CourseResourse.class, " type='collect' and resId in (201, 106)").isEmpty());
		List<Integer> left = serverFavourites();
		assertFalse(left.contains(201) || left.contains(106));

		// the seed's favourites back for the other tests
		for (String resId : new String[] { "201", "106" }) {
			// Each re-add posts userId, resId, account and an MD5 auth value built from fixed
			// text. The bare callback ignores the answer, and the waitForRequests after the loop
			// lets both posts finish.
			AjaxParams params = new AjaxParams();
			params.put("userId", "1001");
			params.put("resId", resId);
			params.put("account", "teacher1");
			params.put("auth", MD5Util.MD5("addFavorite.jsonYOUR_API_KEYteacher1YOUR_AUTH_SALT"));
			new BaseRepository().postResult("http://app.courseapp.example/api/resource/addFavorite.json", RestData.class, params,
					new AjaxCallBack<RestData>());
		}
		waitForRequests();
	}

	@Test
	public void recordsRowOpensTheRecordsScreenWhoseRowsRefuseNonVipUsers() {
		loginAsTeacher();
		LookRecordActivity records = open(openTab(), R.id.lookpayrecord, LookRecordActivity.class);
		// The records screen shows the same balance as the tab.
		assertEquals("120.50", text(records, R.id.look_kaixuebinum));
		for (int row : new int[] { R.id.chongzhilayout, R.id.pay_record, R.id.deal_record, R.id.withdraw_record }) {
			// Clearing the toasts first means each row must show the VIP toast itself.
			ShadowToast.reset();
			records.findViewById(row).performClick();
			assertEquals(VIP, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void logoutAsksCancelStaysConfirmOpensTheLogin() {
		loginAsTeacher();
		FragmentActivity main = openTab();
		main.findViewById(R.id.zhuxiao).performClick();
		// Cancel closes the dialog and keeps the main screen open; confirm then starts the login
		// screen and finishes the main one.
		ShadowDialog.getLatestDialog().findViewById(R.id.qxBtn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
		main.findViewById(R.id.zhuxiao).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qrBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void dealRecordsListTheServersBillLogsOrSayThereAreNone() {
		loginAsTeacher();
		DealRecondActivity act = Robolectric.setupActivity(DealRecondActivity.class);
		waitForRequests();
		ListView list = (ListView) act.findViewById(R.id.dealrecord_listview);
		// The default teacher has two bill logs, and row 1 shows its amount and date.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("5.50", text(row, R.id.num));
		assertEquals("2024-02-25", text(row, R.id.time));

		// parent1 has no records on the server, so the screen only toasts that there are none.
		setAccount("parent1");
		Robolectric.setupActivity(DealRecondActivity.class);
		waitForRequests();
		assertEquals("亲您还没有交易记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boundPhoneAndEmailShowTheStoredValuesAndOpenTheBindingScreenWithTheirTag() {
		loginAsTeacher();
		TeacherInfo teacher = db().findAll(TeacherInfo.class).get(0);
		// Clearing the stored email makes both the binding list and the email binding screen show
		// it as 未绑定.
		teacher.setEmail("");
		db().update(teacher);
		PersonInforActivity info = Robolectric.setupActivity(PersonInforActivity.class);
		assertEquals("王老师", text(info, R.id.grzl_teachername));
		info.findViewById(R.id.grzl_sjzh).performClick();
		LookBindUserActivity bind = Robolectric.buildActivity(LookBindUserActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("13800000001", text(bind, R.id.tv_show_telephone));
		assertEquals("未绑定", text(bind, R.id.tv_show_email));

		bind.findViewById(R.id.phoneUser).performClick();
		Intent phone = shadowOf(bind).getNextStartedActivity();
		// The phone row starts binding with tag "phone" and the current mobile number as extras.
		assertEquals("phone", phone.getStringExtra("tag"));
		assertEquals("13800000001", phone.getStringExtra("mobile"));
		bind.findViewById(R.id.emailUser).performClick();
		BindPhoneActivity email = Robolectric.buildActivity(BindPhoneActivity.class,
				shadowOf(bind).getNextStartedActivity()).setup().get();
		assertEquals("绑定邮箱", text(email, R.id.title));
		assertEquals("未绑定", text(email, R.id.binduser_msg));
	}

	@Test
	public void aFailedCoursewareCountIsSaid() throws Exception {
		loginAsTeacher();
		try (AutoCloseable down = AppTestSupport.serverDown()) {
			openTab();
		}
		// The failure toast is checked with showedToast after the try block has closed the outage.
		assertTrue(ShadowToast.showedToast("查询我的资源数失败"));
	}

	@Test
	public void dealRecordWithADateAloneShowsIt() {
		// The adapter gets one log holding only a fare and a date, and the row's time field must
		// show that date as given.
		HashMap<String, Object> log = new HashMap<String, Object>();
		log.put("cons_FARE", "3.00");
		log.put("cons_TIME", "2024-02-20");
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = new DealRecordAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<HashMap<String, Object>>(List.of(log))).getView(0, null, list);
		assertEquals("2024-02-20", text(row, R.id.time));
	}

	@Test
	public void myCoursewareWithTheServerDownListsTheStoredRowsAndAFailedDeleteSaysSo() throws Exception {
		loginAsTeacher();
		FragmentActivity main = openTab();
		try (AutoCloseable down = AppTestSupport.serverDown()) {
			// With the server down, the courseware screen shows the load-failed toast with its
			// dialog dismissed, yet still lists 205 and 204 from the stored rows.
			MyCourseActivity mine = open(main, R.id.mycourse, MyCourseActivity.class);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			assertEquals(List.of(205, 204), listed(mine));

			MyCourseActivity fav = open(main, R.id.myshoucang, MyCourseActivity.class);
			// Here the first edit tap enters edit mode and the second opens the confirm dialog;
			// the failed delete closes the dialog, shows a toast and keeps 201 in the list.
			fav.findViewById(R.id.col_edit).performClick();
			tick(fav, 201);
			fav.findViewById(R.id.col_edit).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.remove_ensure).performClick();
			waitForRequests();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
			assertTrue(listed(fav).contains(201));
		}
	}
}
