/*
 * Calls View.postOnAnimation, which needs API level 16, through a static helper.
 */
package com.allevio.findjob.imageviewer;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
