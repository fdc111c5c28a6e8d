/*
 * Shows an image file in a full-screen popup, displayed as soon as it is constructed. The file is
 * decoded into a bitmap sized by the screen dimensions that MainActivity stored. A
 * PhotoViewAttacher is attached to the image view, and its photo-tap callback is the only way this
 * class closes the popup: it dismisses, releases the attacher and recycles the bitmap.
 */
package com.allevio.findjob;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.allevio.findjob.imageviewer.PhotoViewAttacher;

public class PopupFullPhotoWithPath extends PopupWindow {
	
	/**
	 * Kept as a field so the tap listener can recycle it once the popup closes.
	 */
	private Bitmap bitmap;
	private PhotoViewAttacher mAttacher;
	
	@SuppressWarnings("deprecation")
	public PopupFullPhotoWithPath(final Context mContext, View parent, String path) {
		
		View view = View.inflate(mContext, R.layout.photo_popupwindow, null);	
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));	//fade_ins动画效果
		
		LinearLayout photo_layout = (LinearLayout)view.findViewById(R.id.photo_layout);
		photo_layout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));  //push_bottom_in_2打开动画

		/* 设置窗口的大小 */
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		
		/* 设置PopupWindow所使用的View */
		this.setContentView(view);
		/* 设置PopupWindow显示时的位置 */
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		/* 如果窗口还在显示,与更新 */					
		this.update();

		/* loading tip popup window in center of PopupWindow */
		RelativeLayout popup_loadingTip = (RelativeLayout)view.findViewById(R.id.loadingTip);
		/* 设置PhotoPopupWindow中间的loading界面不可见 */
		popup_loadingTip.setVisibility(View.GONE);
		
		ImageView photo = (ImageView)view.findViewById(R.id.photo);
		
		/* imageView从bitmap中得到图像  */
		bitmap = GetSizedBitmapByPath.get(path, MainActivity.phoneResolutionWidth, MainActivity.phoneResolutionHeight);
		// The target size comes from MainActivity's static fields, which hold zero until
		// MainActivity.onCreate has run.
		photo.setImageBitmap(bitmap);
		
		/* tapping the photo closes the popup */
		mAttacher = new PhotoViewAttacher(photo);
		// Unlike PopupFullPhoto, no touch listener is set on the layout, so closing goes through
		// this tap callback.
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}
	
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		
        @Override
        public void onPhotoTap(View view, float x, float y) {
        	// The window is dismissed before the bitmap is recycled, because a recycled bitmap can
        	// no longer be drawn.
        	dismiss();
	    	mAttacher.cleanup();
			bitmap.recycle();
		}
	} 
}
