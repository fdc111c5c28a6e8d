/*
 * Reacts to package-installed broadcasts by scanning adManager.f: each entry whose g is 1 and
 * whose b names the installed package, or is "noPackage", gets g set to 2 and its e passed to
 * a.access$3400. Every entry with g equal to 1 is logged, matched or not.
 */
package com.iflytek.voiceads.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.voiceads.f.l;

import java.util.Iterator;

class h extends BroadcastReceiver {
    final a adManager;

    h(a adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            l.d("Ad_Android_SDK", "有应用被add" + intent.getDataString());
            adManager.b();
            Iterator<a.a_2> iterator = adManager.f.iterator();
            do {
                if (!iterator.hasNext()) break;
                a.a_2 pendingPackage = iterator.next();
                // Only entries with g equal to 1 are examined, so setting g to 2 keeps later
                // broadcasts from handling the same entry again.
                if (pendingPackage.g == 1) {
                    l.d("Ad_Android_SDK", pendingPackage.b);
                    l.d("Ad_Android_SDK", intent.getDataString());
                    // The package the broadcast names ("package:com.x.y") must equal b.
                    if (pendingPackage.b.equals(intent.getData().getSchemeSpecificPart())) {
                    	pendingPackage.g = 2;
                        a.access$3400(adManager, pendingPackage.e);
                    } else if (pendingPackage.b.equals("noPackage")) {
                    	pendingPackage.g = 2;
                    	a.access$3400(adManager, pendingPackage.e);
                    }
                    l.d("Ad_Android_SDK", "安装监控");
                    l.a(adManager.a_3, "监控：安装完成", 2);
                }
            } while (true);
        }
    }
}
