/*
 * Shows an image from a URL in a full-screen popup, displayed as soon as it is constructed. The
 * bitmap is downloaded on a background task, sized to MainActivity's stored screen dimensions,
 * while the loading tip stays visible. On success the image is shown and a PhotoViewAttacher tap
 * closes the popup and recycles the bitmap. On a null result a placeholder image and a toast
 * appear instead. A touch on the photo layout also dismisses the popup at any time, including
 * while loading.
 */
package com.allevio.findjob;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.allevio.findjob.imageviewer.PhotoViewAttacher;

public class PopupFullPhotoWithURL extends PopupWindow {
	
	/**
	 * Written by doInBackground on a worker thread and later read by the tap listener on the UI
	 * thread.
	 */
	private Bitmap bitmap;
	private PhotoViewAttacher mAttacher;
	
	private RelativeLayout loadingTip;

	@SuppressWarnings("deprecation")
	public PopupFullPhotoWithURL(final Context mContext, View parent, String url) {
		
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

		/* 加载imageView 显示图片*/
		final ImageView photo = (ImageView) view.findViewById(R.id.photo);
        loadingTip = (RelativeLayout)view.findViewById(R.id.loadingTip);
        // The parameter is copied into a final local so the anonymous task can use it.
        final String final_url = url;
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs off the UI thread; a null return is treated as a failed download in
                // onPostExecute.
                bitmap = HttpGetToServer.getSizedBitmapFromServer(final_url, MainActivity.phoneResolutionWidth , MainActivity.phoneResolutionHeight);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
            	// The loading tip is hidden on both outcomes.
            	loadingTip.setVisibility(View.GONE);
                if(result != null){
                	photo.setImageBitmap(result);
                	// The attacher and its tap listener are created only on success, so the
                	// listener's bitmap.recycle() is reached only when bitmap is non-null.
                	mAttacher = new PhotoViewAttacher(photo);
    				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
                }
                else{
                	// On failure there is no attacher, and only the layout touch below closes the
                	// popup.
                	photo.setImageResource(R.drawable.capture);
                	Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
        
        
		/* 隐藏popupwindow */
		photo_layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				// This path dismisses without recycling the bitmap; only the photo-tap path
				// recycles it.
				return true;
			}	
		});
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
