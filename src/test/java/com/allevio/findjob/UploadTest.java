/*
 * Tests the upload forms and label picker: Tab2Activity posts a question and ToAnswerActivity
 * posts an answer, each taking labels, a date, text and an optional camera photo. Labels arrive as
 * results from ChooseLabelActivity, and choose fakes those results. The checks cover that a photo
 * survives the form being recreated, the order of validation dialogs, server error replies,
 * network failure, and the result each form hands back. Dialog titles are read through
 * latestDialog, which is null when no dialog has been shown.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends WithServer {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	/** Picks a label as ChooseLabelActivity hands it back. */
	private static void choose(Activity tab2, int button, String type, String label) {
		tab2.findViewById(button).performClick();
		// The click must start ChooseLabelActivity for a result with the matching label_type; the
		// chosen value is then handed back as label_value.
		Intent intent = shadowOf(tab2).getNextStartedActivityForResult().intent;
		assertEquals(type, intent.getStringExtra("label_type"));
		shadowOf(tab2).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("label_value", label));
	}

	/** Sets the interview date through the date dialog, days from today. */
	private static void pickDate(Activity tab2, int days) {
		tab2.findViewById(R.id.time_btn).performClick();
		// Idling lets the date dialog appear before it is read, and after the positive click it
		// lets the date reach the form.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar date = Calendar.getInstance();
		// days counts from today: 1 gives tomorrow, which the form rejects, and 0 gives today,
		// which it accepts.
		date.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadsAQuestionWithItsPhoto() throws Exception {
		ActivityController<Tab2Activity> form = Robolectric.buildActivity(Tab2Activity.class).setup();
		// the photo comes back to the form that the system made anew while the camera was in front
		Intent camera = startCamera(form.get());
		// recreate makes a new instance, and the camera result goes to that instance, so the form
		// must keep what it needs to take the photo across recreation.
		Tab2Activity tab2 = form.recreate().get();
		shadowOf(tab2).receiveResult(camera, Activity.RESULT_OK, null);
		// Once a photo is held, the photo button offers deletion instead.
		assertEquals("删除图片", text(tab2, R.id.photo_btn));
		choose(tab2, R.id.company_btn, "company", "百度");
		choose(tab2, R.id.post_btn, "position", "研发");
		((EditText) tab2.findViewById(R.id.etInput)).setText("红黑树的插入");

		tab2.findViewById(R.id.upload_btn).performClick();
		PopupWindow uploading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup stays up while uploading and is gone after the success dialog.
		assertTrue(uploading instanceof PopupDialog && uploading.isShowing());
		waitUntil(() -> "上传成功，谢谢分享！".equals(latestDialog()));
		assertFalse(uploading.isShowing());
		String[] row = server.question("1");
		// The first question stored gets id "1"; with no language chosen, column 3 falls back to
		// 不限.
		assertEquals("百度|研发|不限||红黑树的插入", String.join("|", row[1], row[2], row[3], row[4], row[5]));
		// Column 6 holds the uploaded image's path, which the server then serves with status 200.
		HttpURLConnection image = (HttpURLConnection) new URL("http://www.findjob.example/hunter/" + row[6]).openConnection();
		assertEquals(200, image.getResponseCode());
		// The local store marks the question as uploaded.
		assertTrue(new MySQLite(tab2).open().isClicked("1", "isUploaded"));
		// the form is cleared
		assertEquals("请选择 >", text(tab2, R.id.company_btn));
		assertEquals("选择图片", text(tab2, R.id.photo_btn));
		assertEquals("", text(tab2, R.id.etInput));
	}

	@Test
	public void eachMissOrWrongFieldGetsItsDialog() throws Exception {
		Tab2Activity tab2 = start(Tab2Activity.class, new Intent());
		Button upload = (Button) tab2.findViewById(R.id.upload_btn);
		// Validation checks company, then position, then date, then text, showing one dialog per
		// click for the first problem it finds.
		upload.performClick();
		assertEquals("请填写公司，再上传", latestDialog());
		choose(tab2, R.id.company_btn, "company", "百度");
		upload.performClick();
		assertEquals("请填写岗位，再上传", latestDialog());
		choose(tab2, R.id.post_btn, "position", "研发");
		pickDate(tab2, 1);
		upload.performClick();
		assertEquals("面试时间有误，请修改后上传", latestDialog());
		pickDate(tab2, 0);
		upload.performClick();
		assertEquals("请填写题目内容，再上传", latestDialog());
		// A rejected upload leaves the button clickable and stores nothing on the server.
		assertTrue(upload.isClickable());
		assertNull(server.question("1"));

		choose(tab2, R.id.lan_btn, "lan", "Java");
		// Clearing resets every label, including the language and the date.
		tab2.findViewById(R.id.clear_btn).performClick();
		assertEquals("请选择 >", text(tab2, R.id.lan_btn));
		assertEquals("请选择 >", text(tab2, R.id.time_btn));
	}

	@Test
	public void anErrorReplyAndAFailedPostSaySo() throws Exception {
		// A 10-byte limit makes any photo too big, so the server's error reply is shown as a
		// dialog and nothing is stored.
		server.maxImageBytes = 10;
		Tab2Activity tab2 = start(Tab2Activity.class, new Intent());
		choose(tab2, R.id.company_btn, "company", "百度");
		choose(tab2, R.id.post_btn, "position", "研发");
		takePhoto(tab2);
		tab2.findViewById(R.id.upload_btn).performClick();
		waitUntil(() -> "图片过大，上传失败！".equals(latestDialog()));
		assertNull(server.question("1"));

		networkDown();
		tab2.findViewById(R.id.upload_btn).performClick();
		waitUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed post keeps the form's values.
		assertEquals("百度", text(tab2, R.id.company_btn));
	}

	@Test
	public void anAnswerIsPostedAndHandedBack() throws Exception {
		String id = server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		ActivityController<ToAnswerActivity> form = Robolectric.buildActivity(ToAnswerActivity.class,
				new Intent().putExtra("problemId", id)).setup();
		form.get().findViewById(R.id.upload_btn).performClick();
		// An empty answer is rejected before anything is sent.
		assertEquals("请填写答案，再上传", latestDialog());

		// the photo comes back to the form that the system made anew while the camera was in front
		Intent camera = startCamera(form.get());
		final ToAnswerActivity posting = form.recreate().get();
		shadowOf(posting).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) posting.findViewById(R.id.etInput)).setText("先序遍历");
		posting.findViewById(R.id.upload_btn).performClick();
		waitUntil(() -> posting.isFinishing());
		assertEquals("succeed", shadowOf(posting).getResultIntent().getStringExtra("uploadAnswer"));
		// Server column 10 is the question's answer count, now 1.
		assertEquals("1", server.question(id)[10]);
		String[] answer = server.answer("2");
		assertEquals("先序遍历", answer[2]);
		// The answer row's text is checked, and columns 3 and 6 must be filled.
		assertTrue(!answer[3].isEmpty() && !answer[6].isEmpty());

		ToAnswerActivity toAnswer = start(ToAnswerActivity.class, new Intent().putExtra("problemId", id));
		toAnswer.findViewById(R.id.clear_btn).performClick();
		assertTrue(toAnswer.isFinishing());
		// Clearing exits without posting and hands back "fail", so the question page leaves its
		// count unchanged.
		assertEquals("fail", shadowOf(toAnswer).getResultIntent().getStringExtra("uploadAnswer"));
	}

	@Test
	public void aLabelIsPickedTypedOrCancelled() {
		ChooseLabelActivity choose = start(ChooseLabelActivity.class, new Intent().putExtra("label_type", "position"));
		android.widget.ListView listView = (android.widget.ListView) choose.findViewById(R.id.listView);
		// The position list offers four labels; clicking item 1 returns its value and closes the
		// picker.
		assertEquals(4, listView.getCount());
		shadowOf(listView).performItemClick(1);
		assertEquals("移动开发", shadowOf(choose).getResultIntent().getStringExtra("label_value"));
		assertTrue(choose.isFinishing());

		choose = start(ChooseLabelActivity.class, new Intent().putExtra("label_type", "company"));
		((EditText) choose.findViewById(R.id.auto_complete)).setText("字节跳动");
		Button button = (Button) choose.findViewById(R.id.btnSearch);
		// With typed text, the search button reads 确定 and returns the typed value as the label.
		assertEquals("确定", button.getText().toString());
		button.performClick();
		assertEquals("字节跳动", shadowOf(choose).getResultIntent().getStringExtra("label_value"));

		choose = start(ChooseLabelActivity.class, new Intent().putExtra("label_type", "lan"));
		// Pressing it with nothing typed ends the picker with RESULT_CANCELED.
		choose.findViewById(R.id.btnSearch).performClick();
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());
	}
}
