package com.dravetro.app.fragment;

import static com.dravetro.app.AppTestSupport.loginAsTeacher;
import static com.dravetro.app.AppTestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.BindPhoneActivity;
import com.dravetro.app.activity.DealRecondActivity;
import com.dravetro.app.activity.LookBindUserActivity;
import com.dravetro.app.activity.PersonInforActivity;
import com.dravetro.app.entity.TeacherInfo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

	private FinalDb db() {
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
		RuntimeEnvironment.getApplication().openOrCreateDatabase("afinal.db", 0, null)
				.execSQL("update TeacherInfo set account=?", new Object[] { account });
	}

	@Test
	public void dealRecordsListTheServersBillLogsOrSayThereAreNone() {
		loginAsTeacher();
		DealRecondActivity act = Robolectric.setupActivity(DealRecondActivity.class);
		waitForRequests();
		ListView list = (ListView) act.findViewById(R.id.dealrecord_listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("5.50", text(row, R.id.num));
		assertEquals("2024-02-25", text(row, R.id.time));

		setAccount("parent1");
		Robolectric.setupActivity(DealRecondActivity.class);
		waitForRequests();
		assertEquals("亲您还没有交易记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boundPhoneAndEmailShowTheStoredValuesAndOpenTheBindingScreenWithTheirTag() {
		loginAsTeacher();
		TeacherInfo teacher = db().findAll(TeacherInfo.class).get(0);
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
		assertEquals("phone", phone.getStringExtra("tag"));
		assertEquals("13800000001", phone.getStringExtra("mobile"));
		bind.findViewById(R.id.emailUser).performClick();
		BindPhoneActivity email = Robolectric.buildActivity(BindPhoneActivity.class,
				shadowOf(bind).getNextStartedActivity()).setup().get();
		assertEquals("绑定邮箱", text(email, R.id.title));
		assertEquals("未绑定", text(email, R.id.binduser_msg));
	}
}
