/*
 * Covers the login screen: what is fetched and stored before anyone logs in, the refusals for
 * empty fields, a wrong password and a non-teacher account, the find-password link, a full teacher
 * login, and the remember-password box. openLogin and login come from AppTestSupport. Assertions
 * read the application's FinalDb store, the toast shadow, and the queue of started intents.
 */
package com.dravetro.app.activity;

import static com.dravetro.app.AppTestSupport.login;
import static com.dravetro.app.AppTestSupport.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.dravetro.app.R;
import com.dravetro.app.entity.ClassInfo;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.entity.GradeInfo;
import com.dravetro.app.entity.NewsType;
import com.dravetro.app.entity.StudentInfo;
import com.dravetro.app.entity.TeacherCourse;
import com.dravetro.app.entity.TeacherInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private FinalDb db() {
		return AppApplication.getInstance().getFinalDb();
	}

	@Test
	public void newsIsFetchedBeforeLoginAndNoNetworkIsSaid() {
		openLogin();
		// Opening the login screen alone fills the store with three news types and six news
		// resources, four of them under one classid; stored image addresses carry no backslash.
		assertEquals(3, db().findAll(NewsType.class).size());
		List<CourseResourse> news = db().findAllByWhere(CourseResourse.class, " type = 'news'");
		assertEquals(6, news.size());
		assertEquals(4, db().findAllByWhere(CourseResourse.class, " type = 'news' and classid = '31342'").size());
		assertFalse(news.get(0).getImgUrl().contains("\\"));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next login screen reports the missing connection during
		// setup.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.setupActivity(LoginActivity.class);
		assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldWrongPasswordAndNonTeacherAreRefused() {
		LoginActivity act = openLogin();
		login(act, "teacher1", "");
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		// The same account with a different password gets the wrong-credentials toast, and a valid
		// non-teacher account is refused; the screen stays open through all three attempts.
		login(act, "teacher1", "000000");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		login(act, "parent1", "654321");
		assertEquals("你无权限进入该系统", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	@Test
	public void findPasswordOpensItsScreen() {
		LoginActivity act = openLogin();
		act.findViewById(R.id.txt_findpwd).performClick();
		assertEquals(FindPwdActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teacherLoginStoresTheAccountSetsTagsSyncsAndOpensTheMainScreen() {
		LoginActivity act = openLogin();
		login(act, "teacher1", "123456");
		// A teacher login stores grades, classes, courses, students and the teacher's own record
		// with the account id, email and mobile the server sent.
		assertEquals(2, db().findAll(GradeInfo.class).size());
		assertEquals(3, db().findAll(ClassInfo.class).size());
		assertEquals(2, db().findAll(TeacherCourse.class).size());
		assertEquals(4, db().findAll(StudentInfo.class).size());
		TeacherInfo teacher = db().findAll(TeacherInfo.class).get(0);
		assertEquals(1001, teacher.getAccId());
		assertEquals("wang@school.example", teacher.getEmail());
		assertEquals("13800000001", teacher.getMobile());
		// The push tags become exactly the account name and the school id.
		assertEquals(new HashSet<String>(Arrays.asList("teacher1", "S001")), JPushInterface.tags);
		for (String type : new String[] { "collect", "buy", "upload" })
			assertFalse(type, db().findAllByWhere(CourseResourse.class, " type='" + type + "'").isEmpty());
		assertEquals(FragmentActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Success starts the main FragmentActivity and finishes the login screen.
		assertTrue(act.isFinishing());
	}

	@Test
	public void rememberedPasswordFillsTheFieldsUncheckedClearsThem() {
		LoginActivity act = openLogin();
		((CheckBox) act.findViewById(R.id.cbx_jzmm)).setChecked(true);
		login(act, "teacher1", "123456");
		act = openLogin();
		assertEquals("teacher1", ((EditText) act.findViewById(R.id.edit_userName)).getText().toString());
		assertEquals("123456", ((EditText) act.findViewById(R.id.edit_pwd)).getText().toString());
		((CheckBox) act.findViewById(R.id.cbx_jzmm)).setChecked(false);
		login(act, "teacher1", "123456");
		act = openLogin();
		assertEquals("", ((EditText) act.findViewById(R.id.edit_userName)).getText().toString());
		assertFalse(((CheckBox) act.findViewById(R.id.cbx_jzmm)).isChecked());
	}
}
