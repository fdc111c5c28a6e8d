package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import hunter.QuestionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests of the app against the stand-in question server, which the JVM's proxy setting reaches. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

	protected QuestionServer server;

	@Before
	public void startServer() throws IOException {
		server = new QuestionServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		networkUp();
	}

	/**
	 * Lets the app's AsyncTasks that the test left running (image downloads, for instance) finish
	 * in this test, so that none of them posts into the next test's looper while it is reset.
	 */
	@After
	public void stopServer() throws Exception {
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
	}

	protected void networkUp() {
		System.setProperty("http.proxyPort", "" + server.port());
	}

	/** Points the app at a port where nothing listens. */
	protected void networkDown() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("http.proxyPort", "" + socket.getLocalPort());
	}

	/** Runs the main looper until done holds: AsyncTasks do their work on other threads. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Runs steps while the AsyncTasks that they start wait in line, as on a busy device, then lets
	 * them run and waits, the main looper not running, until they have ended.
	 */
	protected static void inLine(Runnable steps) throws Exception {
		final CountDownLatch go = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				go.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		steps.run();
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		go.countDown();
		assertTrue(ended.await(10, TimeUnit.SECONDS));
	}

	/** Scrolls to the end of the list, where it loads the next page. */
	protected static void scrollToEnd(PullUpRefreshListView listView) {
		// the last row; the footer after it can't be selected
		listView.setSelection(listView.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A real PNG on the server; its path there. */
	protected String serverImage() throws IOException {
		return serverImage("newest.png");
	}

	/** The app's drawable of that file name, put on the server; its path there. */
	protected String serverImage(String drawable) throws IOException {
		return server.saveImage(drawable, Files.readAllBytes(Paths.get("src/main/res/drawable/" + drawable)));
	}

	/**
	 * The device's media provider, which Android asks to scan the camera's output file before it
	 * hands its URI on: here the URI it gives back leads to the same file.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Takes a photo through the activity's photo button, the camera writing a real image. */
	protected static void takePhoto(Activity activity) throws IOException {
		shadowOf(activity).receiveResult(startCamera(activity), Activity.RESULT_OK, null);
	}

	/** Starts the camera through the activity's photo button and has it write a real image; its intent. */
	protected static Intent startCamera(Activity activity) throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		activity.findViewById(R.id.photo_btn).performClick();
		PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		options.getContentView().findViewById(R.id.camera_btn).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get("src/main/res/drawable/newest.png"), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		return camera;
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}
}
