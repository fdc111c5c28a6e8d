/*
 * Drives the profile tab and the screens it opens through Robolectric. It covers Tab3Activity's
 * buttons, picture grid and recommend popup, and the collected-questions list, which is seeded in
 * the local MySQLite store and reloads when a question page hands back a result. It also covers
 * ViewPagerActivity, whose pages are identified by the note each one shows. Each test starts its
 * activity with the inherited start helper and, where content loads, uses waitUntil on a
 * visibility change before asserting.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MyselfTest extends WithServer {

	@Test
	public void theMyselfTabOpensItsParts() {
		Tab3Activity tab3 = start(Tab3Activity.class, new Intent());
		ShadowActivity shadow = shadowOf(tab3);
		// Robolectric queues each started intent, and getNextStartedActivity takes the oldest one
		// off the queue, so each click's intent is read before the next click.
		tab3.findViewById(R.id.collected).performClick();
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(CollectedOrUploadedActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ConstantDefine.COLLECTED_QUESTION, intent.getStringExtra("type"));
		tab3.findViewById(R.id.uploaded).performClick();
		assertEquals(ConstantDefine.UPLOADED_QUESTION, shadow.getNextStartedActivity().getStringExtra("type"));
		// Only the suffix is checked, so any label placed before the version number passes.
		assertTrue(((TextView) tab3.findViewById(R.id.version)).getText().toString().endsWith("V 1.0"));

		GridView wall = (GridView) tab3.findViewById(R.id.gridView);
		// The wall holds 20 pictures, and getView builds the row for position 14 directly without
		// the grid being laid out.
		assertEquals(20, wall.getCount());
		View picture = wall.getAdapter().getView(14, null, wall);
		assertEquals("格尔尼卡", ((TextView) picture.findViewById(R.id.text_item)).getText().toString());
		// The position clicked is passed on unchanged as the pager's "index" extra.
		shadowOf(wall).performItemClick(14);
		intent = shadow.getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(14, intent.getIntExtra("index", -1));

		tab3.findViewById(R.id.recommend).performClick();
		// The recommend button shows a PopupWindow, and the application shadow keeps the latest
		// one shown.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof PopupShareOptions && share.isShowing());
	}

	@Test
	public void collectedQuestionsListAndReloadAfterUncollecting() throws Exception {
		MySQLite db = new MySQLite(RuntimeEnvironment.getApplication()).open();
		// The third of the four trailing numbers is set, which is the flag that puts this row in
		// the collected list; the uploaded test elsewhere sets the fourth instead.
		db.createQuestion("7", "百度", "研发", "Java", "收藏的题", "", "2015-01-02", 0, 0, 1, 0);
		final CollectedOrUploadedActivity list = start(CollectedOrUploadedActivity.class,
				new Intent().putExtra("type", ConstantDefine.COLLECTED_QUESTION));
		waitUntil(() -> list.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		assertEquals("收藏题目", ((TextView) list.findViewById(R.id.title)).getText().toString());
		final ListView listView = (ListView) list.findViewById(R.id.listView);
		assertEquals(1, listView.getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("收藏的题", ((TextView) row.findViewById(R.id.title)).getText().toString());

		shadowOf(listView).performItemClick(0);
		// The row click starts the question page for a result, carrying the row's id and the list
		// type so that the page can report back.
		Intent question = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("7", question.getStringExtra("question"));
		assertEquals(ConstantDefine.COLLECTED_QUESTION, question.getStringExtra("type"));
		// collected again: the list view is told of the reloaded row when the list holds it
		inLine(() -> shadowOf(list).receiveResult(question, Activity.RESULT_OK, new Intent().putExtra("refreshFlag", true)));
		// This is checked at once, before any waiting, so the list view's count already matches
		// its adapter's as soon as the result is handled.
		assertEquals(listView.getCount(), listView.getAdapter().getCount());
		waitUntil(() -> listView.getCount() == 1);
		// Clearing the collected flag in the store means the next reload finds no rows, so the
		// list empties and its empty text shows.
		db.updateQuestion("7", "isCollected", 0);
		shadowOf(list).receiveResult(question, Activity.RESULT_OK, new Intent().putExtra("refreshFlag", true));
		final TextView empty = (TextView) list.findViewById(R.id.no_answer_tv);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, listView.getCount());
		assertEquals("您暂时还没有收藏题目哦", empty.getText().toString());
	}

	@Test
	public void thePicturesGoRoundTheRing() {
		// The pager opens at picture 19, and ViewPager keeps the current page plus one on each
		// side, so three notes are present.
		ViewPagerActivity pager = start(ViewPagerActivity.class, new Intent().putExtra("index", 19));
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewPager);
		String[] notes = ConstantDefine.IMAGE_NOTES;
		// the given picture and its neighbours both ways
		assertEquals(new HashSet<String>(Arrays.asList(notes[18], notes[19], notes[0])), notes(viewPager));
		// The asserts fit note index = (position − 1) mod 20: position 2002 gives note 1 with
		// neighbours 0 and 2, and position 1998 gives 17 with neighbours 16 and 18.
		viewPager.setCurrentItem(2002, false);
		assertEquals(new HashSet<String>(Arrays.asList(notes[0], notes[1], notes[2])), notes(viewPager));
		viewPager.setCurrentItem(1998, false);
		assertEquals(new HashSet<String>(Arrays.asList(notes[16], notes[17], notes[18])), notes(viewPager));

		ViewGroup page = null;
		// By that rule, notes[17] is the current page at position 1998.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			if (note((ViewGroup) viewPager.getChildAt(i)).equals(notes[17]))
				page = (ViewGroup) viewPager.getChildAt(i);
		}
		ImageView photo = (ImageView) page.getChildAt(0);
		// The PhotoViewAttacher is installed as the image's touch listener, so its tap listener
		// can be called directly.
		PhotoViewAttacher attacher = (PhotoViewAttacher) shadowOf(photo).getOnTouchListener();
		// The first tap hides the back button and the note, and a second tap shows them again.
		attacher.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		assertEquals(View.GONE, page.getChildAt(1).getVisibility());
		assertEquals(View.GONE, page.getChildAt(2).getVisibility());
		attacher.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		assertEquals(View.VISIBLE, page.getChildAt(2).getVisibility());
		Button back = (Button) page.getChildAt(1);
		assertEquals("〈返回", back.getText().toString());
		back.performClick();
		assertTrue(pager.isFinishing());
	}

	/** A page's note: the page holds its image, the back button and the note. */
	private static String note(ViewGroup page) {
		// Child 2 is the note, after the image at 0 and the back button at 1; the tap test relies
		// on the same order.
		return ((TextView) page.getChildAt(2)).getText().toString();
	}

	private static Set<String> notes(ViewPager viewPager) {
		// A set is used, so the pager's child order does not matter and a note seen twice counts
		// once.
		Set<String> notes = new HashSet<String>();
		for (int i = 0; i < viewPager.getChildCount(); i++)
			notes.add(note((ViewGroup) viewPager.getChildAt(i)));
		return notes;
	}
}
