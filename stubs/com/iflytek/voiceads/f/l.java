/* Stand-in for the iFlytek ad SDK's log, which is not rebuilt here: it writes to Android's log. */
package com.iflytek.voiceads.f;

import android.content.Context;
import android.util.Log;

public class l {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void a(Context context, String msg, int level) {
		Log.i("Ad_Android_SDK", msg + " (" + level + ")");
	}
}
