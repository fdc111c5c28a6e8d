/*
 * Inflates the option layout, slides its button row in, and anchors the popup at the bottom of
 * parent; each of the three buttons ends by dismissing it. Only the camera button assigns imgPath,
 * so getImgPath gives null until that button has been tapped, and the latest tap replaces it.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import java.io.File;

/**
 * Popup window offering the camera, the album and cancel. The camera's photo comes back to the
 * activity's onActivityResult with request code 0 and lies at getImgPath(); the album's pick comes
 * back with request code 1.
 */
public class PopupImageOption extends PopupWindow {

	private String imgPath;

	public PopupImageOption(final Activity activity, View parent) {
		View view = View.inflate(activity, R.layout.image_option_popupwindow, null);
		view.findViewById(R.id.imageOptionLL).startAnimation(
				AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in_2));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target file is named and its path kept before the camera starts, because
				// with EXTRA_OUTPUT the camera writes the photo there and the result intent need
				// not carry it.
				File file = CommonUtil.imageFile("IMG_" + System.currentTimeMillis() + ".jpg");
				imgPath = file.getPath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, 0);
				dismiss();
			}
		});
		view.findViewById(R.id.album_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image's content URI comes back as the result intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, 1);
				dismiss();
			}
		});
		view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public String getImgPath() {
		return imgPath;
	}
}
