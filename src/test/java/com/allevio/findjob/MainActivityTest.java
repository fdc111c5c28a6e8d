/*
 * Checks MainActivity's tab bar. The activity must start on tab 0 with an HTTP response cache
 * installed. Tapping an item must make its tab current, give it the selected icon and orange text,
 * and put the other items back to their plain icon and gray text.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.HttpResponseCache;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static int icon(MainActivity activity, int id) {
		// Compares the resource id each drawable was created from, not its pixels.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int color(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void startsOnHomeAndSwitchesTabs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The colours are read from resources, so the test follows any change to their values.
		int orange = activity.getResources().getColor(R.color.orange);
		int gray = activity.getResources().getColor(R.color.gray);
		assertEquals(0, MainActivity.getmTabHost().getCurrentTab());
		assertNotNull(HttpResponseCache.getInstalled());

		activity.findViewById(R.id.myself_ll).performClick();
		// myself_ll switches to tab 2, upload_ll to tab 1 and homepage_ll to tab 0.
		assertEquals(2, MainActivity.getmTabHost().getCurrentTab());
		assertEquals(R.drawable.myself_selected, icon(activity, R.id.tab_myself_img));
		assertEquals(R.drawable.homepage, icon(activity, R.id.tab_homepage_img));
		// The upload item is checked only by its icon; no text colour of it is asserted.
		assertEquals(R.drawable.upload, icon(activity, R.id.tab_upload));
		assertEquals(orange, color(activity, R.id.tab_myself_tv));
		assertEquals(gray, color(activity, R.id.tab_homepage_tv));

		activity.findViewById(R.id.upload_ll).performClick();
		assertEquals(1, MainActivity.getmTabHost().getCurrentTab());
		assertEquals(R.drawable.upload_selected, icon(activity, R.id.tab_upload));
		assertEquals(R.drawable.myself, icon(activity, R.id.tab_myself_img));
		assertEquals(gray, color(activity, R.id.tab_myself_tv));

		activity.findViewById(R.id.homepage_ll).performClick();
		assertEquals(0, MainActivity.getmTabHost().getCurrentTab());
		assertEquals(R.drawable.homepage_selected, icon(activity, R.id.tab_homepage_img));
		assertEquals(R.drawable.upload, icon(activity, R.id.tab_upload));
		assertEquals(orange, color(activity, R.id.tab_homepage_tv));
	}
}
