/*
 * Robolectric tests of AnswerActivity against the server that WithServer provides; each opens the
 * screen for a question id and waits for the first load. They check floor numbering and ding
 * toggling in rows, paging by 20 through the pull-up list, the empty state, and the "uploadAnswer"
 * result handed back after posting an answer or tapping back.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnswerTest extends WithServer {

	/**
	 * The answers load off the main thread; loadingTip turning GONE marks the load as finished.
	 */
	private AnswerActivity open(String problemId) throws Exception {
		final AnswerActivity answers = start(AnswerActivity.class, new Intent().putExtra("problemId", problemId));
		waitUntil(() -> answers.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		return answers;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheAnswersByFloorWithTheirDing() throws Exception {
		String id = server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		final String first = server.addAnswer(id, "用哈希表", "", "");
		String image = serverImage();
		server.addAnswer(id, "见图", image, image);
		AnswerActivity answers = open(id);
		ListView listView = (ListView) answers.findViewById(R.id.refreshlistview);
		// The adapter's count includes the pull-up list's footer, hence the minus one; rows start
		// at position 0 as there is no header.
		assertEquals(2, listView.getAdapter().getCount() - 1);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("1楼", text(row, R.id.floor));
		assertEquals("用哈希表", text(row, R.id.tv));
		assertEquals("0", text(row, R.id.ding));

		// The row's count changes at once, while the server's record, whose sixth field holds the
		// count, catches up later.
		row.findViewById(R.id.ding_ll).performClick();
		assertEquals("1", text(row, R.id.ding));
		waitUntil(() -> server.answer(first)[5].equals("1"));
		row.findViewById(R.id.ding_ll).performClick();
		assertEquals("0", text(row, R.id.ding));
		waitUntil(() -> server.answer(first)[5].equals("0"));
		// two quick taps, their uploads still in line: each sends its own toggle
		final View ding = row.findViewById(R.id.ding_ll);
		// From 0, the first tap sends 1 and the second sends 0, so the server ends at 0; had both
		// sent the same value it would read 1.
		inLine(() -> {
			ding.performClick();
			ding.performClick();
		});
		assertEquals("0", server.answer(first)[5]);

		View imageRow = listView.getAdapter().getView(1, null, listView);
		assertEquals("2楼", text(imageRow, R.id.floor));
		assertEquals("见图", text(imageRow, R.id.tv_right));
		imageRow.findViewById(R.id.photo).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof PopupFullPhotoWithURL && popup.isShowing());
	}

	@Test
	public void pullingUpLoadsTheNextPageOnTheFloorsThatFollow() throws Exception {
		String id = server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		for (int i = 1; i <= 21; i++)
			server.addAnswer(id, "答" + i, "", "");
		AnswerActivity answers = open(id);
		final PullUpRefreshListView listView = (PullUpRefreshListView) answers.findViewById(R.id.refreshlistview);
		// Of 21 answers only the first page of 20 is shown, the footer taking the extra list
		// position.
		assertEquals(20, listView.getCount() - 1);
		// the list view is told of each row that the adapter holds, when it holds it
		inLine(() -> scrollToEnd(listView));
		assertEquals(listView.getCount(), listView.getAdapter().getCount());
		// Loading more adds the 21st answer, which appears at position 20 as "21楼".
		waitUntil(() -> listView.getCount() - 1 == 21);
		assertEquals("21楼", text(listView.getAdapter().getView(20, null, listView), R.id.floor));
	}

	@Test
	public void aQuestionWithoutAnswersSaysSo() throws Exception {
		AnswerActivity answers = open(server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0));
		assertEquals(View.VISIBLE, answers.findViewById(R.id.no_answer_tv).getVisibility());
	}

	@Test
	public void aPostedAnswerClosesTheListWithSucceed() throws Exception {
		String id = server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		AnswerActivity answers = open(id);
		answers.findViewById(R.id.to_answer_img).performClick();
		// The answer button starts another activity carrying the same problemId.
		Intent toAnswer = shadowOf(answers).getNextStartedActivity();
		assertEquals(id, toAnswer.getStringExtra("problemId"));

		// A "fail" result leaves the list open; only "succeed" finishes it and passes "succeed" on
		// to its own caller.
		shadowOf(answers).receiveResult(toAnswer, Activity.RESULT_OK, new Intent().putExtra("uploadAnswer", "fail"));
		assertTrue(!answers.isFinishing());
		shadowOf(answers).receiveResult(toAnswer, Activity.RESULT_OK, new Intent().putExtra("uploadAnswer", "succeed"));
		assertTrue(answers.isFinishing());
		assertEquals("succeed", shadowOf(answers).getResultIntent().getStringExtra("uploadAnswer"));
	}

	@Test
	public void backSaysFail() throws Exception {
		AnswerActivity answers = open(server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0));
		answers.findViewById(R.id.back).performClick();
		assertTrue(answers.isFinishing());
		// Back always leaves a result intent, with "fail" in it.
		assertNotNull(shadowOf(answers).getResultIntent());
		assertEquals("fail", shadowOf(answers).getResultIntent().getStringExtra("uploadAnswer"));
	}
}
