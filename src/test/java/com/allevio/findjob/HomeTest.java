/*
 * Robolectric tests of the home tab, Tab1Activity, started with the intent of MainActivity's
 * current tab spec and fed by WithServer's server. They cover the 最热 and 最新 sections and their
 * thumbnails, the network tip and its retry button, pull-down refresh, what header and row taps
 * open, and a search that passes through SearchActivity to QuestionListActivity.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends WithServer {

	/**
	 * A question dated in the current year is shown as month and day only ("03-04"), while one
	 * from 2015 keeps its full date.
	 */
	private final String thisYear = "" + Calendar.getInstance().get(Calendar.YEAR);

	private void addQuestions() throws Exception {
		// Six questions dated 2015-01-01 to 2015-01-06, titled 题目1 to 题目6; the seventh argument, i
		// here, ranks them in 最热, so 题目6 leads these six there.
		for (int i = 1; i <= 6; i++)
			server.addQuestion("百度", "研发", "Java", "2015-01-0" + i, "题目" + i, "", i, 0);
	}

	private static View row(ListView listView, int position) {
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Tab1Activity startHome() throws Exception {
		// MainActivity must be set up first so that its tab host exists; the home tab's content
		// intent is then reused to start Tab1Activity directly.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(shadowOf(MainActivity.getmTabHost()).getCurrentTabSpec()).getContentAsIntent();
		final Tab1Activity home = start(Tab1Activity.class, intent);
		waitUntil(() -> home.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		return home;
	}

	/**
	 * Presses at y = 10, moves halfway and then the full distance, and lets go there;
	 * PullDownRefreshListView sets the header's top to distance/2 minus the header height, so 10
	 * px stays hidden and gives no refresh for any header at least 5 px tall, while 600 px gives
	 * 300 minus the height, past zero for any header under 300 px, and refreshes.
	 */
	private static void pull(ListView listView, float distance) {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance / 2, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void showsTheHottestAndNewestQuestions() throws Exception {
		addQuestions();
		// 120 x 160, so the row's 60dp thumbnail is decoded at half size, unlike the 48 x 48 placeholder
		server.addQuestion("阿里巴巴", "测试", "C++", thisYear + "-03-04", "", serverImage("picasso_1901_yo_picasso.png"), 100, 0);
		Tab1Activity home = startHome();
		final ListView listView = (ListView) home.findViewById(R.id.listView);
		// the pull-down header, 最热 and five rows, 最新 and five rows
		assertEquals(13, listView.getCount());
		assertEquals("最热", text(row(listView, 1), R.id.text));
		assertEquals("最新", text(row(listView, 7), R.id.text));
		// Position 2 is the first row under 最热, the question ranked 100; its empty title shows as
		// 有图有真相 because it has an image.
		final View hottest = row(listView, 2);
		assertEquals("有图有真相", text(hottest, R.id.title));
		assertEquals("阿里巴巴·测试·C++", text(hottest, R.id.label));
		assertEquals("03-04", text(hottest, R.id.date));
		assertEquals("题目6", text(row(listView, 3), R.id.title));
		assertEquals("2015-01-06", text(row(listView, 3), R.id.date));
		// Under 最新 the question dated this year comes first at position 8, so 题目6, dated
		// 2015-01-06, follows at 9.
		assertEquals("题目6", text(row(listView, 9), R.id.title));
		final ImageView img = (ImageView) hottest.findViewById(R.id.img);
		// The thumbnail arrives asynchronously, hence the wait; its height of 80 is 160 halved.
		waitUntil(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight() == 80);
		assertEquals(60, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aFailedLoadShowsTheTipAndTryAgainLoads() throws Exception {
		addQuestions();
		// With the network down the first load fails, and the tip is expected without waiting.
		networkDown();
		final Tab1Activity home = startHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.networkTip).getVisibility());

		networkUp();
		((Button) home.findViewById(R.id.tryAgain)).performClick();
		waitUntil(() -> home.findViewById(R.id.networkTip).getVisibility() == View.GONE
				&& home.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		assertEquals(13, ((ListView) home.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void pullingDownRefreshes() throws Exception {
		addQuestions();
		Tab1Activity home = startHome();
		final ListView listView = (ListView) home.findViewById(R.id.listView);
		server.addQuestion("腾讯", "研发", "C", "", "新题", "", 50, 0);
		// The short pull must not refresh: 新题 was added, yet 题目6 still heads 最热.
		pull(listView, 10);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("题目6", text(row(listView, 2), R.id.title));

		pull(listView, 600);
		// Child 0 is the pull-down header's TextView while the list is at its top.
		final TextView header = (TextView) listView.getChildAt(0);
		assertEquals("正在刷新...", header.getText().toString());
		waitUntil(() -> header.getText().toString().equals("下拉刷新"));
		// After the refresh, 新题 heads both 最热 and 最新.
		assertEquals("新题", text(row(listView, 2), R.id.title));
		assertEquals("新题", text(row(listView, 8), R.id.title));

		networkDown();
		pull(listView, 600);
		// A refresh that fails is reported by a toast rather than the network tip.
		waitUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void headersOpenTheListsAndRowsOpenTheQuestion() throws Exception {
		addQuestions();
		Tab1Activity home = startHome();
		ListView listView = (ListView) home.findViewById(R.id.listView);
		// Positions 1 and 7 are the section headers, opening the list with keyword "ding" and
		// "upload_time"; position 3 is the second row under 最热, 题目5, expected to carry id "5";
		// position 0 is the pull-down header and opens nothing.
		listView.performItemClick(null, 1, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(QuestionListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("ding", intent.getStringExtra("keyword"));
		listView.performItemClick(null, 7, 0);
		assertEquals("upload_time", shadowOf(home).getNextStartedActivity().getStringExtra("keyword"));
		listView.performItemClick(null, 3, 0);
		intent = shadowOf(home).getNextStartedActivity();
		assertEquals(QuestionMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("5", intent.getStringExtra("question"));
		listView.performItemClick(null, 0, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void searchOpensTheListOfMatchingQuestions() throws Exception {
		addQuestions();
		server.addQuestion("网易", "测试", "C++", "", "指针", "", 0, 0);
		server.addQuestion("网易", "测试", "C", "", "数组", "", 0, 0);
		Tab1Activity home = startHome();
		// Tapping the home search field opens SearchActivity instead of taking input in place.
		home.findViewById(R.id.etSearch).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

		SearchActivity search = start(SearchActivity.class, intent);
		Button btnSearch = (Button) search.findViewById(R.id.btnSearch);
		// With the field empty the button cancels: the box finishes and starts nothing.
		btnSearch.performClick();
		assertTrue(search.isFinishing());
		assertNull(shadowOf(search).getNextStartedActivity());

		search = start(SearchActivity.class, intent);
		((EditText) search.findViewById(R.id.etSearch)).setText("C++");
		btnSearch = (Button) search.findViewById(R.id.btnSearch);
		// Typing into the field relabels the button, which is what makes the next tap search.
		assertEquals("搜索", btnSearch.getText().toString());
		btnSearch.performClick();
		intent = shadowOf(search).getNextStartedActivity();
		assertEquals("C++", intent.getStringExtra("keyword"));

		final QuestionListActivity list = start(QuestionListActivity.class, intent);
		waitUntil(() -> list.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		assertEquals("C++", ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListView listView = (ListView) list.findViewById(R.id.refreshlistview);
		// Of the questions added, only 指针 is labelled C++, so one row is found once the footer is
		// taken off the count.
		assertEquals(1, listView.getAdapter().getCount() - 1);
		assertEquals("指针", text(row(listView, 0), R.id.title));
	}
}
