/*
 * Tests the homework, announcement and notice screens end to end. ZuoyexinxiActivity lists one
 * message type, and its publish button opens ZuoyefabuActivity or FubuTongzhiActivity. Pictures is
 * registered as the "media" provider, so image queries return rows for two sample files, and every
 * test logs in first. pick taps a control, builds the picker it started, lets a Choice act on it,
 * and hands the picker's result code and intent back to the caller; pickPictures and pickStudents
 * build on it. post and sent call the message API directly, to add messages and to read what a
 * publish stored.
 */
package com.dravetro.app.activity;

import static com.dravetro.app.AppTestSupport.loginAsTeacher;
import static com.dravetro.app.AppTestSupport.serverDown;
import static com.dravetro.app.AppTestSupport.waitForRequests;
import static com.dravetro.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.dialog.XzxsDialog;
import com.dravetro.app.entity.MessageInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Homework, announcements and school notices: list, detail, pictures, publishing. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** The device's media store: rows for the server's two sample pictures. */
	public static class Pictures extends ContentProvider {
		/**
		 * Paths are relative to the working directory; row ids 1 and 2 map to these files by index
		 * id minus 1.
		 */
		static final String[] FILES = { "stubs/server/files/upload/pic1.jpg", "stubs/server/files/upload/pic2.png" };
		/** The file of the row the camera is given (row 3). */
		static String photo;

		/**
		 * A row URI yields one path: row 3 gives Pictures.photo, and rows 1 and 2 give the
		 * absolute path of their file. The collection URI yields ids 2 then 1 only when the sort
		 * order ends with "limit 0,15", and an empty cursor otherwise. Each row has one value, so
		 * the projection must have exactly one column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			if (!uri.equals(Media.EXTERNAL_CONTENT_URI))
				c.addRow(new Object[] { uri.getLastPathSegment().equals("3") ? photo : new File(FILES[Integer.parseInt(uri.getLastPathSegment()) - 1]).getAbsolutePath() });
			else if (sortOrder.endsWith("limit 0,15"))
				for (int id = FILES.length; id > 0; id--)
					c.addRow(new Object[] { id });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		/**
		 * Every insert reports row 3, so the URI handed to the camera is the one whose query
		 * returns Pictures.photo.
		 */
		public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "3"); }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Acts on a built picker activity; the throws clause lets lambdas call helpers that throw
	 * checked exceptions.
	 */
	interface Choice {
		void make(Activity picker) throws Exception;
	}

	@Before
	public void login() {
		loginAsTeacher();
		// MediaStore image URIs use the "media" authority, so registering Pictures there routes
		// the pickers' queries to it.
		Robolectric.buildContentProvider(Pictures.class).create("media");
	}

	/** Opens the list as the home grid does. */
	private static ZuoyexinxiActivity openList(int typeid, String title) throws Exception {
		ZuoyexinxiActivity list = open(new Intent(RuntimeEnvironment.getApplication(), ZuoyexinxiActivity.class)
				.putExtra("typeid", typeid).putExtra("title", title));
		waitForRequests();
		return list;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// Builds whichever activity the intent names, so intents started by the app can be opened
		// without knowing their class in advance.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static Intent next(Class<?> expected) {
		// Takes the next intent started anywhere in the application and checks its target class
		// before returning it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list's publish button, then the publish screen it starts. */
	private static <T extends Activity> T openPublish(int typeid, String title) throws Exception {
		openList(typeid, title).findViewById(R.id.to_fabu).performClick();
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps the control, lets the picker it starts choose, and hands the picker's answer back. */
	private static void pick(Activity caller, int control, Choice choice) throws Exception {
		caller.findViewById(control).performClick();
		// The same intent is passed back to receiveResult, which matches it to the request code
		// the caller used.
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		Activity picker = open(started.intent);
		choice.make(picker);
		shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void pickPictures(Activity publish, final int count) throws Exception {
		pick(publish, R.id.xt, picker -> {
			GridView grid = (GridView) picker.findViewById(R.id.imageGrid);
			// The grid fills asynchronously; 3 cells are the camera cell plus the two sample
			// pictures, so picks start at position 1.
			waitUntil(() -> grid.getAdapter().getCount() == 3);
			for (int i = 1; i <= count; i++)
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.rel).performClick();
			// The counter shows picked over maximum, for example 2 picks give "完成(2/9)".
			assertEquals("完成(" + count + "/9)", text(picker, R.id.checkedTxt));
			picker.findViewById(R.id.checkedTxt).performClick();
		});
	}

	private static void pickStudents(Activity publish) throws Exception {
		// The first two pickers each take their first list row; in the student grid, cell 0 is the
		// whole-class entry, so cells 1 and 2 pick two students before ok confirms.
		pick(publish, R.id.wz1, d -> ((ListView) d.findViewById(R.id.xznjListView)).performItemClick(null, 0, 0));
		pick(publish, R.id.wz2, d -> ((ListView) d.findViewById(R.id.xznjListView)).performItemClick(null, 0, 0));
		pick(publish, R.id.wz3, d -> {
			GridView students = (GridView) d.findViewById(R.id.xzxsGridView);
			students.getAdapter().getView(1, null, students).performClick();
			students.getAdapter().getView(2, null, students).performClick();
			d.findViewById(R.id.ok).performClick();
		});
	}

	/** Sends with the server out of reach: the loading dialog goes and the user is told. */
	private static void sendWhileServerDown(Activity publish) throws Exception {
		// The try-with-resources closes serverDown before the assertions, so the server is back
		// for whatever send follows.
		try (AutoCloseable down = serverDown()) {
			publish.findViewById(R.id.fsBtn).performClick();
			waitForRequests();
		}
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(publish.isFinishing());
	}

	private static String text(Object in, int id) {
		// Accepts an activity or a view such as a built list row, and reads the TextView text
		// under the id.
		return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
	}

	private static View row(Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.cjxxListView);
		// Builds the row view fresh from the adapter, so it reflects the current data without
		// waiting for a layout pass.
		return view.getAdapter().getView(position, null, view);
	}

	private static int rows(Activity list) {
		return ((ListView) list.findViewById(R.id.cjxxListView)).getAdapter().getCount();
	}

	private static void send(Activity publish) {
		publish.findViewById(R.id.fsBtn).performClick();
		// Success is observed as the publish screen finishing; waitUntil polls because the send
		// completes asynchronously.
		waitUntil(publish::isFinishing);
	}

	/** A message sent by the teacher from elsewhere. */
	private static void post(int typeid, String text) throws Exception {
		// Posts as teacher1 with form-encoded fields; contents is URL-encoded as UTF-8 so the
		// Chinese text arrives intact.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/api/message/sendMessage.json").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("typeid=" + typeid + "&account=teacher1&sendername=x&receiver=y&contents="
					+ URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Opening and closing the input stream makes the connection send the request and wait for
		// the reply.
		c.getInputStream().close();
	}

	/** The teacher's messages of the type on the server, newest first. */
	private static JsonArray sent(int typeid) throws Exception {
		URL url = new URL("http://app.example/api/message/findMessageList.json?maxId=0&fromId=teacher1&messType=" + typeid);
		return JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
	}

	private static String field(JsonArray messages, String key) {
		// Index 0 is the most recent message of the array.
		return messages.get(0).getAsJsonObject().get(key).getAsString();
	}

	@Test
	public void listShowsStoredAndNewerMessagesNewestFirstRefreshesAndPagesTheStore() throws Exception {
		// Eleven notices are posted before the first open, so the first fetch stores them all and
		// the list shows every stored row.
		for (int i = 0; i < 11; i++)
			post(3, "公告" + i);
		ZuoyexinxiActivity first = openList(3, "消息公告");
		int stored = AppApplication.getInstance().getFinalDb().findAllByWhere(MessageInfo.class, "messtype=3").size();
		assertEquals(sent(3).size(), stored);
		assertEquals(stored, rows(first));
		assertEquals("公告10", text(row(first, 0), R.id.note));

		post(3, "新公告");
		ZuoyexinxiActivity list = openList(3, "消息公告");
		// The second open shows 11 rows: the newly posted notice on top, then a page from the
		// store.
		assertEquals(11, rows(list));
		assertEquals("新公告", text(row(list, 0), R.id.note));
		assertEquals("公告10", text(row(list, 1), R.id.note));
		// onLoadData pages one more stored row in, and it matches the server's message at the same
		// index.
		list.onLoadData();
		assertEquals(stored + 1, rows(list));
		assertEquals(sent(3).get(stored).getAsJsonObject().get("messcont").getAsString(), text(row(list, stored), R.id.note));

		post(3, "再一条");
		// The refresh adds the newer message on top and saves it once, so list and store each grow
		// by one.
		list.onRefresh();
		waitForRequests();
		assertEquals(stored + 2, rows(list));
		assertEquals("再一条", text(row(list, 0), R.id.note));
		assertEquals(stored + 2, AppApplication.getInstance().getFinalDb().findAllByWhere(MessageInfo.class, "messtype=3").size());

		try (AutoCloseable down = serverDown()) {
			// A failed refresh shows a toast, dismisses the loading dialog and leaves the rows as
			// they were.
			list.onRefresh();
			waitForRequests();
		}
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(stored + 2, rows(list));
	}

	@Test
	public void rowOpensTheDetailAndAPictureOpensTheViewerAtIt() throws Exception {
		ZuoyexinxiActivity list = openList(4, "学校通知");
		int p = 0;
		// Searches by text because this notice's position depends on what else the list holds.
		while (!text(row(list, p), R.id.note).equals("下周一举行升旗仪式。"))
			p++;
		View row = row(list, p);
		assertEquals("王老师", text(row, R.id.name));
		assertEquals("2024-03-03 10:00:00", text(row, R.id.data));
		assertEquals("回复 3条", text(row, R.id.huifuTxt));
		GridView pictures = (GridView) row.findViewById(R.id.gridview);
		assertEquals(2, pictures.getAdapter().getCount());

		// Tapping the second picture opens the viewer at index 1, with one dot per picture and
		// only the second dot marked.
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.iv_imgcontent_infodetails).performClick();
		Activity viewer = open(next(Activity_ShowImgContent.class));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.ViewPager111)).getCurrentItem());
		ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.ll_point_showimgcontent);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.heidian, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pointtrue, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		// Opening the detail finishes the list; the detail's back button starts the list again
		// with the same typeid and title extras.
		row.findViewById(R.id.look_xinxi).performClick();
		assertTrue(list.isFinishing());
		Activity detail = open(next(XinxigongaoxxActivity.class));
		assertEquals("下周一举行升旗仪式。", text(detail, R.id.note));
		assertEquals(2, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());
		detail.findViewById(R.id.back).performClick();
		Intent back = next(ZuoyexinxiActivity.class);
		assertEquals(4, back.getIntExtra("typeid", 0));
		assertEquals("学校通知", back.getStringExtra("title"));
	}

	@Test
	public void pickerKeepsACameraPhotoWholeAndAResentHomeworkCarriesOnlyItsOwnPictures() throws Exception {
		// A photo taken sideways is turned upright in its own file, at its own size.
		File photo = File.createTempFile("photo", ".jpg");
		// A 400x300 JPEG is tagged with EXIF orientation 6 (rotate 90 degrees clockwise); after
		// the camera result the file must read 300x400, so it was rotated in its own file.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		Pictures.photo = photo.getPath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity camera = open(new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class));
		GridView cells = (GridView) camera.findViewById(R.id.imageGrid);
		// Cell 0 starts the camera for result; answering RESULT_OK with a null intent adds the
		// photo as a fourth cell.
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.image).performClick();
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitUntil(() -> cells.getAdapter().getCount() == 4);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), size);
		assertEquals("300x400", size.outWidth + "x" + size.outHeight);

		ZuoyefabuActivity publish = openPublish(2, "作业信息");
		pickPictures(publish, 2);
		GridView grid = (GridView) publish.findViewById(R.id.jiatu);
		// Two picked pictures give three cells, the first holding pic1.jpg under the "path" key.
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(((HashMap<?, ?>) grid.getAdapter().getItem(0)).get("path").toString().endsWith("pic1.jpg"));

		// Tapping a picture only asks; the count stays at 3 until the negative button discards the
		// picture.
		grid.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("放弃这张图片吗？", shadowOf(ask).getMessage().toString());
		assertEquals(3, grid.getAdapter().getCount());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getAdapter().getCount());

		// Refused after its picture was uploaded (no student); then sent without the picture.
		((EditText) publish.findViewById(R.id.fbxx)).setText("预习第三课。");
		publish.findViewById(R.id.fsBtn).performClick();
		// The refusal is awaited with waitUntil because it comes only after the upload step.
		waitUntil(() -> "请选择接收对象".equals(ShadowToast.getTextOfLatestToast()));
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pickStudents(publish);
		// A failed send comes first, then a successful one; the stored message must hold only the
		// text, with an empty picadd.
		sendWhileServerDown(publish);
		send(publish);
		assertEquals("预习第三课。", field(sent(2), "messcont"));
		assertEquals("", field(sent(2), "picadd"));
	}

	@Test
	public void homeworkToTwoStudentsWithAPicture() throws Exception {
		ZuoyefabuActivity publish = openPublish(2, "作业信息");
		// Counts the existing homework, so the check below sees exactly one new message.
		int before = sent(2).size();
		// Sending with no recipient is refused, and the screen stays open.
		publish.findViewById(R.id.fsBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(publish.isFinishing());

		pickStudents(publish);
		assertEquals("一年级一班", text(publish, R.id.xzbj));
		pickPictures(publish, 1);
		((EditText) publish.findViewById(R.id.fbxx)).setText("背诵春晓。");
		send(publish);

		JsonArray messages = sent(2);
		assertEquals(before + 1, messages.size());
		assertEquals("背诵春晓。", field(messages, "messcont"));
		// Receiver names and their ids are comma-joined in the order the students were picked.
		assertEquals("张小明,李小红", field(messages, "receiver"));
		assertEquals("1,2", field(messages, "recuserid"));
		// picadd is a file name relative to target/upload, where the uploaded file must exist.
		assertTrue(new File("target/upload", field(messages, "picadd")).isFile());
		// A successful publish starts the list again, and its first row is the new homework.
		ZuoyexinxiActivity list = open(next(ZuoyexinxiActivity.class));
		waitForRequests();
		assertEquals("背诵春晓。", text(row(list, 0), R.id.note));

		// Opened for no stored class, the student picker lists only "all students".
		Activity none = open(new Intent(RuntimeEnvironment.getApplication(), XzxsDialog.class));
		assertEquals(1, ((GridView) none.findViewById(R.id.xzxsGridView)).getAdapter().getCount());
	}

	@Test
	public void noticeToAGradeWithEveryAttendancePhraseAndToTheWholeSchool() throws Exception {
		FubuTongzhiActivity publish = openPublish(3, "消息公告");
		// R.id.njfs chooses sending to a grade; sending before a grade is picked is refused even
		// with text present.
		publish.findViewById(R.id.njfs).performClick();
		((EditText) publish.findViewById(R.id.fbxx)).setText("x");
		publish.findViewById(R.id.fsBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先选择年级", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.fbxx)).setText("");
		pick(publish, R.id.wz4, d -> ((ListView) d.findViewById(R.id.xznjListView)).performItemClick(null, 0, 0));
		assertEquals("一年级", text(publish, R.id.xznj));
		for (int id : new int[] { R.id.student_name, R.id.patriarch_name, R.id.nianji_name, R.id.banji_name, R.id.sw_wdx, R.id.xw_wdx })
			publish.findViewById(id).performClick();
		String text = "尊敬的家长您好！您的孩子上午正常到校！尊敬的家长您好！您的孩子上午正常离校！"
				+ "尊敬的家长您好！您的孩子下午正常到校！尊敬的家长您好！您的孩子下午正常离校！"
				+ "尊敬的家长您好！您的孩子上午未正常到校请关注！尊敬的家长您好！您的孩子下午未正常到校请关注！";
		assertEquals(text, text(publish, R.id.fbxx));
		sendWhileServerDown(publish);
		send(publish);
		JsonArray messages = sent(3);
		assertEquals(text, field(messages, "messcont"));
		// A grade notice records the grade id and uses the grade name as the receiver.
		assertEquals("G1", field(messages, "gradeid"));
		assertEquals("一年级", field(messages, "receiver"));

		publish = openPublish(4, "学校通知");
		// qxfs chooses the whole school: the message then carries the school id, an xxid and the
		// school name as the receiver.
		publish.findViewById(R.id.qxfs).performClick();
		((EditText) publish.findViewById(R.id.fbxx)).setText("明天运动会。");
		send(publish);
		messages = sent(4);
		assertEquals("明天运动会。", field(messages, "messcont"));
		assertEquals("S001", field(messages, "schoolid"));
		assertEquals("501", field(messages, "xxid"));
		assertEquals("实验小学", field(messages, "receiver"));
	}

	@Test
	public void failedUploadSaysWhichPicture() throws Exception {
		FubuTongzhiActivity publish = openPublish(4, "学校通知");
		pickPictures(publish, 1);
		((EditText) publish.findViewById(R.id.fbxx)).setText("见附图。");
		// The server can't store uploads while its upload folder is a plain file.
		File uploads = new File("target/upload"), away = new File("target/upload.away");
		// The upload folder is moved aside and an empty file takes its path; the finally block
		// restores it even if the wait fails, so later tests can upload.
		assertTrue(uploads.renameTo(away));
		new FileOutputStream(uploads).close();
		try {
			publish.findViewById(R.id.fsBtn).performClick();
			// The toast numbers pictures from 1.
			waitUntil(() -> "第1张图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			uploads.delete();
			away.renameTo(uploads);
		}
		assertFalse(publish.isFinishing());
	}
}
