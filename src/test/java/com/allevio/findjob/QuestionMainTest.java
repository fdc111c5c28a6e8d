/*
 * Tests QuestionMainActivity, which shows one question by the "question" id extra. Ding and cai
 * votes update the page at once, are kept in the local MySQLite store, and are sent to the server.
 * The tests also cover collecting and the refresh result handed back on exit, a question the
 * server no longer has, the network tip with its retry, text wrapped around an image, and the
 * answer count after ToAnswerActivity reports success. The open helper returns once the loading
 * tip is gone.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class QuestionMainTest extends WithServer {

	private QuestionMainActivity open(String id, String type) throws Exception {
		final QuestionMainActivity page = start(QuestionMainActivity.class,
				new Intent().putExtra("question", id).putExtra("type", type));
		waitUntil(() -> page.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		return page;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int id) {
		// Returns the resource id the image's drawable was made from, so a selected icon can be
		// told from a plain one.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void votesAreToggledKeptAndSent() throws Exception {
		// addQuestion returns the new id, and its last two numbers set the ding count (12) and the
		// cai count (3).
		final String id = server.addQuestion("百度", "研发", "Java", "", "HashMap 的原理", "", 12, 3);
		QuestionMainActivity page = open(id, "question_from_tab1");
		assertEquals("HashMap 的原理", text(page, R.id.tv_bottom));
		assertEquals(View.GONE, page.findViewById(R.id.photo).getVisibility());
		assertEquals("0回答", text(page, R.id.answer));
		assertEquals("12人顶", text(page, R.id.ding));
		assertEquals("3人踩", text(page, R.id.cai));

		page.findViewById(R.id.ding_ll).performClick();
		assertEquals("13人顶", text(page, R.id.ding));
		assertEquals(R.drawable.ding_selected, icon(page, R.id.ding_img));
		// Server column 8 holds the ding count and column 9 the cai count; each update arrives
		// after the click, so it is awaited.
		waitUntil(() -> server.question(id)[8].equals("13"));

		// 踩 undoes the 顶
		page.findViewById(R.id.cai_ll).performClick();
		// Switching votes moves both counts: ding goes 13 → 12 and cai goes 3 → 4.
		assertEquals("12人顶", text(page, R.id.ding));
		assertEquals("4人踩", text(page, R.id.cai));
		assertEquals(R.drawable.ding, icon(page, R.id.ding_img));
		assertEquals(R.drawable.cai_selected, icon(page, R.id.cai_img));
		waitUntil(() -> server.question(id)[8].equals("12") && server.question(id)[9].equals("4"));

		// the votes stay on this device
		page = open(id, "question_from_tab1");
		assertEquals(R.drawable.cai_selected, icon(page, R.id.cai_img));
		// Clicking cai again withdraws the vote: 4 → 3 on screen and on the server.
		page.findViewById(R.id.cai_ll).performClick();
		assertEquals("3人踩", text(page, R.id.cai));
		waitUntil(() -> server.question(id)[9].equals("3"));
		// With no vote and no other flag left, the question's local row is removed.
		assertFalse(new MySQLite(page).open().isInDB(id));

		networkDown();
		page.findViewById(R.id.ding_ll).performClick();
		// A vote with the network down ends in the network toast.
		waitUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void collectingIsToggledAndTheListIsToldOnBack() throws Exception {
		String id = server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		QuestionMainActivity page = open(id, "collected_question");
		MySQLite db = new MySQLite(page).open();
		page.findViewById(R.id.collect).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect_selected, icon(page, R.id.collect));
		// A collect stores the flag locally; uncollecting removes the whole row, so isInDB is
		// false afterwards.
		assertTrue(db.isClicked(id, "isCollected"));
		page.findViewById(R.id.collect).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(db.isInDB(id));

		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());
		// Back returns RESULT_OK with refreshFlag true, which makes the collected list in
		// MyselfTest reload.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("refreshFlag", false));
	}

	@Test
	public void aDeletedQuestionIsDroppedAndClosed() throws Exception {
		// The question exists only locally, with the uploaded flag set, so loading it fails: the
		// page toasts, drops the row, returns refreshFlag and finishes.
		new MySQLite(RuntimeEnvironment.getApplication()).open()
				.createQuestion("404", "百度", "研发", "Java", "题目", "", "", 0, 0, 0, 1);
		final QuestionMainActivity page = start(QuestionMainActivity.class,
				new Intent().putExtra("question", "404").putExtra("type", "uploaded_question"));
		waitUntil(() -> page.isFinishing());
		assertEquals("该题目由于不符合IT面经精神,已被管理员删除", ShadowToast.getTextOfLatestToast());
		assertFalse(new MySQLite(page).open().isInDB("404"));
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("refreshFlag", false));
	}

	@Test
	public void aFailedLoadShowsTheTipAndTryAgainLoads() throws Exception {
		String id = server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		// The network is down before opening, so the first load fails and shows the tip.
		networkDown();
		final QuestionMainActivity page = open(id, "question_from_tab1");
		assertEquals(View.VISIBLE, page.findViewById(R.id.networkTip).getVisibility());
		networkUp();
		page.findViewById(R.id.tryAgain).performClick();
		waitUntil(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("题目", text(page, R.id.tv_bottom));
	}

	@Test
	public void aQuestionWithAnImageWrapsItsTextAndCountsANewAnswer() throws Exception {
		// The 60 characters split into 56 beside the image (tv_right) and the last 4 below it
		// (tv_bottom).
		String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		String id = server.addQuestion("百度", "研发", "Java", "", text, serverImage(), 0, 0);
		QuestionMainActivity page = open(id, "question_from_questionlist");
		assertEquals(text.substring(0, 56), text(page, R.id.tv_right));
		assertEquals(text.substring(56), text(page, R.id.tv_bottom));

		page.findViewById(R.id.to_answer).performClick();
		Intent toAnswer = shadowOf(page).getNextStartedActivity();
		assertEquals(ToAnswerActivity.class.getName(), toAnswer.getComponent().getClassName());
		assertEquals(id, toAnswer.getStringExtra("problemId"));
		// The "succeed" result raises the answer count from 0 to 1 and opens a dialog.
		shadowOf(page).receiveResult(toAnswer, Activity.RESULT_OK, new Intent().putExtra("uploadAnswer", "succeed"));
		assertEquals("1回答", text(page, R.id.answer));
		assertEquals("上传成功，谢谢分享！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		page.findViewById(R.id.answer).performClick();
		assertEquals(AnswerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
