/*
 * Exercises QuestionListActivity, which opens with a keyword extra and fills a pull-up-refresh
 * list from the question server. The tests cover loading page by page, sorting by hottest or
 * newest through a popup menu, the empty-result text, and the network tip with its retry. Each
 * test seeds the server first, then opens the list with open, which returns only after the loading
 * tip is gone.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class QuestionListTest extends WithServer {

	private QuestionListActivity open(String keyword) throws Exception {
		final QuestionListActivity list = start(QuestionListActivity.class,
				new Intent().putExtra("keyword", keyword));
		waitUntil(() -> list.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		return list;
	}

	private static String title(ListView listView, int position) {
		// getView builds the row on demand, so the title can be read at any position without
		// scrolling there.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void loadsPageByPageAndOpensAQuestion() throws Exception {
		for (int i = 1; i <= 25; i++)
			server.addQuestion("百度", "研发", "Java", "", "题目" + i, "", 0, 0);
		QuestionListActivity list = open("upload_time");
		assertEquals("最新", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.sort).getVisibility());
		final PullUpRefreshListView listView = (PullUpRefreshListView) list.findViewById(R.id.refreshlistview);
		// The adapter holds one item beyond the question rows, hence the −1; 25 seeded questions
		// show 20 after the first page.
		assertEquals(20, listView.getAdapter().getCount() - 1);
		// Newest first: the last question added, 题目25, is at position 0.
		assertEquals("题目25", title(listView, 0));

		// the list view is told of each row that the adapter holds, when it holds it
		inLine(() -> scrollToEnd(listView));
		assertEquals(listView.getCount(), listView.getAdapter().getCount());
		// The second page adds the remaining 5, giving 25 rows, so the oldest question, 题目1, is at
		// position 24.
		waitUntil(() -> listView.getCount() - 1 == 25);
		assertEquals("题目1", title(listView, 24));
		scrollToEnd(listView);
		// A third pull finds no more rows and answers only with a toast.
		waitUntil(() -> "木有更多数据！".equals(ShadowToast.getTextOfLatestToast()));

		listView.performItemClick(null, 24, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(QuestionMainActivity.class.getName(), intent.getComponent().getClassName());
		// Position 24 opens the first question added, whose id is "1".
		assertEquals("1", intent.getStringExtra("question"));
	}

	@Test
	public void sortsSearchResultsByDingOrByTime() throws Exception {
		// The trailing numbers are the ding and cai counts, so the hottest order is 30, 12, 5.
		server.addQuestion("百度", "研发", "Java", "", "三十", "", 30, 0);
		server.addQuestion("百度", "研发", "Java", "", "十二", "", 12, 0);
		// The pause puts 五's upload time more than a second after the first two, so it sorts first
		// under newest.
		Thread.sleep(1100);
		server.addQuestion("百度", "研发", "Java", "", "五", "", 5, 0);
		// This row shares none of the keyword's fields, so searches stay at the three 研发 rows.
		server.addQuestion("腾讯", "测试", "C", "", "other", "", 99, 0);
		QuestionListActivity list = open("研发");
		ListView listView = (ListView) list.findViewById(R.id.refreshlistview);
		assertEquals("五", title(listView, 0));

		list.findViewById(R.id.sort).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_hottest));
		// The hottest sort still returns exactly the three matches, minus the extra adapter item.
		assertEquals(3, listView.getAdapter().getCount() - 1);
		assertEquals("三十", title(listView, 0));
		assertEquals("十二", title(listView, 1));
		assertEquals("五", title(listView, 2));
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_newest));
		assertEquals("五", title(listView, 0));
		assertEquals("三十", title(listView, 1));
	}

	@Test
	public void anEmptyResultSaysSo() throws Exception {
		server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		QuestionListActivity list = open("nothing like it");
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_answer_tv).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.refreshlistview).getVisibility());
	}

	@Test
	public void aFailedLoadShowsTheTipAndTryAgainLoads() throws Exception {
		server.addQuestion("百度", "研发", "Java", "", "题目", "", 0, 0);
		networkDown();
		final QuestionListActivity list = open("ding");
		assertEquals(View.VISIBLE, list.findViewById(R.id.networkTip).getVisibility());
		networkUp();
		list.findViewById(R.id.tryAgain).performClick();
		final ListView listView = (ListView) list.findViewById(R.id.refreshlistview);
		// Both conditions are waited on together, since the list becomes visible and gets its row
		// only after the retried load.
		waitUntil(() -> listView.getVisibility() == View.VISIBLE && listView.getAdapter().getCount() - 1 == 1);
		assertEquals(View.GONE, list.findViewById(R.id.networkTip).getVisibility());
	}
}
