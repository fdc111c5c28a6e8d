package com.allevio.findjob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import hunter.QuestionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	@After
	public void stopServer() {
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

	/** A real PNG on the server; its path there. */
	protected String serverImage() throws IOException {
		return server.saveImage("test.png", Files.readAllBytes(Paths.get("src/main/res/drawable/newest.png")));
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}
}
