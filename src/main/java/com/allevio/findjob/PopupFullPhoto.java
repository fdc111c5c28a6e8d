/*
 * Shows a given drawable in a full-screen popup, displayed as soon as it is constructed, centred
 * on parent, with fade and slide-in animations. The shared layout's loading tip is hidden at once
 * because the image is already in hand. Touching the photo layout dismisses the popup.
 */
package com.allevio.findjob;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/* popup window showing the full photo */
public class PopupFullPhoto extends PopupWindow {
	
	@SuppressWarnings("deprecation")
	public PopupFullPhoto(final Context mContext, View parent, Drawable image) {
		
		View view = View.inflate(mContext, R.layout.photo_popupwindow, null);	
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));	//fade_ins动画效果
		
		LinearLayout photo_layout = (LinearLayout)view.findViewById(R.id.photo_layout);
		photo_layout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));  //push_bottom_in_2打开动画

		/* 设置窗口的大小 */
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);

		this.setFocusable(true);
		// Focusable plus outside-touchable lets the popup take input and close on touches outside
		// its content.
		this.setOutsideTouchable(true);
		
		/* 设置PopupWindow所使用的View */
		this.setContentView(view);
		/* 设置PopupWindow显示时的位置 */
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		/* 如果窗口还在显示,与更新 */					
		this.update();

		/* 设置PhotoPopupWindow中间的loading界面不可见 */
		view.findViewById(R.id.loadingTip).setVisibility(View.GONE);
		
		ImageView photo = (ImageView)view.findViewById(R.id.photo);
		photo.setImageDrawable(image);
		
		/* 隐藏popupwindow */
		photo_layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				// Returning true consumes the event; the first touch event of any kind, such as
				// the initial press, closes the popup.
				return true;
			}	
		});
	}
}
