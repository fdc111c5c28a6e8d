/*
 * Checks the three full-screen photo popups, which are fed a URL, a file path and a Drawable,
 * using a bare Activity's decor view as their parent. Each popup is already showing once it is
 * constructed. The URL popup hides its loading tip when the download ends, then shows either the
 * bitmap or, on failure, a toast and a placeholder drawable. Tapping the photo, or pressing on its
 * surrounding layout, dismisses the popup.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPopupTest extends WithServer {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets a fresh activity and
	 * parent view.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final View parent = activity.getWindow().getDecorView();

	/**
	 * Calls the attacher's tap listener at the image's centre, given as fractions 0.5 and 0.5,
	 * instead of sending real touch events.
	 */
	private static void tapPhoto(View popupView) {
		ImageView photo = (ImageView) popupView.findViewById(R.id.photo);
		PhotoViewAttacher attacher = (PhotoViewAttacher) shadowOf(photo).getOnTouchListener();
		attacher.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
	}

	@Test
	public void aPhotoFromTheServerShowsAfterItsLoadingTip() throws Exception {
		final PopupFullPhotoWithURL popup = new PopupFullPhotoWithURL(activity, parent,
				"http://www.questions.example/hunter/" + serverImage());
		final View view = popup.getContentView();
		assertTrue(popup.isShowing());
		waitUntil(() -> view.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		assertTrue(((ImageView) view.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
		tapPhoto(view);
		assertFalse(popup.isShowing());
	}

	@Test
	public void aFailedDownloadShowsThePlaceholder() throws Exception {
		PopupFullPhotoWithURL popup = new PopupFullPhotoWithURL(activity, parent,
				"http://www.questions.example/hunter/image/none.jpg");
		final View view = popup.getContentView();
		waitUntil(() -> view.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		assertEquals("网络不给力！", ShadowToast.getTextOfLatestToast());
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// getCreatedFromResId shows which resource the drawable came from, here the placeholder.
		assertEquals(R.drawable.capture, shadowOf(photo.getDrawable()).getCreatedFromResId());
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (1,1) on the layout is enough to close the popup.
		view.findViewById(R.id.photo_layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void aLocalPhotoAndADrawableShowAndClose() throws Exception {
		// The path is relative to the test run's working directory; nothing is fetched, so the
		// loading tip is already gone.
		PopupFullPhotoWithPath withPath = new PopupFullPhotoWithPath(activity, parent, "src/main/res/drawable/newest.png");
		View view = withPath.getContentView();
		assertEquals(View.GONE, view.findViewById(R.id.loadingTip).getVisibility());
		assertTrue(((ImageView) view.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
		tapPhoto(view);
		assertFalse(withPath.isShowing());

		PopupFullPhoto photo = new PopupFullPhoto(activity, parent, activity.getResources().getDrawable(R.drawable.newest));
		assertTrue(photo.isShowing());
		assertEquals(View.GONE, photo.getContentView().findViewById(R.id.loadingTip).getVisibility());
		long t = SystemClock.uptimeMillis();
		photo.getContentView().findViewById(R.id.photo_layout)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(photo.isShowing());
	}
}
