/*
 * Checks that a package-added broadcast for com.game marks as handled and reports the awaited
 * entries naming that package or "noPackage", while a removal broadcast, other packages, a mere
 * prefix and already handled entries are left alone.
 */
package com.iflytek.voiceads.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	/**
	 * Adds to f, the list the receiver scans; g 1 means the install is awaited, 2 that it is
	 * handled.
	 */
	private static a.a_2 entry(a manager, int g, String b, String e) {
		a.a_2 entry = new a.a_2();
		entry.g = g;
		entry.b = b;
		entry.e = e;
		manager.f.add(entry);
		return entry;
	}

	@Test
	public void anInstallMarksThePendingEntriesItNames() {
		Context context = RuntimeEnvironment.getApplication();
		a manager = new a(context);
		a.a_2 named = entry(manager, 1, "com.game", "named");
		a.a_2 any = entry(manager, 1, "noPackage", "any");
		a.a_2 other = entry(manager, 1, "com.other", "other");
		a.a_2 prefix = entry(manager, 1, "com.gam", "prefix");
		a.a_2 handled = entry(manager, 2, "com.game", "handled");

		// The manager's filter takes only ACTION_PACKAGE_ADDED, so this removal must change
		// nothing.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, named.g);

		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, named.g);
		assertEquals(2, any.g);
		assertEquals(1, other.g);
		assertEquals(1, prefix.g);
		assertEquals(2, handled.g);
		// Reports follow f's order, so only the two matching awaited entries appear.
		assertEquals(Arrays.asList("named", "any"), manager.reported);
	}
}
