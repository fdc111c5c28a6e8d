package com.allevio.findjob;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/* popup window telling that an upload is running; the caller dismisses it when the post returns */
public class PopupDialog extends PopupWindow {

	public PopupDialog(Context mContext, View parent) {
		super(View.inflate(mContext, R.layout.popup_dialog, null), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
