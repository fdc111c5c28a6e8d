/*
 * Stand-in for the iFlytek ad SDK's ad manager, which is not rebuilt here: the members that h uses.
 * Like the SDK, it registers h for package-added broadcasts; it keeps what h reports.
 */
package com.iflytek.voiceads.b;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iflytek.voiceads.f.l;

import java.util.ArrayList;
import java.util.List;

public class a {

	public final Context a_3;
	/** Ads whose app install is awaited. */
	public final List<a_2> f = new ArrayList<a_2>();
	/** The e of each entry h reported as installed, oldest first. */
	public final List<String> reported = new ArrayList<String>();

	public a(Context context) {
		a_3 = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(new h(this), filter);
	}

	/** The SDK refreshes f here; the stand-in's f is what its caller put there. */
	void b() {
		l.d("Ad_Android_SDK", "待安装: " + f.size());
	}

	static void access$3400(a manager, String e) {
		l.d("Ad_Android_SDK", "上报: " + e);
		manager.reported.add(e);
	}

	public static class a_2 {
		/** 1 while the install is awaited, 2 once it is handled. */
		public int g;
		/** The awaited package, or "noPackage". */
		public String b;
		/** What is reported once the package is installed. */
		public String e;
	}
}
