/*
 * Loads questions from a TSV file into the question server, builds MainActivity and prints the tab
 * bar's labels with the current tab index. It then starts the current tab's activity from the
 * intent its tab spec holds, waits for loading to end, and prints the network tip if it is
 * visible. Last it prints the search hint and the texts of each list row from position 1 on.
 */
package com.allevio.findjob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts findjob in Robolectric, its host here, against the stand-in question server loaded with
 * stubs/hunter/questions.tsv, and prints what the home screen shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends WithServer {

	/** The texts that view shows, in order. */
	private static String texts(View view) {
		// A TextView gives its text even when empty; any other view that is not a group gives an
		// empty string.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder texts = new StringBuilder();
		// Child texts are joined depth-first with " | ", skipping empty ones, so children "A", ""
		// and "B" give "A | B".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (!text.isEmpty())
				texts.append(texts.length() > 0 ? " | " : "").append(text);
		}
		return texts.toString();
	}

	@Test
	public void start() throws Exception {
		server.load(new File("stubs/hunter/questions.tsv"));
		System.out.println("question server on 127.0.0.1:" + server.port());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("tab bar: " + texts(main.findViewById(R.id.homepage_ll)) + " | "
				+ texts(main.findViewById(R.id.upload_ll)) + " | " + texts(main.findViewById(R.id.myself_ll))
				+ " (tab " + MainActivity.getmTabHost().getCurrentTab() + ")");

		// The tab host does not run the tab's activity here, so it is started by hand from the
		// spec's content intent.
		Intent intent = shadowOf(shadowOf(MainActivity.getmTabHost()).getCurrentTabSpec()).getContentAsIntent();
		final Tab1Activity home = start(Tab1Activity.class, intent);
		waitUntil(() -> home.findViewById(R.id.loadingTip).getVisibility() == View.GONE);
		if (home.findViewById(R.id.networkTip).getVisibility() == View.VISIBLE)
			System.out.println(texts(home.findViewById(R.id.networkTip)));
		System.out.println("search box: " + ((TextView) home.findViewById(R.id.etSearch)).getHint());
		ListView listView = (ListView) home.findViewById(R.id.listView);
		for (int i = 1; i < listView.getCount(); i++)
			System.out.println("  " + texts(listView.getAdapter().getView(i, null, listView)));
	}
}
