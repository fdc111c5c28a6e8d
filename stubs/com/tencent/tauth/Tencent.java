/* Stand-in for the QQ SDK, which is not to be had here: the members findjob calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	/** Every share handed to QQ and to Qzone, oldest first, for a run to read. */
	public static final List<Bundle> QQ_SHARES = new ArrayList<Bundle>();
	public static final List<Bundle> QZONE_SHARES = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		QQ_SHARES.add(params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QZONE_SHARES.add(params);
	}
}
